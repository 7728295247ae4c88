/*
 * Runs the handler's modal dialogs on a single worker thread that stands in for the user, while
 * the test thread finds each newly shown dialog, fills in a value and presses a button on the
 * event dispatch thread. answered remembers the last dialog so that the next search skips it.
 * Results come back through Futures bounded at 10 seconds, and every test is skipped on a headless
 * JVM.
 */
package de.zalronix.contex.security.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assume.assumeFalse;

import de.zalronix.contex.security.internal.InternalLoginTokenProvider;
import de.zalronix.contex.security.system.SystemLoginTokenProvider;
import de.zalronix.contex.security.windows.WindowsLoginTokenProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The dialogs of {@link SimpleDialogLoginCallbackHandler}, answered by the test (needs a display: Xvfb in CI).
 */
public class SimpleDialogLoginCallbackHandlerTest {

	private final SimpleDialogLoginCallbackHandler handler = new SimpleDialogLoginCallbackHandler();
	/**
	 * handle blocks on modal dialogs, so it runs here; shutdownNow interrupts a call still
	 * waiting.
	 */
	private final ExecutorService user = Executors.newSingleThreadExecutor();
	/**
	 * The dialog answered last, skipped while it may still be on screen.
	 */
	private JDialog answered;

	@Before
	public void needsDisplay() {
		// An assumption skips the test rather than failing it.
		assumeFalse("no display (CI runs this under Xvfb)", GraphicsEnvironment.isHeadless());
	}

	@After
	public void stop() {
		user.shutdownNow();
	}

	@Test
	public void choiceThenNameAndPasswordFillTheCallback() throws Exception {
		final LoginTokenProvider internal = new InternalLoginTokenProvider();
		final LoginTokenProvider[] providers = { new WindowsLoginTokenProvider(), internal };
		final LoginCallback callback = new LoginCallback();
		Future<LoginTokenProvider> choice = user.submit(new Callable<LoginTokenProvider>() {
			@Override
			public LoginTokenProvider call() {
				return handler.handle(callback, providers);
			}
		});
		// The first dialog is the provider choice titled "Logintype"; button 0 confirms the
		// choice, and then the name and password prompts each get button 0.
		assertEquals("Logintype", answer(internal, 0));
		answer("alice", 0);
		answer("pw", 0);
		// The timeout makes a dialog that never closes fail the test instead of hanging it.
		assertSame(internal, choice.get(10, TimeUnit.SECONDS));
		assertEquals("alice", callback.getUsername());
		assertArrayEquals("pw".toCharArray(), callback.getPassword());
	}

	@Test
	public void cancelledPromptAbortsAndSingleNonInteractiveProviderAsksNothing() throws Exception {
		final LoginCallback callback = new LoginCallback();
		Future<LoginTokenProvider> choice = user.submit(new Callable<LoginTokenProvider>() {
			@Override
			public LoginTokenProvider call() {
				return handler.handle(callback, new InternalLoginTokenProvider());
			}
		});
		// Button 1 on the name prompt cancels: handle returns null and the callback stays empty.
		answer("bob", 1);
		assertNull(choice.get(10, TimeUnit.SECONDS));
		assertNull(callback.getUsername());

		LoginTokenProvider system = new SystemLoginTokenProvider();
		// Called on the test thread, so this returns only if a lone system provider is returned
		// without any dialog.
		assertSame(system, handler.handle(callback, system));
	}

	@Test
	public void successAndFailureAreShown() throws Exception {
		Future<?> shown = user.submit(new Runnable() {
			@Override
			public void run() {
				// The message dialog blocks until it is closed, so it runs on the worker thread.
				handler.loginFailed("Bad credentials");
			}
		});
		// A null value means no combo box and no field: exactly one option pane is expected, and
		// button 0 closes it.
		assertEquals("Login failed", answer(null, 0));
		shown.get(10, TimeUnit.SECONDS);
		shown = user.submit(new Runnable() {
			@Override
			public void run() {
				handler.loginSuccess("alice");
			}
		});
		// The title is "Login successful" followed directly by the user name.
		assertEquals("Login successfulalice", answer(null, 0));
		shown.get(10, TimeUnit.SECONDS);
	}

	/** Waits for the dialog, enters the value, presses the button with the index and returns the dialog's title. */
	private String answer(final Object value, final int button) throws Exception {
		final JDialog dialog = awaitDialog(answered);
		answered = dialog;
		final String[] title = new String[1];
		// Swing components are touched only on the event thread, and invokeAndWait returns only
		// after the click has been dispatched.
		EventQueue.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				title[0] = dialog.getTitle();
				List<Component> combos = find(dialog, JComboBox.class, new ArrayList<Component>());
				List<Component> fields = find(dialog, JTextField.class, new ArrayList<Component>());
				// A combo box marks the choice dialog, which is answered by selecting the
				// provider.
				if (!combos.isEmpty()) {
					((JComboBox<?>) combos.get(0)).setSelectedItem(value);
				} else if (value != null) {
					((JTextField) fields.get(0)).setText((String) value);
				} else {
					assertEquals(1, find(dialog, JOptionPane.class, new ArrayList<Component>()).size());
				}
				List<Component> buttons = find(dialog, JButton.class, new ArrayList<Component>());
				if (!combos.isEmpty()) {
					// The combo box's own arrow is a JButton inside it, and it is removed so that
					// button indices count only the dialog's buttons.
					buttons.removeAll(find((Container) combos.get(0), JButton.class, new ArrayList<Component>()));
				}
				((JButton) buttons.get(button)).doClick();
			}
		});
		return title[0];
	}

	private static JDialog awaitDialog(JDialog previous) throws InterruptedException {
		// Polls up to 200 × 50 ms = 10 s for a showing JDialog other than previous.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				// Excluding previous skips the dialog just answered, which may still be showing
				// for a moment after its click.
				if (window instanceof JDialog && window != previous && window.isShowing()) {
					return (JDialog) window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog shown");
	}

	/**
	 * Depth-first in component order, appending to found and returning that same list.
	 */
	private static List<Component> find(Container container, Class<?> type, List<Component> found) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(component);
			}
			if (component instanceof Container) {
				find((Container) component, type, found);
			}
		}
		return found;
	}
}
