/*
 * Declares the client-side hooks, marked isServer=false, that a business rule implements to
 * customise the ContexSearch screens: extra panels, label rendering, search options, the result
 * list, clicks and popups. ContexRuleInvoker calls every hook except updateErgebnisListe.
 */
package de.zalronix.mediatrix.contex.rule;

import de.zalronix.mediatrix.api.interfaces.businessrules.client.BRAnnotation;
import de.zalronix.mediatrix.data.ContexSearchRequest;
import de.zalronix.mediatrix.data.ContexSearchResult;
import de.zalronix.mediatrix.data.Customer;

import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

@BRAnnotation(isServer=false,displayName="ContexSearch")
public interface ContexSearch {

    public JPanel getCustomPanel(ContexSearchResult cr);
    
    public void customRenderer(ContexSearchResult cr, JLabel title, JLabel from, JLabel to, JLabel summary);

    public JPanel getLeftResultPanel(Customer c, Object params, ContexSearchResult cr);

    /**
     * ContexRuleInvoker hands this return value straight back to its caller.
     */
    public ContexSearchRequest modifySearchOptions(ContexSearchRequest csreq, JTabbedPane optionTab);
    
    public void updateSearchResultList(List<ContexSearchResult> ergebnisListe);

    /**
     * The invoker never calls this raw-Vector variant, but implementers must still provide it
     * because it is abstract.
     */
    @Deprecated public void updateErgebnisListe(Vector ergebnis);
    
    /**
     * The result is passed on as is; the invoker itself returns true only when no ContexSearch
     * rule exists.
     */
    public boolean elementClicked(ContexSearchResult csr, MouseEvent event);

    public void showPopup(ContexSearchResult csr, MouseEvent event);
}
