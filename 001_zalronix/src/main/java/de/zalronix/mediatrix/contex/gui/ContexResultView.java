/*
 * Renders each search result row of a JList with one shared panel, returning that panel for every
 * row. For a ContexSearchResult it shows the score as a vertical bar and the title and summary as
 * HTML. It also builds an object summary by swapping the token's @…@ markers for labels from a
 * resource bundle. The icon is picked from the result's URI and from a type number parsed out of
 * the token. The icon tooltip is stored per row index in the list client property "ToolTipTexte",
 * and a panel from ContexClientExtension may fill a third grid row. Since the same labels serve
 * every row, a value not set in a call keeps what the previous row left there.
 */
package de.zalronix.mediatrix.contex.gui;

import de.zalronix.base.client.MediatrixClientBundle;
import de.zalronix.layout.api.LayoutFactory;
import de.zalronix.mediatrix.contex.extension.ContexClientExtension;
import de.zalronix.mediatrix.data.ContexSearchResult;
import de.zalronix.mediatrix.util.ERPSUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.text.View;

/**
 * The class is both the panel that gets painted and the renderer, so getListCellRendererComponent
 * returns this in every path.
 */
public class ContexResultView extends javax.swing.JPanel implements ListCellRenderer {

    private static final long serialVersionUID = -8659866520813141220L;
    /**
     * Static, so it is loaded once for all instances through ERPSUtil.myClassLoader; the
     * "SucheContex.*" keys are read from it on every render, and a missing key makes getString
     * throw MissingResourceException.
     */
    private static ResourceBundle bundle = MediatrixClientBundle.getBundle("de/zalronix/mediatrix/contex/Extension", ERPSUtil.myClassLoader);
    /**
     * Passed to ContexClientExtension for the custom panel and for the custom renderer of
     * unrecognised URIs.
     */
    private final int projectId;
    private javax.swing.JLabel lIcon;
    /**
     * A progress bar used as a relevance gauge: its value is the result's score scaled to 0..100.
     */
    private javax.swing.JProgressBar lResults;
    private javax.swing.JLabel lTitle;
    private javax.swing.JLabel lSummary;
    private javax.swing.JLabel lObjectSummary;
    /**
     * The first group is greedy, so if the marker appears twice the digits after the last one are
     * taken; "." does not cross line breaks, so a token with a newline does not match and the type
     * stays -1.
     */
    private final Pattern pattern = Pattern.compile("(.*@EMAILTYP@&nbsp;)([0-9]*)(.*)");
    /** The custom panel of the row rendered last, taken out before the next row is rendered. */
    private JPanel customPanel;

    /**
     * Creates new form ContexResultView
     */
    public ContexResultView(int projectId) {
        this.projectId = projectId;
        // Builds the labels first; before this runs they are null and rendering would fail.
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        lResults = new javax.swing.JProgressBar();
        lIcon = new javax.swing.JLabel();
        lTitle = new javax.swing.JLabel();
        lSummary = new javax.swing.JLabel();
        lObjectSummary = new javax.swing.JLabel();

        // The 64 pixel minimum height matches the fixed height of the icon and of the score bar.
        setMaximumSize(new java.awt.Dimension(350, 250));
        setMinimumSize(new java.awt.Dimension(350, 64));
        setLayout(new java.awt.GridBagLayout());

        lResults.setOrientation(javax.swing.JProgressBar.VERTICAL);
        lResults.setMaximumSize(new java.awt.Dimension(10, 64));
        lResults.setMinimumSize(new java.awt.Dimension(10, 64));
        lResults.setPreferredSize(new java.awt.Dimension(10, 64));
        // Grid plan: column 0 icon, column 1 score bar, column 2 object summary, column 3 title in
        // row 0 and summary in row 1; the first three span rows 0 and 1, and row 2 is left for the
        // custom panel.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 0, 0);
        add(lResults, gridBagConstraints);

        lIcon.setMaximumSize(new java.awt.Dimension(64, 64));
        lIcon.setMinimumSize(new java.awt.Dimension(64, 64));
        lIcon.setPreferredSize(new java.awt.Dimension(64, 64));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(lIcon, gridBagConstraints);

        // Placeholder text; every render of a ContexSearchResult overwrites it.
        lTitle.setText("<html><b>Titel des gefundenen Elementes</b></html>");
        lTitle.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lTitleMouseClicked(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 0, 0);
        add(lTitle, gridBagConstraints);

        lSummary.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        lSummary.setText("Hier steht die Summary des gefundenen Textes");
        lSummary.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        lSummary.setMaximumSize(new java.awt.Dimension(400, 128));
        lSummary.setMinimumSize(new java.awt.Dimension(400, 32));
        lSummary.setPreferredSize(new java.awt.Dimension(400, 32));
        lSummary.setRequestFocusEnabled(false);
        lSummary.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lSummaryMouseClicked(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // The summary is the only component with weights, so it takes all spare width and height
        // in the row.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 0, 0);
        add(lSummary, gridBagConstraints);

        lObjectSummary.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        lObjectSummary.setText("<html><body>Datum: <b>11.01.2009 12:00</b><br>Status: <b color:#008800>erledigt</b><br>Bearbeitungszeit:<b>5h 12min 35s</b><br>Erledigt: <b>27.01.2009 14:34</b>");
        lObjectSummary.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        // The preferred size here is only a start value; each render replaces it with a size
        // measured from the HTML text.
        lObjectSummary.setMaximumSize(new java.awt.Dimension(190, 20));
        lObjectSummary.setMinimumSize(new java.awt.Dimension(190, 20));
        lObjectSummary.setPreferredSize(new java.awt.Dimension(190, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 0, 0);
        add(lObjectSummary, gridBagConstraints);
    }

    private void lTitleMouseClicked(java.awt.event.MouseEvent evt) {
    }

    private void lSummaryMouseClicked(java.awt.event.MouseEvent evt) {
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        // Rows alternate colours by index parity and selection overrides both, e.g. index 4
        // unselected gets COLOR3, index 5 gets COLOR2, either selected gets #ffffcc.
        if (index % 2 == 0) {
            setBackground(isSelected ? Color.decode("#ffffcc") : LayoutFactory.getLayout().getColor("COLOR3"));
        } else {
            setBackground(isSelected ? Color.decode("#ffffcc") : LayoutFactory.getLayout().getColor("COLOR2"));
        }
        // Any other value gets only the new background and shows the labels of the row rendered
        // before it.
        if (value instanceof ContexSearchResult) {
            ContexSearchResult r = (ContexSearchResult) value;

            // -1 means no type found; only 0 (email) and 7 (document) lead to special icons below.
            int emailTyp = -1;
            lTitle.setText("<html><body><b>" + r.getTitle() + "</b></body></html>");
            lSummary.setText("<html><body><small>" + r.getSummary() + "</small></body></html>");
            lResults.setMaximum(100);
            // The score is expected in 0..1; the cast truncates, so 0.737 gives 73, and the bar's
            // model clamps values outside 0..100, so 1.2 shows as 100.
            lResults.setValue((int) (100.0 * r.getScore()));
            String author = r.getToken();
            if (author != null) {
                try {
                    // The token is matched in full, and group 2 is the run of digits right after
                    // "@EMAILTYP@&nbsp;". For example, "x@EMAILTYP@&nbsp;7 y" gives emailTyp 7.
                    // Since "[0-9]*" may be empty, a match can still hold no digits, and parseInt
                    // then throws.
                    Matcher matcher = pattern.matcher(author);
                    if (matcher.matches()) {
                        String group = matcher.group(2);
                        emailTyp = Integer.parseInt(group);
                    }
                } catch (Exception ex) {
                    emailTyp = -1;
                }
                // Labels are fetched from the bundle on every render, not cached.
                String PROJEKT = bundle.getString("SucheContex.PROJEKT");
                String FROM = bundle.getString("SucheContex.FROM");
                String TYP = bundle.getString("SucheContex.TYP");
                String TO = bundle.getString("SucheContex.TO");
                String KUNDE = bundle.getString("SucheContex.KUNDE");
                String KUNDEFULL = bundle.getString("SucheContex.KUNDEFULL");
                String VORGANG = bundle.getString("SucheContex.VORGANG");
                String VORGANGFULL = bundle.getString("SucheContex.VORGANGFULL");
                String FRAGE = bundle.getString("SucheContex.FRAGE");
                String FRAGEFULL = bundle.getString("SucheContex.FRAGEFULL");
                String ANTWORT = bundle.getString("SucheContex.ANTWORT");
                String TEILPROJEKT = bundle.getString("SucheContex.TEILPROJEKT");
                String STATUS = bundle.getString("SucheContex.STATUS");
                String ANZFRAGEN = bundle.getString("SucheContex.ANZFRAGEN");
                String ANZANTWORTEN = bundle.getString("SucheContex.ANZANTWORTEN");
                String ANZVORGAENGE = bundle.getString("SucheContex.ANZVORGAENGE");
                String INDEXED = bundle.getString("SucheContex.INDEXED");
                String EINGEGANGEN = bundle.getString("SucheContex.EINGEGANGEN");
                // The replacement order matters: "@KUNDE@" runs before "@KUNDEFULL@" and
                // "@VORGANG@" before "@VORGANGFULL@", but since each token ends in "@", "@KUNDE@"
                // cannot match inside "@KUNDEFULL@", so both forms get their own label. The last
                // pattern strips the "@EMAILTYP@&nbsp;" marker that the class pattern parses. The
                // colon the tokens write after "@FROM@", "@TO@" and "@TEILPROJEKT@" joins the label's.
                author = author.replaceAll("@PROJEKT@", "<b>" + PROJEKT + ":</b>").replaceAll("@FROM@:?", "<b>" + FROM + ":</b>").replaceAll("@TO@:?", "<b>" + TO + ":</b>").replaceAll("@TYP@", "<b>" + TYP + ":</b>").replaceAll("@KUNDE@", "<b>" + KUNDE + "</b>").replaceAll("@KUNDEFULL@", "<b>" + KUNDEFULL + "</b>").replaceAll("@VORGANG@", "<b>" + VORGANG + "</b>").replaceAll("@VORGANGFULL@", "<b>" + VORGANGFULL + "</b>").replaceAll("@FRAGE@", "<b>" + FRAGE + "</b>").replaceAll("@FRAGEFULL@", "<b>" + FRAGEFULL + "</b>").replaceAll("@ANTWORT@", "<b>" + ANTWORT + "</b>").replaceAll("@TEILPROJEKT@:?", "<b>" + TEILPROJEKT + ":</b>").replaceAll("@STATUS@", "<b>" + STATUS + ":</b>").replaceAll("@ANZFRAGEN@", "<b>" + ANZFRAGEN + ":</b>").replaceAll("@ANZVORGAENGE@", "<b>" + ANZVORGAENGE + ":</b>").replaceAll("@ANZANTWORTEN@", "<b>" + ANZANTWORTEN + ":</b>").replaceAll("@EINGEGANGEN@", "<b>" + EINGEGANGEN + ":</b>").replaceAll("@INDEXED@", "<b>" + INDEXED + ":</b>").replaceAll("@EMAILTYP@&nbsp;[0-9]*", "");
                // The token, now with labels instead of markers, becomes the object summary; when
                // the token is null the summary is emptied instead.
                lObjectSummary.setText("<html><body><small>" + author + "</small></body></html>");
            } else {
                lObjectSummary.setText("");
                emailTyp = -1;
            }
            // Width is pinned to the label's maximum of 190, and the height follows from how the
            // HTML wraps at that width.
            lObjectSummary.setPreferredSize(getPreferredComponentSize(true, lObjectSummary.getMaximumSize().width));

            @SuppressWarnings(value = "unchecked")
            ArrayList<String> toolTipTexte = (ArrayList<String>) list.getClientProperty("ToolTipTexte");
            if (toolTipTexte == null) {
                toolTipTexte = new ArrayList<String>();
                list.putClientProperty("ToolTipTexte", toolTipTexte);
            }

            // Without a URI the result is shown as a plain question.
            if (r.getUri() == null) {
                lIcon.setIcon(LayoutFactory.getLayout().getIcon("SEARCH_QUESTION"));
                lIcon.setToolTipText("Frage");
            } else {
                // Prefixes are tested in turn, so a URI is classed by the first of "frage",
                // "antwort" and "vorgang" it starts with.
                if (r.getUri().startsWith("erps://frage")) {
                    if (emailTyp == 0) {
                        lIcon.setIcon(LayoutFactory.getLayout().getIcon("SEARCH_QUESTION_EMAIL"));
                        lIcon.setToolTipText("Frage-Email");
                    } else if (emailTyp == 7) {
                        lIcon.setIcon(LayoutFactory.getLayout().getIcon("SEARCH_QUESTION_DOCUMENT"));
                        lIcon.setToolTipText("Frage-Dokument");
                    } else {
                        lIcon.setIcon(LayoutFactory.getLayout().getIcon("SEARCH_QUESTION"));
                        lIcon.setToolTipText("frage");
                    }
                } else if (r.getUri().startsWith("erps://antwort")) {
                    if (emailTyp == 0) {
                        lIcon.setIcon(LayoutFactory.getLayout().getIcon("SEARCH_ANSWER_EMAIL"));
                        lIcon.setToolTipText("Antwort-Email");
                    } else if (emailTyp == 7) {
                        lIcon.setIcon(LayoutFactory.getLayout().getIcon("SEARCH_ANSWER_DOCUMENT"));
                        lIcon.setToolTipText("Antwort-Dokument");
                    } else {
                        lIcon.setIcon(LayoutFactory.getLayout().getIcon("SEARCH_QUESTION"));
                        lIcon.setToolTipText("Antwort");
                    }
                } else if (r.getUri().startsWith("erps://vorgang")) {
                    // A case URI ending in "fullindex.txt" marks the complete case and gets its
                    // own icon and tooltip.
                    if (r.getUri().endsWith("fullindex.txt")) {
                        lIcon.setIcon(LayoutFactory.getLayout().getIcon("SEARCH_FULLCASE"));
                        lIcon.setToolTipText("Vorgang (komplett)");
                    } else {
                        lIcon.setIcon(LayoutFactory.getLayout().getIcon("SEARCH_CASE"));
                        lIcon.setToolTipText("Vorgang");
                    }
                } else {
                    // Other URIs get the generic icon, and then the extension may change any of
                    // the four labels; no tooltip is set here, so the one stored below is whatever
                    // the icon holds after that call.
                    lIcon.setIcon(LayoutFactory.getLayout().getIcon("MX_SEARCH_CONTEX"));
                    customRenderer(r, lTitle, lIcon, lSummary, lObjectSummary);
                }
            }
            // Grows the list for the row index; e.g. index 5 with size 2 adds nulls at 2 to 5, and
            // then index 5 gets the tooltip.
            toolTipTexte.ensureCapacity(index + 1);
            // fill gaps so the tooltip can be stored at the row's index
            while (toolTipTexte.size() <= index) {
                toolTipTexte.add(null);
            }
            toolTipTexte.set(index, lIcon.getToolTipText());
            // Removing the old panel first keeps row 2 holding at most one panel, since the same
            // container is reused for every row.
            if (customPanel != null) {
                remove(customPanel);
            }
            customPanel = getCustomPanel(r);

            // The custom panel is added to row 2, below the title and summary, spanning two
            // columns. It is added each time a row is rendered, and removed before the next one.
            if (customPanel != null) {
                // The extension's panel gets a fixed red background whatever it set itself.
                customPanel.setBackground(new Color(204, 0, 51));
                java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
                gridBagConstraints.gridx = 2;
                gridBagConstraints.gridy = 2;
                gridBagConstraints.gridwidth = 2;
                gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
                gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
                gridBagConstraints.insets = new java.awt.Insets(2, 2, 0, 0);
                add(customPanel, gridBagConstraints);
            }
            // The shared panel is returned filled for this row; the list paints it and reuses it
            // for the next.
            return this;
        }
        return this;
    }

    /**
     * With width true the HTML view is held to prefSize across and asked for its height; with
     * false it is held to prefSize in height and asked for its width.
     */
    private Dimension getPreferredComponentSize(boolean width, int prefSize) {
        View view = (View) lObjectSummary.getClientProperty("html");
        // plain (non-HTML) text has no view to measure
        if (view == null) {
            return lObjectSummary.getPreferredSize();
        }
        // Only the fixed axis matters: the other is set to 0, and the view's preferred span on
        // that axis is read back.
        view.setSize(width ? prefSize : 0.0f, width ? 0 : prefSize);

        float w = view.getPreferredSpan(View.X_AXIS);
        float h = view.getPreferredSpan(View.Y_AXIS);
        // Rounding up keeps fractional spans from being cut, e.g. a height of 57.3 becomes 58, so
        // the last line of text is not clipped.
        return new Dimension((int) Math.ceil(w), (int) Math.ceil(h));
    }

    /**
     * May return null, in which case no panel is added to row 2.
     */
    private JPanel getCustomPanel(ContexSearchResult r) {
        return ContexClientExtension.getCustomPanel(projectId, r);
    }

    private void customRenderer(ContexSearchResult result, JLabel title, JLabel icon, JLabel summary, JLabel objSummary) {
        // Lets the extension for this project change the labels of results whose URI matches no
        // built-in prefix.
        ContexClientExtension.customRenderer(projectId, result, title, icon, summary, objSummary);
    }
}
