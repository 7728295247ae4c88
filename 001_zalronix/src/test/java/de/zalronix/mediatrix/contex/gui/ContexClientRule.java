/*
 * Implements ContexSearch for the search tests: it names each panel it builds after the hit's URI
 * or the customer's name, puts a tooltip on the from label, drops the last element of a result
 * list, accepts every click and records each popup's URI in a shared static list.
 */
package de.zalronix.mediatrix.contex.gui;

import de.zalronix.mediatrix.contex.rule.ContexSearch;
import de.zalronix.mediatrix.data.ContexSearchRequest;
import de.zalronix.mediatrix.data.ContexSearchResult;
import de.zalronix.mediatrix.data.Customer;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** A ContexSearch rule of a project, as an operator would write one; records its popups. */
public class ContexClientRule implements ContexSearch {

    /**
     * Static and shared by every instance; nothing here clears it, so a reader must clear it
     * before counting entries.
     */
    public static final List<String> POPUPS = new ArrayList<>();

    public JPanel getCustomPanel(ContexSearchResult cr) {
        JPanel p = new JPanel();
        p.setName("custom " + cr.getUri());
        return p;
    }

    public void customRenderer(ContexSearchResult cr, JLabel title, JLabel from, JLabel to, JLabel summary) {
        from.setToolTipText("by rule");
    }

    public JPanel getLeftResultPanel(Customer c, Object params, ContexSearchResult cr) {
        JPanel p = new JPanel();
        p.setName("left " + c.getName());
        return p;
    }

    public ContexSearchRequest modifySearchOptions(ContexSearchRequest csreq, JTabbedPane optionTab) {
        // SearchContexTest expects the search to keep the request it built when this answers null.
        return null;
    }

    public void updateSearchResultList(List<ContexSearchResult> ergebnisListe) {
        if (!ergebnisListe.isEmpty()) {
            // Only the last element goes, so 10 hits become 9; an empty list stays as it is.
            ergebnisListe.remove(ergebnisListe.size() - 1);
        }
    }

    public void updateErgebnisListe(Vector ergebnis) {
    }

    public boolean elementClicked(ContexSearchResult csr, MouseEvent event) {
        return true;
    }

    public void showPopup(ContexSearchResult csr, MouseEvent event) {
        POPUPS.add(csr.getUri());
    }
}
