/*
 * Checks the ERMS DAOs against the host's sample rows. The class-wide setup loads the H2 database
 * and writes the properties that SessionFactory reads, and each test then gets a fresh entity
 * manager from SessionFactory. Most tests only read. toDeleteUntilStamped writes through
 * DAOFactory.commit and then verifies with a second entity manager, so the result comes from the
 * table rather than from the first manager's cache. learnSetAndCount switches the JVM-wide
 * use.ptmeright property and sets it back to 0 in finally.
 */
package de.zalronix.contex.erms.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.zalronix.contex.CXProperties;
import de.zalronix.contex.dbo.adminstration.Contex_master;
import de.zalronix.contex.erms.db.dao.AnswerDAO;
import de.zalronix.contex.erms.db.dao.CXSubprojectDAO;
import de.zalronix.contex.erms.db.dao.CaseDAO;
import de.zalronix.contex.erms.db.dao.CustomerDAO;
import de.zalronix.contex.erms.db.dao.ProjectDAO;
import de.zalronix.contex.erms.db.dao.QuestionDAO;
import de.zalronix.contex.erms.db.dao.TxtLinkDAO;
import de.zalronix.contex.erms.db.entities.MXAnswer;
import de.zalronix.contex.erms.db.entities.MXCXSubproject;
import de.zalronix.contex.erms.db.entities.MXCase;
import de.zalronix.contex.erms.db.entities.MXCustomer;
import de.zalronix.contex.erms.db.entities.MXEmail;
import de.zalronix.contex.erms.db.entities.MXQuestion;
import de.zalronix.contex.erms.db.entities.MXTxtLink;
import de.zalronix.dao.CMD;
import de.zalronix.dao.DAOFactory;
import de.zalronix.mediatrix.contex.ContexUtil;
import de.zalronix.mediatrix.data.Project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plug-in's ERMS data access on the host's sample rows (stubs/erms-db/data.sql).
 */
public class ErmsDataAccessTest {

    /**
     * One entity manager per test, opened in open and closed in close, so entities cached in one
     * test never reach the next.
     */
    private EntityManager em;

    @BeforeClass
    public static void database() throws Exception {
        // Returns at once after the first call in this JVM, so the database and the properties
        // file are built only once.
        ErmsTestDatabase.init();
    }

    @Before
    public void open() {
        em = SessionFactory.createEntityManager();
    }

    @After
    public void close() {
        em.close();
    }

    /**
     * assertEquals against this set passes only when the DAO returns a Set with the same members,
     * in any order.
     */
    private static Set<Integer> ids(Integer... ids) {
        return new HashSet<Integer>(Arrays.asList(ids));
    }

    /** mediatrix.properties -> DBInitBuilder -> unit mediatrixcontex, and the rows reach the entities. */
    @Test
    public void sessionFactoryMapsTheHostRows() {
        // The joined string also reads the customer's project, so it proves that both the kunde
        // and the projekt rows are mapped.
        MXCustomer customer = new CustomerDAO(em).findById(1, false);
        assertEquals("Anna Becker Support", customer.getFirstname() + " " + customer.getName() + " " + customer.getProject().getName());

        MXCase mxCase = new CaseDAO(em).findById(1, false);
        assertEquals(2, mxCase.getQuestions().size());
        MXQuestion question = new QuestionDAO(em).findById(1, false);
        MXEmail mail = question.getEmail();
        assertEquals("Rechnung 4711 falsch", mail.getSubject());
        // The mail date comes back in milliseconds exactly as stored, with no conversion.
        assertEquals(1700000000000L, mail.getEmailDate());
        // Both inverse collections are filled from the emailid column of the child tables.
        assertEquals(2, mail.getAttachments().size());
        assertEquals(2, mail.getMetainformations().size());
        assertEquals(2, question.getAnswers().size());
        assertEquals("Billing", question.getSubproject().getName());
    }

    /** Customers and cases marked for indexing (indexed = 0) and deleted cases still in the index. */
    @Test
    public void toIndex() {
        // customers in id order, not deleted, of the project only; maxRows cuts the batch
        assertEquals(Arrays.asList(1, 5), new ArrayList<Integer>(new CustomerDAO(em).getCustomerIdsToIndex(1, 10)));
        // Of the ordered batch [1, 5], maxRows 1 keeps only 1.
        assertEquals(ids(1), new CustomerDAO(em).getCustomerIdsToIndex(1, 1));
        assertEquals(ids(1, 2, 4, 5), new CaseDAO(em).getCasesIdToIndex(1, 100));
        // Project 2 yields only case 6, so the project filter holds for cases as well.
        assertEquals(ids(6), new CaseDAO(em).getCasesIdToIndex(2, 100));
    }

    /** Deleted rows still in the index, and a stamp through DAOFactory.commit takes a row off the list. */
    @Test
    public void toDeleteUntilStamped() {
        assertEquals(ids(3), new CustomerDAO(em).getCustomerIdsToDelete(1, 100));
        assertEquals(ids(3), new CustomerDAO(em).getCustomersToIndex(1, 100));
        assertEquals(ids(4), new QuestionDAO(em).getQuestionIdsToDelete(1, 100));
        assertEquals(ids(4), new AnswerDAO(em).getAnswerIdsToDelete(2, 100));
        assertEquals(ids(2), new AnswerDAO(em).getAnswerIdsToDelete(1, 100));

        // Stamps answer 2 with the current time inside the factory's transaction, which should
        // take it off the delete list checked below.
        new DAOFactory(em).commit(new CMD<Boolean>() {
            @Override
            public Boolean execute(DAOFactory factory) {
                AnswerDAO dao = factory.getDAO(AnswerDAO.class);
                MXAnswer answer = dao.findById(2, false);
                answer.setIndexed(System.currentTimeMillis());
                dao.update(answer);
                return true;
            }
        });
        // A second entity manager reads the database instead of the first one's cache, so the
        // check shows that the commit reached the table.
        EntityManager other = SessionFactory.createEntityManager();
        try {
            // ids() with no arguments is the empty set: answer 2 was the only entry for argument
            // 1.
            assertEquals(ids(), new AnswerDAO(other).getAnswerIdsToDelete(1, 100));
        }
        finally {
            other.close();
        }
    }

    /** The learn set: finished, not deleted questions; use.ptmeright 1 leaves out notptme subprojects. */
    @Test
    public void learnSetAndCount() {
        QuestionDAO dao = new QuestionDAO(em);
        try {
            // Runs the same checks with the property off and on; subproject 11 must give 14
            // questions either way.
            for (String ptmeright : new String[] { "0", "1" }) {
                CXProperties.setProperty("use.ptmeright", ptmeright);
                Set<Integer> billing = dao.loadLearnSetForSubproject(11);
                assertEquals(14, billing.size());
                assertTrue(billing.containsAll(ids(1, 6, 101, 112)));
                // The count query must agree with the size of the loaded set.
                assertEquals(14, dao.loadLearnSetForSubprojectCount(11));
                // subproject 12 is flagged notptme
                int repair = ptmeright.equals("1") ? 0 : 1;
                // Subproject 12 gives 0 questions with use.ptmeright 1 and 1 question with 0.
                assertEquals(repair, dao.loadLearnSetForSubproject(12).size());
                assertEquals(repair, dao.loadLearnSetForSubprojectCount(12));
            }
        }
        finally {
            // Restores 0 even when an assertion fails, because CXProperties is shared by
            // everything else running in the JVM.
            CXProperties.setProperty("use.ptmeright", "0");
        }
    }

    /** A customer's case window: limit counts the rows read, offset skips inside them; deleted cases never show. */
    @Test
    public void caseWindowOfCustomer() {
        CaseDAO dao = new CaseDAO(em);
        assertEquals(Arrays.asList(1, 2, 3), dao.getCaseIdsForCustomer(1, 10, 0));
        // Offset 1 drops case 1 from [1, 2, 3].
        assertEquals(Arrays.asList(2, 3), dao.getCaseIdsForCustomer(1, 10, 1));
        // Limit 2 reads [1, 2], and offset 1 then leaves [2]: the offset applies inside the
        // limited rows.
        assertEquals(Arrays.asList(2), dao.getCaseIdsForCustomer(1, 2, 1));
        assertEquals(Collections.emptyList(), dao.getCaseIdsForCustomer(1, 10, 3));
        // Limit 2 reads two rows and offset 2 skips both, so nothing is left.
        assertEquals(Collections.emptyList(), dao.getCaseIdsForCustomer(1, 2, 2));
        // A negative offset yields an empty list rather than all rows.
        assertEquals(Collections.emptyList(), dao.getCaseIdsForCustomer(1, 10, -1));
    }

    /** A project by name (an unknown name throws), a master's subprojects, a mail's text links. */
    @Test
    public void projectSubprojectsAndTextLinks() {
        assertEquals(2, new ProjectDAO(em).findProjectByName("Sales").getId());
        try {
            // An unknown name must throw NoResultException rather than return null.
            new ProjectDAO(em).findProjectByName("Nobody");
            fail("unknown project found");
        }
        catch (NoResultException expected) {
        }

        List<MXCXSubproject> links = new CXSubprojectDAO(em).getSubprojectsByMasterId(100);
        List<String> names = new ArrayList<String>();
        for (MXCXSubproject link : links) {
            // Each link row carries the subproject id and resolves the subproject entity, so the
            // string checks both.
            names.add(link.getSubprojectId() + " " + link.getSubproject().getName());
        }
        // The expectation is a list, so the links must come back in the order 11, 12, 13.
        assertEquals(Arrays.asList("11 Billing", "12 Hardware/Repair", "13 Spam"), names);
        // An unknown master gives an empty list, not null.
        assertTrue(new CXSubprojectDAO(em).getSubprojectsByMasterId(999).isEmpty());

        // The TreeSet drops ids repeated across several links, and Set equality with ids(...)
        // ignores order.
        Set<Integer> textObjects = new TreeSet<Integer>();
        for (MXTxtLink link : new TxtLinkDAO(em).getTextObjectsForEmail(1)) {
            textObjects.add(link.getTextObjectId());
        }
        assertEquals(ids(501, 502), textObjects);
    }

    /** ContexUtil: a project and its master share the name; the self-service names carry id and name. */
    @Test
    public void projectAndMasterNames() {
        Project project = new Project(2, "Sales");
        assertEquals("Sales", ContexUtil.getMasterNameForProjekt(project));
        assertEquals("_SELFSERVICE_SEARCH_2_Sales", ContexUtil.getSearchNameForProjekt(project));
        Contex_master master = new Contex_master();
        master.setName(ContexUtil.getMasterNameForProjekt(project));
        // Resolves through the entity manager from the master's name alone, so a master named
        // Sales gives project 2.
        assertEquals(2, ContexUtil.getProjectFromMaster(em, master).getId());
        // Takes no entity manager and still returns id 2.
        assertEquals(2, ContexUtil.getProjektFromMaster(master));
    }
}
