/*
 * Each static method resolves the rule to its instance through RuleInvoker.getInstance and
 * forwards the call only if that instance implements ContexSearch. Otherwise it falls back to
 * null, true or no action, depending on the method. The class keeps no state, so calls need no
 * particular order. Any Throwable from resolving the rule or from the rule's own method reaches
 * the caller unchanged.
 */
package de.zalronix.mediatrix.contex.rule;

import de.zalronix.mediatrix.data.ContexSearchRequest;
import de.zalronix.mediatrix.data.ContexSearchResult;
import de.zalronix.mediatrix.data.Customer;
import de.zalronix.mediatrix.data.rule.Rule;
import de.zalronix.mediatrix.modules.businessrules.tools.RuleInvoker;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Forwards ContexSearch calls to a rule's instance when it implements ContexSearch.
 */
public class ContexRuleInvoker {
    /**
     * Returns null both when the rule is not a ContexSearch and when the rule itself returns null,
     * so callers must handle a missing panel.
     */
    public static JPanel ContexSearch_getCustomPanel(Rule rule, ContexSearchResult cr) throws Throwable {
        Object instance = RuleInvoker.getInstance(rule);

        if (instance instanceof ContexSearch) {
            return ((ContexSearch)instance).getCustomPanel(cr);
        }

        return null;
    }


    /**
     * The rule edits the four given labels in place; if it is not a ContexSearch, they keep
     * whatever the caller already set.
     */
    public static void ContexSearch_customRenderer(Rule rule, ContexSearchResult cr, javax.swing.JLabel title, javax.swing.JLabel from, 
            javax.swing.JLabel to, javax.swing.JLabel summary) throws Throwable {
        Object instance = RuleInvoker.getInstance(rule);

        if (instance instanceof ContexSearch) {
            ((ContexSearch)instance).customRenderer(cr, title, from, to, summary);
        }
    }

    public static JPanel ContexSearch_getLeftResultPanel(Rule rule, Customer c, Object params, ContexSearchResult cr) throws Throwable {
        Object instance = RuleInvoker.getInstance(rule);

        if (instance instanceof ContexSearch) {
            return ((ContexSearch)instance).getLeftResultPanel(c, params, cr);
        }

        return null;
    }

    /**
     * Returns null rather than the unchanged csreq when the rule is not a ContexSearch, so callers
     * cannot assume a usable request comes back.
     */
    public static ContexSearchRequest ContexSearch_modifySearchOptions(Rule rule, ContexSearchRequest csreq, JTabbedPane optionTab) throws Throwable {
        Object instance = RuleInvoker.getInstance(rule);
        if (instance instanceof ContexSearch) {
            return ((ContexSearch)instance).modifySearchOptions(csreq, optionTab);
        }
        return null;
    }

    /**
     * Nothing is returned, so any effect the rule has on the results must happen through the list
     * it receives.
     */
    public static void ContexSearch_updateSearchResultList(Rule rule, List<ContexSearchResult> ergebnisListe) throws Throwable {
        Object instance = RuleInvoker.getInstance(rule);
        if (instance instanceof ContexSearch) {
            ((ContexSearch)instance).updateSearchResultList(ergebnisListe);
        }
    }
    
    public static boolean contexSearch_elementClicked(Rule rule, ContexSearchResult csr, MouseEvent event) throws Throwable {
        Object instance = RuleInvoker.getInstance(rule);
        if (instance instanceof ContexSearch) {
            return ((ContexSearch)instance).elementClicked(csr, event);
        }
        // without a ContexSearch rule the click is treated as handled by default
        return true;
    }

    /**
     * No fallback popup exists here; without a ContexSearch rule nothing is shown.
     */
    public static void contexSearch_showPopup(Rule rule, ContexSearchResult csr, MouseEvent event) throws Throwable {
        Object instance = RuleInvoker.getInstance(rule);
        if (instance instanceof ContexSearch) {
            ((ContexSearch)instance).showPopup(csr, event);
        }
    }
}
