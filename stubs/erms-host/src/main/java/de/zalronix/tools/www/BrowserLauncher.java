/*
 * Stand-in for the ERMS client's browser launcher, which is not available here: the desktop's
 * browser opens the URL; where there is none, an IOException says so.
 */
package de.zalronix.tools.www;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class BrowserLauncher {

	public static void openURL(String url) throws IOException {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			throw new IOException("No browser to open " + url);
		}
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (URISyntaxException e) {
			throw new IOException("Not a URL: " + url, e);
		}
	}
}
