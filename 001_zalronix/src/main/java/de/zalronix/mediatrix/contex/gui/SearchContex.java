/*
 * Provides a Swing panel for full-text search: the user picks a search master, types a query and
 * sets options, and the panel builds a ContexSearchRequest, sends it to the server through the
 * connection API and lists the returned results. Each option control and the master choice restore
 * their last value from UserProfile at start-up and write changes back through their listeners, so
 * preferences carry over between sessions. ContexClientExtension may rewrite the request,
 * post-process results, decide whether a double-click opens an item, show popups and supply a
 * left-hand detail panel. Double-clicked results open by URI prefix, either as a loaded domain
 * object in ExternalSearchFrame or in the system browser. Order matters: initComponents installs
 * placeholder models that initSearchMasters and initSearchOptions later replace.
 */
package de.zalronix.mediatrix.contex.gui;

import de.zalronix.base.client.MediatrixClientBundle;
import de.zalronix.base.client.UserProfile;
import de.zalronix.layout.api.LayoutFactory;
import de.zalronix.mediatrix.api.API;
import de.zalronix.mediatrix.client.dialog.util.ExternalSearchFrame;
import de.zalronix.mediatrix.client.util.Misc;
import de.zalronix.mediatrix.contex.extension.ContexClientExtension;
import de.zalronix.mediatrix.data.Answer;
import de.zalronix.mediatrix.data.Case;
import de.zalronix.mediatrix.data.ContexMaster;
import de.zalronix.mediatrix.data.ContexSearchRequest;
import de.zalronix.mediatrix.data.ContexSearchResult;
import de.zalronix.mediatrix.data.Customer;
import de.zalronix.mediatrix.data.Permission;
import de.zalronix.mediatrix.data.ProjectInfo;
import de.zalronix.mediatrix.data.Question;
import de.zalronix.mediatrix.data.Subproject;
import de.zalronix.mediatrix.data.SubprojectInfo;
import de.zalronix.mediatrix.modules.tools.logger.Log;
import de.zalronix.mediatrix.util.CursorUtil;
import de.zalronix.mediatrix.util.ERPSUtil;
import de.zalronix.tools.www.BrowserLauncher;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class SearchContex extends javax.swing.JPanel implements java.awt.event.MouseListener,
    java.awt.event.MouseMotionListener {
    /**
     * Value looked up in a master's namespace map by getContexSearchNamespace; the key of the
     * first matching entry becomes the request namespace.
     */
    private static final String CONTEXSEARCH_NAMESPACE = "contexsearch";
  
    private static final long serialVersionUID = -7244544343655350742L;
    /**
     * Every visible label and status text comes from this bundle, loaded through
     * ERPSUtil.myClassLoader; the bundle(String) helper adds the "SucheContex." key prefix.
     */
    private final ResourceBundle bundle=MediatrixClientBundle.getBundle("de/zalronix/mediatrix/contex/Extension",ERPSUtil.myClassLoader);
    /**
     * The keys from here to SEARCHSTATUS_PROPERTY name UserProfile entries. Checks are stored as 1
     * or 0, and the combo-box keys hold the selected item's string form.
     */
    private static final String CONF_TOGGLE_PROPERTY = "ContExSucheConfToggle";
    private static final String SHOWPAGES_PROPERTY = "ContExSucheShowPages";
    private static final String LINGUISTIC_SEARCH_PROPERTY = "ContExSucheLinguisticSearch";
    private static final String MASTERSELECTION_PROPERTY = "ContExSucheMasterSelection";
    private static final String SEARCHTYPES_PROPERTY="ContExSearchTypes";
    private static final String QUERYTYPE_PROPERTY="ContExQueryTypes";
    private static final String NUMRESULTS_PROPERTY="ContExNumResults";
    private static final String SEARCHSTATUS_PROPERTY="ContExNumStatus";
    /**
     * One key serves both the saved window location and the saved window size in
     * initLocationAndSize.
     */
    private static final String LOCATION_PROPERTY="ContExSearchPanel";
    private javax.swing.JToggleButton confToggle;
    private javax.swing.JLabel icon;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lMaxResults;
    private javax.swing.JLabel lQueryType;
    private javax.swing.JLabel lSearchType;
    private javax.swing.JLabel lSuchen;
    private javax.swing.JLabel lSuchenIn;
    private javax.swing.JComboBox masterSelection;
    private javax.swing.JComboBox numResults;
  
    private javax.swing.JPanel optionPanel;
    private javax.swing.JTabbedPane optionTab;
    private javax.swing.JTextField query;
    private javax.swing.JComboBox queryType;
    private javax.swing.JList resultList;
    private javax.swing.JButton searchBtn;
    private javax.swing.JCheckBox searchLinguistic;
    private javax.swing.JComboBox searchTypes;
    private javax.swing.JCheckBox showPages;
    private javax.swing.JComboBox statusTypes;
  
    /**
     * Builds the widgets first, because the icon setup, the toggle state and both init methods
     * below work on fields that initComponents creates. The option tab starts hidden and is shown
     * only when the stored toggle check is exactly 1.
     */
    public SearchContex(List<ContexMaster> masters) {
        initComponents();
        icon.setIcon(LayoutFactory.getLayout().getIcon("MX_SEARCH_CONTEX"));
        confToggle.setRolloverEnabled(true);
        confToggle.setRolloverIcon(LayoutFactory.getLayout().getIcon("MX_ARROWDOWN_OVER"));
        confToggle.setSelectedIcon(LayoutFactory.getLayout().getIcon("MX_ARROWUP"));
        confToggle.setRolloverSelectedIcon(LayoutFactory.getLayout().getIcon("MX_ARROWUP_OVER"));
        confToggle.setFocusPainted(false);
        confToggle.setSelected(false);
        confToggle.setIcon(LayoutFactory.getLayout().getIcon("MX_ARROWDOWN"));
        optionPanel.setVisible(false);
        optionTab.setVisible(false);
        // Any stored value other than 1, including a never-set property, leaves the options
        // collapsed and the toggle unselected.
        int check = UserProfile.getUserProfile().getCheck(CONF_TOGGLE_PROPERTY);
        if (check == 1) {
        	optionTab.setVisible(true);
            confToggle.setSelected(true);
        }
        
        // Masters are set up before the options. Both calls replace models that initComponents
        // filled with placeholder items.
        initSearchMasters(masters);  
        initSearchOptions();  
    }
  
    /**
     * Replaces the placeholder query-type and search-type models with internal values, installs
     * renderers that show localized text for those values, restores the saved selections and only
     * then attaches the listeners that save changes.
     */
    private void initSearchOptions() {
    	// QueryTypes
    	DefaultComboBoxModel cbm = new DefaultComboBoxModel();
    	// These internal values are sent unchanged as the request query type in doSearch. The
    	// renderer shows the localized text instead.
    	cbm.addElement("all");
    	cbm.addElement("title");
    	cbm.addElement("content");
    	cbm.addElement("keywords");
    	cbm.addElement("question");
    	cbm.addElement("token");
    	// fill tabs ..
    	Vector<JPanel> tabs = getCustomTabs();
    	if (tabs != null && tabs.size() >0) {
    		for (Iterator<JPanel> ti = tabs.iterator(); ti.hasNext();) {
				JPanel jp = ti.next();
				// Each custom panel is added as an extra tab, titled with the panel's component
				// name.
				optionTab.add(jp.getName(),jp);
			}
    	}
    	
        // Replaces the placeholder labels set in initComponents, so the selection below is matched
        // against the internal values.
        queryType.setModel(cbm);
        queryType.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JLabel l = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Looks up the key "QueryType-" plus the value, e.g. "content" looks up
				// "SucheContex.QueryType-content". ResourceBundle.getString throws
				// MissingResourceException for a key the bundle lacks.
				l.setText(bundle("QueryType-"+value));
				return l;
			}
		});
        // The saved selection is restored before the action listener is added, so restoring does
        // not write the property straight back. If nothing matches, the first entry stays
        // selected.
        String property = UserProfile.getUserProfile().getProperty(QUERYTYPE_PROPERTY);
        for (int i = 0; i < cbm.getSize(); i++) {
			if (cbm.getElementAt(i).toString().equals(property)) {
				queryType.setSelectedIndex(i);
			}
		}
        queryType.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				queryTypeChanged();
			}
		});
    	
        // SearchTypes
    	DefaultComboBoxModel cbm2 = new DefaultComboBoxModel();
    	// Selecting the first, empty entry makes doSearch leave out the "+type &&" clause of the
    	// search string. The other entries are sent as they are.
    	cbm2.addElement("");
    	cbm2.addElement("mediatrixegarf");
    	cbm2.addElement("mediatrixtorwtna");	
    	cbm2.addElement("mediatrixesac");
    	cbm2.addElement("mediatrixednuk");
    	cbm2.addElement("mediatrixllufesac");
    	cbm2.addElement("mediatrixllufednuk");
        searchTypes.setModel(cbm2);
        property = UserProfile.getUserProfile().getProperty(SEARCHTYPES_PROPERTY);
        // The stored value is set on the model directly, before the listener is attached, so
        // restoring does not trigger searchTypesChanged.
        cbm2.setSelectedItem(property);
        searchTypes.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JLabel l = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Each entry, including the first, is shown through its own bundle key, so the
				// bundle needs a key for every value in this model.
				l.setText(bundle((String) value));
				return l;
			}
		});
        searchTypes.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				searchTypesChanged();
			}
		});
	}
  
    /**
     * Stores the internal value ("title", "content", …), not the rendered label, which is what the
     * restore loop in initSearchOptions compares against.
     */
    protected void queryTypeChanged() {
    	UserProfile.getUserProfile().putProperty(QUERYTYPE_PROPERTY, queryType.getSelectedItem().toString());
	}
    
    /**
     * Saves the selected search type's internal value, which initSearchOptions restores on the
     * next start.
     */
    protected void searchTypesChanged() {
    	UserProfile.getUserProfile().putProperty(SEARCHTYPES_PROPERTY, searchTypes.getSelectedItem().toString());
	}
  
    private Vector<JPanel> getCustomTabs() {
    	return null;
	}

	/**
	 * Adds the "SucheContex." prefix used by every key in this panel, e.g. "Frame2" becomes
	 * "SucheContex.Frame2".
	 */
	protected String bundle(String value) {
    	return bundle.getString("SucheContex."+value);
    }
  
    /**
     * A null list is treated as empty, which leaves the combo box without entries so doSearch
     * returns at its master check. The masters are copied into a Vector because
     * DefaultComboBoxModel takes a Vector or array. Any exception here is printed and the panel
     * stays usable.
     */
    private void initSearchMasters(List<ContexMaster> masters) {
        try {
			if (masters == null) {
				masters = new Vector<ContexMaster>();
			}
			Vector<ContexMaster> v = new Vector<ContexMaster>();
			v.addAll(masters);
			// This model replaces the placeholder items set in initComponents, so the stored
			// master selection is matched against the masters here.
			masterSelection.setModel(new DefaultComboBoxModel(v));
			String item = UserProfile.getUserProfile().getProperty(MASTERSELECTION_PROPERTY);
			// Masters are matched by toString against the stored value. The listener added in
			// initMasterSelection is still attached, so this selection saves that same string
			// back.
			for (ContexMaster master : v) {
				if (master.toString().equals(item)) {
					masterSelection.setSelectedItem(master);
				}
			}
			masterSelection.setRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList list,
						Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					JLabel l = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					String label;
					// A null value, such as an empty selection shown in the closed combo box,
					// renders as an empty label instead of failing on the cast.
					if (value != null) {
						label = ((ContexMaster)value).getName();
					} else {
						label = "";
					}
					// strip the internal project marker from the displayed name
					label = label.replaceAll("_PTME_[0-9]*_","");
					l.setText(label);
					return l;
				}
			});
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
  
    /**
     * Creates every widget and places it in a GridBagLayout. Row 0 holds the icon, the "search in"
     * label and the master box. Row 1 holds the options toggle, the search label, the query field
     * and the button. Row 2 holds the option tab and row 3 the result list. The option panel has
     * its own grid: page, linguistic, result-count, search-type and status controls.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;
  
        icon = new javax.swing.JLabel();
        masterSelection = new javax.swing.JComboBox();
        query = new javax.swing.JTextField();
        lSuchen = new javax.swing.JLabel();
        confToggle = new javax.swing.JToggleButton();
        searchBtn = new javax.swing.JButton();
        lSuchenIn = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        resultList = new javax.swing.JList();
        optionTab = new javax.swing.JTabbedPane();
        optionPanel = new javax.swing.JPanel();
        queryType = new javax.swing.JComboBox();
        searchLinguistic = new javax.swing.JCheckBox();
        numResults = new javax.swing.JComboBox();
        showPages = new javax.swing.JCheckBox();
        lMaxResults = new javax.swing.JLabel();
        lQueryType = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        searchTypes = new javax.swing.JComboBox();
        lSearchType = new javax.swing.JLabel();
        statusTypes=new javax.swing.JComboBox();
        setLayout(new java.awt.GridBagLayout());
  
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(icon, gridBagConstraints);
  
        // Called before masterSelection is added so the box already has a model and its persisting
        // listener. Those placeholder items are replaced later by initSearchMasters.
        initMasterSelection();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(masterSelection, gridBagConstraints);
  
        query.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                queryActionPerformed(evt);
            }
        });
        query.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
			public void keyTyped(java.awt.event.KeyEvent evt) {
                queryKeyTyped(evt);
            }

			@Override
			public void keyReleased(KeyEvent e) {
				// Enabling is based on the raw text, so whitespace alone enables the button.
				// doSearch itself ignores a query that is blank after trimming.
				searchBtn.setEnabled(!query.getText().isEmpty());
				super.keyReleased(e);
			}
        });
  
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(query, gridBagConstraints);
  
        // The search label and the search button share the bundle text "Frame2"; the label just
        // adds a colon.
        lSuchen.setText(bundle("Frame2")+":");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(lSuchen, gridBagConstraints);
  
        confToggle.setBorderPainted(false);
        confToggle.setIconTextGap(0);
        confToggle.setMargin(new java.awt.Insets(1, 1, 1, 1));
        confToggle.setMaximumSize(new java.awt.Dimension(24, 24));
        confToggle.setMinimumSize(new java.awt.Dimension(24, 24));
        confToggle.setOpaque(true);
        confToggle.setPreferredSize(new java.awt.Dimension(24, 24));
        confToggle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                confToggleActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(confToggle, gridBagConstraints);
  
        searchBtn.setText(bundle("Frame2"));
        // Starts disabled; the keyReleased handler on the query field turns it on once the field
        // holds text.
        searchBtn.setEnabled(false);
        searchBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                queryActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(searchBtn, gridBagConstraints);
  
        lSuchenIn.setText(bundle("Frame1")+":");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(lSuchenIn, gridBagConstraints);
  
        jScrollPane1.setViewportView(resultList);
  
        // The result list spans all five columns and takes all extra height and width, so resizing
        // the window mainly grows the result area.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jScrollPane1, gridBagConstraints);
  
        optionPanel.setBackground(java.awt.Color.white);
        optionPanel.setMinimumSize(new java.awt.Dimension(70, 90));
        optionPanel.setPreferredSize(new java.awt.Dimension(644, 90));
        optionPanel.setLayout(new java.awt.GridBagLayout());
  
        // Placeholder labels only. initSearchOptions replaces this model with the internal
        // query-type values.
        queryType.setModel(new javax.swing.DefaultComboBoxModel(new String[] {
            "Alles", "Betreff/Titel", "Attachments", "Textfeldern", "Fragen", "Antworten" }));
  
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        optionPanel.add(queryType, gridBagConstraints);
  
        searchLinguistic.setText(bundle("Frame5"));
        searchLinguistic.setOpaque(false);
        // The checkbox state comes from the stored check, and toggleLinguisticSearch writes every
        // change back.
        if (UserProfile.getUserProfile().getCheck(LINGUISTIC_SEARCH_PROPERTY) == 1) {
            searchLinguistic.setSelected(true);
        }
        searchLinguistic.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggleLinguisticSearch();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        optionPanel.add(searchLinguistic, gridBagConstraints);
  
        
        // Fills numResults and restores its saved value before it is placed in the option panel.
        initNumresults();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        optionPanel.add(numResults, gridBagConstraints);
  
        showPages.setText(bundle("Frame4"));
        showPages.setOpaque(false);
        if (UserProfile.getUserProfile().getCheck(SHOWPAGES_PROPERTY) == 1) {
            showPages.setSelected(true);
        }
        showPages.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggleShowPages();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        optionPanel.add(showPages, gridBagConstraints);
  
        lMaxResults.setText(bundle("Frame6"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        optionPanel.add(lMaxResults, gridBagConstraints);
  
        lQueryType.setText(bundle("Frame1"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        optionPanel.add(lQueryType, gridBagConstraints);
  
        // An empty label with full weight takes the option panel's spare space, keeping the
        // controls packed at the top left.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        optionPanel.add(jLabel6, gridBagConstraints);
  
        // Placeholder labels only. initSearchOptions replaces this model with the internal
        // search-type values.
        searchTypes.setModel(new javax.swing.DefaultComboBoxModel(new String[] {
            "Alle Dokumente", "Kunden", "Kunden (komplett)", "Vorgang", "Vorg\ufffdnge (komplett)",
            "Frage", "Antwort", "Attachment" }));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 5, 0, 0);
        optionPanel.add(searchTypes, gridBagConstraints);
  
        lSearchType.setText(bundle("Frame7"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 5, 0, 0);
        optionPanel.add(lSearchType, gridBagConstraints);
  
        // The single built-in tab. Any panels from getCustomTabs are added after it.
        optionTab.addTab(bundle("Frame3"), null, optionPanel, bundle("Frame3"));
  
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(optionTab, gridBagConstraints);
  
        
        // Caption for statusTypes, placed in the cell to its left in row 1 of the option panel.
        final JLabel l = new JLabel(bundle("Frame8"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 5, 0, 0);
        optionPanel.add(l, gridBagConstraints);
  
        initStatusTypes();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 5, 0, 0);
        optionPanel.add(statusTypes, gridBagConstraints);
    }

	/**
	 * Restores a frame's saved location and size and clamps them to the screen. It also registers
	 * a listener that saves both when the window closes, so the frame must be created before this
	 * call. Example on a 1920×1080 screen: location (-50, 200) becomes (0, 200); size 300×2000
	 * becomes 800×1080, because a width under 400 is reset to 800 and a height above the screen is
	 * cut to 1080.
	 */
	public static void initLocationAndSize(JFrame frame) {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        Point location = UserProfile.getUserProfile().getLocation(LOCATION_PROPERTY);
        // A coordinate off either side of the screen is reset to 0 on that axis only; the other
        // coordinate keeps its stored value.
        if (location.getX() < 0 || location.getX() > dim.getWidth()) {
            location.x = 0;
        }
        if (location.y < 0 || location.y > dim.getHeight()) {
            location.y = 0;
        }
        frame.setLocation(location);
        Dimension size = UserProfile.getUserProfile().getSize(LOCATION_PROPERTY);
        // Width: more than the screen is cut to the screen width, under 400 is raised to 800.
        // Height: under 300 is raised to 600, more than the screen is cut to the screen height.
        if (size.width > dim.width) {
            size.width = (int)dim.getWidth();
        } else if (size.width < 400) {
            size.width = 800;
        }
        if (size.height < 300) {
            size.height = 600;
        } else if (size.height > dim.height) {
            size.height = (int) dim.getHeight();
        }
        frame.setSize(size);
        // Saves on windowClosing only. Failures are printed and do not stop the window from
        // closing.
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                try {
                    UserProfile.getUserProfile().setLocation(LOCATION_PROPERTY, e.getWindow().getLocation());
                    UserProfile.getUserProfile().setSize(LOCATION_PROPERTY, e.getWindow().getSize());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    
    /**
     * The entries are localized labels, not internal values. doSearch turns the selected label
     * back into a status word with translate2german.
     */
    private void initStatusTypes() {
    	statusTypes.setModel(new DefaultComboBoxModel(
        		new String[] { bundle("StatusType0"),bundle("StatusType1"), bundle("StatusType2"), bundle("StatusType3"), bundle("StatusType4"), bundle("StatusType5"),bundle("StatusType6")
            }));
    	
        String property = UserProfile.getUserProfile().getProperty(SEARCHSTATUS_PROPERTY);
        // JComboBox.setSelectedItem on a non-editable box ignores a value that is not in the list,
        // so a missing or unknown stored label leaves the first status selected.
        statusTypes.setSelectedItem(property);
        statusTypes.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				statusTypesChanged();
			}
		});
    }
    
   /**
    * Stores the localized label. After a language change the stored label may match no entry, and
    * the first status is then shown.
    */
   protected void statusTypesChanged() {
	   UserProfile.getUserProfile().putProperty(SEARCHSTATUS_PROPERTY, statusTypes.getSelectedItem().toString());
	}

/**
 * Offers fixed result limits. doSearch parses the chosen string with Integer.parseInt, so every
 * entry must stay a plain integer.
 */
private void initNumresults() {
	    	
    	numResults.setModel(new DefaultComboBoxModel(new String[] {
        "10", "25", "50","100","200","300","400","500" } ));
        
        String property = UserProfile.getUserProfile().getProperty(NUMRESULTS_PROPERTY);
        // A stored value that is not one of the listed counts is ignored by the non-editable box,
        // and "10" stays selected.
        numResults.setSelectedItem(property);
        numResults.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
                numResultsActionPerformed(evt);
            }

		});
    }
    /**
     * Installs a placeholder model and attaches the listener that saves the master choice. The
     * listener stays on the combo box when initSearchMasters swaps in the real masters.
     */
    private void initMasterSelection() {
        
        String[] model = {"Item 1", "Item 2", "Item 3", "Item 4" };
        masterSelection.setModel(new DefaultComboBoxModel(model));
        
        String item = UserProfile.getUserProfile().getProperty(MASTERSELECTION_PROPERTY);
        for (int i = 0; i < model.length; i++) {
            String string = model[i];
            if( string.equals(item) ){
                masterSelection.setSelectedIndex(i);
            }
        }
        
        masterSelection.addActionListener(new ActionListener() {
            

            public void actionPerformed(ActionEvent e) {
                masterSelectionChanged();
            }
        });
    }
      
    /**
     * Saves the master's toString value, which initSearchMasters compares against when restoring.
     */
    protected void masterSelectionChanged() {
    	Object item = masterSelection.getSelectedItem();
        UserProfile.getUserProfile().putProperty(MASTERSELECTION_PROPERTY, item.toString());
    }

    /**
     * Stores 1 for selected and 0 otherwise, matching the check == 1 test used when the checkbox
     * is built.
     */
    protected void toggleShowPages() {
        UserProfile.getUserProfile().setCheck(SHOWPAGES_PROPERTY, showPages.isSelected() ? 1 : 0);
    }

    protected void toggleLinguisticSearch() {
        UserProfile.getUserProfile()
                .setCheck(LINGUISTIC_SEARCH_PROPERTY, searchLinguistic.isSelected() ? 1 : 0);
    }

    /**
     * Used both for the Enter action of the query field and for the search button.
     */
    private void queryActionPerformed(java.awt.event.ActionEvent evt) {
        doSearch();
    }
      
    /**
     * Runs a search when the typed character is a newline.
     */
    private void queryKeyTyped(java.awt.event.KeyEvent evt) {
        if (evt.getKeyChar() == '\n') {
            doSearch();
        }
    }
      
    public void openCase(String pre, ContexSearchResult cr) {
        int locId = Integer.parseInt(cr.getUri().substring(pre.length(),
                cr.getUri().indexOf('/', pre.length() + 1)));
        // The case is loaded first and its customer is resolved from it; showResultTreeDetail
        // shows an error dialog if no customer is found.
        Case caseObj = API.getClientAPI().getCaseAPI().load(locId);
        Customer kunde = API.getClientAPI().getCustomerAPI().loadCustomerFromCase(caseObj);
        showResultTreeDetail(kunde, caseObj, cr);
    }
    
    /**
     * Fallback for results without a known prefix: the URI goes to the system browser, and an
     * IOException is only logged.
     */
    public void openURI(ContexSearchResult cr) {
		try {
			BrowserLauncher.openURL(cr.getUri());
		} catch (IOException e) {
			Log.exception(e);
		}
	}
      
    /**
     * A customer result is its own owner, so the loaded customer is passed both as the customer
     * and as the object to show.
     */
    public void openCustomer(String pre, ContexSearchResult cr) {
        int locId = Integer.parseInt(cr.getUri().substring(pre.length(),
                cr.getUri().indexOf('/', pre.length() + 1)));
        Customer customer = API.getClientAPI().getCustomerAPI().load(locId);
        showResultTreeDetail(customer, customer, cr);
    }
      
    /**
     * Same id extraction as openCase. The customer is resolved from the loaded answer.
     */
    public void openAntwort(String pre, ContexSearchResult cr) {
        int locId = Integer.parseInt(cr.getUri().substring(pre.length(),
                cr.getUri().indexOf('/', pre.length() + 1)));
        Answer answer = API.getClientAPI().getAnswerAPI().load(locId);
        
        Customer kunde = API.getClientAPI().getCustomerAPI().loadCustomerFromAnswer(answer);
        showResultTreeDetail(kunde, answer, cr);
    }
      
    /**
     * Same id extraction as openCase. The customer is resolved from the loaded question.
     */
    public void openFrage(String pre, ContexSearchResult cr) {
        int locId = Integer.parseInt(cr.getUri().substring(pre.length(),
                cr.getUri().indexOf('/', pre.length() + 1)));
        Question question = API.getClientAPI().getQuestionAPI().load(locId);
        Customer kunde = API.getClientAPI().getCustomerAPI().loadCustomerFromQuestion(question);
        showResultTreeDetail(kunde, question, cr);
    }
      
    /**
     * Shows the loaded object in ExternalSearchFrame with the customer's name in the title.
     * Without a customer it shows an error dialog and opens nothing. The left side gets the
     * extension's panel or, if there is none, a zero-size empty panel after browserLeft(1).
     */
    private void showResultTreeDetail(Customer customer, Object obj, ContexSearchResult cr) {
        if (customer == null) {
            Misc.showErrorDialog(this, "Der Kunde wurde nicht in der Datenbank gefunden",
                    "Fehler bei Suche");
            return;
        }
        ExternalSearchFrame externalSucheFrame = ExternalSearchFrame.getInstance();
        externalSucheFrame.setTitle("Search result: " + customer.getName());
        externalSucheFrame.setIconImage(LayoutFactory.getLayout().getImage("ICON"));
        externalSucheFrame.showObject(obj, false);
        externalSucheFrame.setSelected(1);
        // The extension is asked for a left panel for this result; null selects the empty-panel
        // branch.
        JPanel panel = getLeftResultPanel(customer, obj, cr);
        if (panel != null) {
            externalSucheFrame.setLeftComponent(panel);
        } else {
            externalSucheFrame.browserLeft(1);
            JPanel leer = new JPanel();
            leer.setMinimumSize(new Dimension(0, 0));
            leer.setPreferredSize(new Dimension(0, 0));
            leer.setMaximumSize(new Dimension(0, 0));
            externalSucheFrame.setLeftComponent(leer);
        }
  
        externalSucheFrame.setVisible(true);
        externalSucheFrame.toFront();
    }
    
    /**
     * Routes to the client extension with a fixed first argument of 0.
     */
    private JPanel getLeftResultPanel(Customer customer, Object obj, ContexSearchResult cr) {
    	// call extension
    	return ContexClientExtension.getLeftResultPanel(0,customer,obj,cr);
	}
  
    /**
     * Shows or hides the option tab and stores the matching 1 or 0 check, which the constructor
     * reads on the next start.
     */
    private void confToggleActionPerformed(java.awt.event.ActionEvent evt) {
        if (confToggle.isSelected()) {
        	optionTab.setVisible(true);
            UserProfile.getUserProfile().setCheck(CONF_TOGGLE_PROPERTY, 1);
        } else {
        	optionTab.setVisible(false);
            UserProfile.getUserProfile().setCheck(CONF_TOGGLE_PROPERTY, 0);
        }
    }
      
    /**
     * Runs a search synchronously on the calling thread with a wait cursor. It builds the request
     * from the controls, builds a search-type string that filters by status, document type and the
     * operator's subprojects, lets the extension adjust the request, sends it to the server, and
     * shows the results. A blank query or no selected master ends early.
     */
    private void doSearch() {
        CursorUtil.setWait(this, true, "");

        // Gather some data for the search
        String queryStr = query.getText();
        // Each early return clears the wait cursor set above, since the normal reset happens only
        // after the results are shown.
        if (queryStr.trim().isEmpty()) {
            CursorUtil.setWait(this, false, "");
            return;
        }
        ContexMaster master =(ContexMaster) masterSelection.getSelectedItem();
        if (master == null) {
            CursorUtil.setWait(this, false, "");
            return;
        }

        // prepare the object to send
        ContexSearchRequest csreq = new ContexSearchRequest();
        csreq.setLinguistic(searchLinguistic.isSelected());
        csreq.setMaster(master);
        // Falls back to 0 when the master has no "contexsearch" namespace.
        csreq.setNamespace(getContexSearchNamespace(master));
        // The chosen count string becomes the result limit, e.g. "50" becomes 50.
        csreq.setMaxresults(Integer.parseInt((String)numResults.getSelectedItem()));
        csreq.setQuery(queryStr);
        csreq.setQuerytype((String)queryType.getSelectedItem());
        String st="";
        String status=(String) statusTypes.getSelectedItem();
        // The localized label is mapped back to a status word: "alle" adds no status clause, and
        // any other word adds "+status_<word> &&", e.g. "neu" gives "  +status_neu && ".
        status=translate2german(status);        
        if (status.equalsIgnoreCase("bearbeitbar")){
        	st=st+" NOT status_erledigt && ";
        }else if (status.equalsIgnoreCase("alle")){
        	//nix
        }else{
        	st=st+"  +status_"+status.toLowerCase()+" && ";
        }
        // A non-empty search type adds "+<type> &&" before the subproject group; the empty first
        // entry adds only "(TPS)". TPS is a marker replaced below.
        if (((String) searchTypes.getSelectedItem()).length()>0){
        st=st+"+"+searchTypes.getSelectedItem()+" && (TPS) ";
        }else{
        	st=st+"(TPS)";
        }
        // Collects the subproject ids to search, without duplicates. Each of the operator's
        // responsibilities is added. The first time a project is seen, its other subprojects are
        // added where the operator holds the "durchsuchenBearbeiten" permission. Example:
        // responsibility 5 in project 2, whose subprojects are 5 and 9 with permission on 9, gives
        // [5, 9].
        Vector<Integer> paramZustaendigkeiten = new Vector<Integer>();
        Set<Integer> projekteDrin = new HashSet<Integer>();
        Set<Integer> teilprojekteDrin = new HashSet<Integer>();
        for (Iterator<Subproject> i = API.getClientAPI().getConnectionAPI().getCurrentOperator().getResponsibilities().iterator(); i.hasNext(); ) {
			Subproject element = i.next();
			//wenn hat schon, dann verwerfen
			if (teilprojekteDrin.contains(element.getId())) {
				continue;
			}
			paramZustaendigkeiten.add(element.getId());
			teilprojekteDrin.add(element.getId());
			//project schon?
			int projektId = element.getProjectId();
			if (!projekteDrin.contains(projektId)) {
				projekteDrin.add(projektId);
				ProjectInfo projekt = API.getClientAPI().getProjectAPI().loadinfo(element.getProjectId());
				List<SubprojectInfo> subprojects = API.getClientAPI().getSubprojectAPI().loadSubprojectInfo(projekt);
				for (SubprojectInfo tpro : subprojects) {
					if (API.getClientAPI().getConnectionAPI().getCurrentOperator().hasPermission(new Permission("durchsuchenBearbeiten",true,tpro.getId()))) {
						if (!teilprojekteDrin.contains(tpro.getId())) {
							paramZustaendigkeiten.add(tpro.getId());
							teilprojekteDrin.add(tpro.getId());
						}
					}
				}
			}
		}
        // Joins the ids with "  || " and always ends with ERMSTPALL, e.g. [5, 9] gives "ERMSTP5
        // || ERMSTP9  || ERMSTPALL". With no responsibilities only "ERMSTPALL" is left.
        StringBuffer tps = new StringBuffer();
        for (Iterator<Integer> i = paramZustaendigkeiten.iterator(); i.hasNext();) {
			Integer tp = i.next();
			tps.append("ERMSTP"+tp);
			tps.append("  || ");
		}
        tps.append("ERMSTPALL");
        // Fills the marker. With status "neu" and no search type the result is "  +status_neu &&
        // (ERMSTP5  || ERMSTP9  || ERMSTPALL)". The replacement text holds no '$' or '\', so
        // replaceAll inserts it literally.
        st=st.replaceAll("TPS",tps.toString() );
        csreq.setSearchtype(st);
        
        csreq.setPages(showPages.isSelected());
          
        // The extension gets the project id, the request and the option tab, where any custom tabs
        // live. A null return keeps the request built here.
        ContexSearchRequest csr = ContexClientExtension.modifySearchOptions(getSelectedProjectId(),csreq, optionTab);
        if (csr == null) {
        	csr = csreq;
        }
        	
        // Sends the request to the server as the current operator and casts the reply to a result
        // list.
        @SuppressWarnings("unchecked") List<ContexSearchResult> searchResult = (List<ContexSearchResult>)API.getClientAPI().getConnectionAPI().exchange("servercontex", "searchcontex",API.getClientAPI().getConnectionAPI().getCurrentOperator().getId(), csr);
          
        // A null reply is treated as no hits, so displayResult shows the "no result" text.
        if(searchResult==null){
			searchResult= new ArrayList<ContexSearchResult>();
		}
          
        // The extension can adjust the list before it is displayed, since displayResult copies the
        // list into the model.
        updateSearchResultList(searchResult);
          
        displayResult(searchResult);
        CursorUtil.setWait(this, false, "");
    }

	/**
	 * Returns the key of the first entry whose value equals CONTEXSEARCH_NAMESPACE, in the map's
	 * iteration order, or 0 when none matches.
	 */
	private long getContexSearchNamespace(ContexMaster master) {
    	Map<Long, String> namespaces = master.getNamespaces();
    	for (Iterator iterator = namespaces.keySet().iterator(); iterator.hasNext();) {
			Long id = (Long) iterator.next();
			if (namespaces.get(id).equals(CONTEXSEARCH_NAMESPACE)) {
				return id;
			}
		}
		return 0;
	}

	  
    /**
     * With no hits the list shows a single localized message and the panel's mouse listener is
     * removed, so clicks never reach result handling with a String entry. Otherwise the results
     * use ContexResultView. The listeners are removed before being added so repeated searches do
     * not register the panel twice.
     */
    @SuppressWarnings("unchecked")
	private void displayResult(List<ContexSearchResult> result) {
        if (result.isEmpty()) {
            resultList.setModel(new DefaultComboBoxModel( new String [] {bundle.getString("SucheContex.NORESULT")} ));
           resultList.setCellRenderer(new DefaultListCellRenderer());
           resultList.removeMouseListener(this);
        } else {           
            resultList.setModel(new DefaultComboBoxModel( result.toArray() ));
            resultList.setCellRenderer(new ContexResultView(getSelectedProjectId()));
            resultList.removeMouseListener(this);
            resultList.addMouseListener(this);
            resultList.removeMouseMotionListener(this);
            resultList.addMouseMotionListener(this);
        }  
    }
    
    /**
     * Maps a status label shown in statusTypes to the status word used in the search string by
     * comparing it, ignoring case, against each StatusType bundle text. An unknown label yields an
     * empty word.
     */
    private String translate2german(String status) {
    	if(status.equalsIgnoreCase(bundle.getString("SucheContex.StatusType0"))){
    		status="alle";
    	}else if(status.equalsIgnoreCase(bundle.getString("SucheContex.StatusType1"))){
			status="neu";
		}else if(status.equalsIgnoreCase(bundle.getString("SucheContex.StatusType2"))){
			status="wiedervorlage";
		}else if(status.equalsIgnoreCase(bundle.getString("SucheContex.StatusType3"))){
			status="weitergeleitet";
		}else if(status.equalsIgnoreCase(bundle.getString("SucheContex.StatusType4"))){
			status="extern-beantwortet";
		}else if(status.equalsIgnoreCase(bundle.getString("SucheContex.StatusType5"))){
			status="teilbeantwortet";
		}else if(status.equalsIgnoreCase(bundle.getString("SucheContex.StatusType6"))){
			status="erledigt";
		}else{
			status="";
		}
		return status;		
	}

	/**
	 * Requires a selected master: the selected item is cast and its project id returned. Extension
	 * calls use it to pick per-project behaviour.
	 */
	private int getSelectedProjectId() {
		ContexMaster cm = (ContexMaster) masterSelection.getSelectedItem();
		return cm.getProjectId();
	}

	/**
	 * Lets the client extension adjust the result list for the selected master's project before it
	 * is displayed.
	 */
	private void updateSearchResultList(
			List<ContexSearchResult> searchResult) {
		ContexClientExtension.updateSearchResultList(getSelectedProjectId(), searchResult);
	}
      
    /**
     * Stores the chosen count string, which initNumresults restores as long as it is still one of
     * the listed values.
     */
    private void numResultsActionPerformed(java.awt.event.ActionEvent evt) {
        UserProfile.getUserProfile().putProperty(NUMRESULTS_PROPERTY, numResults.getSelectedItem().toString());
    }
      
    /**
     * Only handles clicks on a result entry. A popup trigger shows the extension popup, and a
     * double-click opens the entry if the extension agrees. The wait cursor is set around the open
     * call.
     */
    public void mouseClicked(MouseEvent evt) {
        int idx = resultList.locationToIndex(evt.getPoint());
        if (idx >= 0) {
            Object o = resultList.getModel().getElementAt(idx);
            if (o instanceof ContexSearchResult) {
                ContexSearchResult csr = (ContexSearchResult) o;
                if (evt.isPopupTrigger()) {
                    showPopup(csr, evt);
                }
                
                if (evt.getClickCount() > 1) {
                    this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    if (elementClicked(csr, evt)) {
                        ContexSearchResult cr = (ContexSearchResult) o;
                        // The prefixes are checked in this order. Each handler receives the
                        // matching prefix so it can cut the id out of the URI, and anything else
                        // goes to the browser.
                        if (cr.getUri().startsWith("erps://frage/")) {
                            openFrage("erps://frage/", cr);
                        } else if (cr.getUri().startsWith("erps://antwort/")) {
                            openAntwort("erps://antwort/", cr);
                        } else if (cr.getUri().startsWith("erps://vorgang/")) {
                            openCase("erps://vorgang/", cr);
                        } else if (cr.getUri().startsWith("erps://kunde/")) {
                            openCustomer("erps://kunde/", cr);
                        } else {
                            openURI(cr);
                        }
                    }
                    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        }
    }
	
    /**
     * Prints the URI to standard output, then returns the extension's decision whether the
     * double-click should open the result.
     */
    private boolean elementClicked(ContexSearchResult csr, MouseEvent e) {
		System.out.println("CX:> Element clicked: " + csr.getUri());
		return ContexClientExtension.elementClicked(getSelectedProjectId(),csr,e);
	}

	/**
	 * Prints the URI to standard output and lets the extension show a popup for the result.
	 */
	private void showPopup(ContexSearchResult csr, MouseEvent e) {
		System.out.println("CX:> Show Popup: " + csr.getUri());
		ContexClientExtension.showPopup(getSelectedProjectId(),csr,e);
	}

	public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }
      
    /**
     * Popup triggers are checked on press, release and click because Swing reports isPopupTrigger
     * on different events on different platforms.
     */
    public void mousePressed(MouseEvent e) {
        JList list = (JList) e.getSource();
        int idx = list.locationToIndex(e.getPoint());
        if (idx >= 0) {
            ContexSearchResult csr = (ContexSearchResult) list.getModel().getElementAt(idx);
            if (e.isPopupTrigger()) {
                showPopup(csr, e);
            }
        }
    }
      
    public void mouseReleased(MouseEvent e) {
        JList list = (JList) e.getSource();
        int idx = list.locationToIndex(e.getPoint());
        if (idx >= 0) {
            ContexSearchResult csr = (ContexSearchResult) list.getModel().getElementAt(idx);
            if (e.isPopupTrigger()) {
                showPopup(csr, e);
            }
        }
    }
      
    public void mouseDragged(MouseEvent e) { }

	/**
	 * Sets the list tooltip from the "ToolTipTexte" client property, indexed like the list
	 * entries. When that list is absent or the index is out of range, the previous tooltip stays.
	 */
	@SuppressWarnings("unchecked")
	public void mouseMoved(MouseEvent e) {
		Point p = e.getPoint();
		if (!(e.getSource() instanceof JList)) {
			return;
		}
		JList list = (JList)e.getSource();
		int index = list.locationToIndex(p);
		List<String> texte = (List<String>) list.getClientProperty("ToolTipTexte");
		if (texte != null && index >= 0 && index < texte.size()) {
			list.setToolTipText(texte.get(index));
		}
	}

	
	  
}
