/*
 * Swing action that opens the Contex search window. It asks the server connection for the Contex
 * searches assigned to the current operator. When a list comes back, it shows a SearchContex panel
 * in a new frame, registers the frame as a stand-alone frame and stores it in the Repository under
 * ContExSuche. The action reports itself disabled unless the client licence lists the
 * MEDIATRIX_CONTEX module.
 */
package de.zalronix.mediatrix.contex;

import de.zalronix.base.client.MediatrixClientBundle;
import de.zalronix.layout.api.LayoutFactory;
import de.zalronix.mediatrix.api.API;
import de.zalronix.mediatrix.client.connect.ClientLicenseHolder;
import de.zalronix.mediatrix.client.dialog.StandAloneFrame;
import de.zalronix.mediatrix.client.util.Repository;
import de.zalronix.mediatrix.contex.gui.SearchContex;
import de.zalronix.mediatrix.data.ContexMaster;
import de.zalronix.mediatrix.util.ERPSUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class SearchContexAction extends AbstractAction {

	private static final long serialVersionUID = -6660832731818207672L;
  /**
   * Extra property key for a rollover icon; the constructor fills it with the same icon as
   * SMALL_ICON.
   */
  private static final String SMALL_ICON_OVER = "small_icon_over";
  
	public SearchContexAction() {
		final ResourceBundle bundle = MediatrixClientBundle.getBundle("de/zalronix/mediatrix/contex/Extension", ERPSUtil.myClassLoader);
		putValue(NAME, bundle.getString("SucheAction.TITLE"));
		putValue(SHORT_DESCRIPTION, bundle.getString("SucheAction.TITLE"));
		putValue(LONG_DESCRIPTION, bundle.getString("SucheAction.TITLE"));
		putValue(SMALL_ICON, LayoutFactory.getLayout().getIcon("SEARCH_CONTEX_SMALL"));
    putValue(SMALL_ICON_OVER, LayoutFactory.getLayout().getIcon("SEARCH_CONTEX_SMALL"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// exchange returns an untyped object, hence the unchecked cast. A null result aborts
		// without opening a window, while an empty list still opens one.
		final List<ContexMaster> l = (List<ContexMaster>) API.getClientAPI().getConnectionAPI().exchange("getAssignedContexSearches",
				"getAssignedContexSearches", 0, API.getClientAPI().getConnectionAPI().getCurrentOperator());
		if (l == null) {
			return;
		}

		final JFrame frame = new JFrame("Contex-Suche");
		frame.setSize(new Dimension(800, 800));
		frame.setIconImage(LayoutFactory.getLayout().getImage("ICON"));

		frame.getContentPane().add(new SearchContex(l), BorderLayout.CENTER);

		StandAloneFrame.addFrame(frame);

		frame.setVisible(true);
		SearchContex.initLocationAndSize(frame);
		Repository.putObject("ContExSuche", frame);
	}

  @Override
  public boolean isEnabled() {
    // The licence check comes first; only when the module is present does the enabled flag kept by
    // AbstractAction decide.
    if( ! ClientLicenseHolder.getAvailableModules().contains( "MEDIATRIX_CONTEX" ) )
      return false;
    return super.isEnabled();
  }
}
