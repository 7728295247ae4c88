/*
 * Connects projects, customers, cases and questions to a Contex search server, and suggests text
 * objects for an email from similarity search hits. register runs once per loaded class and,
 * outside cloud mode, sets up the Contex master of each loaded project. After that, store and
 * delete react to each saved or removed object according to its type. setupContex finds or creates
 * a project's master, renames it when the derived master name differs, and stores the project's
 * subcats. The server client lives in a static field shared by all instances; getManager builds it
 * lazily and throws when no client could be created.
 */
package de.zalronix.mediatrix.contex.extension;

import de.zalronix.base.BaseServlet;
import de.zalronix.base.Global;
import de.zalronix.base.UnitDirectory;
import de.zalronix.base.dbpooling.DBConnectionPoolFactory;
import de.zalronix.check.RepeatableInfos;
import de.zalronix.contex.data.idig.DocumentMatch;
import de.zalronix.contex.dba.TransactionException;
import de.zalronix.contex.dbo.adminstration.Contex_master;
import de.zalronix.contex.dbo.adminstration.Contex_subcat;
import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.contex.exid.MeCoExId;
import de.zalronix.contex.interfaces.management.IManagedServer;
import de.zalronix.contex.security.util.ContexSecurityTool;
import de.zalronix.contex.service.managed.ManagedServerClient;
import de.zalronix.mediatrix.api.API;
import de.zalronix.mediatrix.api.interfaces.IConnectionPool;
import de.zalronix.mediatrix.api.interfaces.IErpsData;
import de.zalronix.mediatrix.api.interfaces.textobjects.ITextObject;
import de.zalronix.mediatrix.contex.ContexUtil;
import de.zalronix.mediatrix.contex.UpdateIndexExecutor;
import de.zalronix.mediatrix.contex.idig.ErpsDocModifier;
import de.zalronix.mediatrix.contex.idig.ErpsIndexer;
import de.zalronix.mediatrix.contex.rule.ContexSearch;
import de.zalronix.mediatrix.data.Case;
import de.zalronix.mediatrix.data.ContexMaster;
import de.zalronix.mediatrix.data.Customer;
import de.zalronix.mediatrix.data.Project;
import de.zalronix.mediatrix.data.ProjectInfo;
import de.zalronix.mediatrix.data.Question;
import de.zalronix.mediatrix.data.Subproject;
import de.zalronix.mediatrix.modules.businessrules.DefaultMediatrixExtension;
import de.zalronix.mediatrix.modules.businessrules.MXExtension;
import de.zalronix.mediatrix.modules.ptme.mediatrix.ITextObjectEngine;
import de.zalronix.mediatrix.modules.tools.logger.Log;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;

@MXExtension(prefix = "ctx_")
// Funktionen: findTextbausteinForEmail
//           : void register(Connection con)
//           : IErpsData load(Connection con, IErpsData data);
//           : void store(Connection con, IErpsData data, int storedBy);
//           : void delete(Connection con, IErpsData data, int storedBy, int service);
public class ContexExtension extends DefaultMediatrixExtension implements ITextObjectEngine
{
    /**
     * Name of the IDig namespace created for each new master; createContexMaster creates it, then
     * looks it up by this name to get the id used for the crawler setup.
     */
    private static final String CONTEXSEARCH_NAMESPACE = "contexsearch";
    /**
     * Class name given, as a string, to setBeanPreparationFor for the MX-ICat subcat of a newly
     * created master.
     */
    private static final String PTME_BEAN_PREPARATION = "de.zalronix.mediatrix.contex.icat.PTMEPreparation";
    /**
     * Subcat id passed to removeICatSubcat when a project is deleted.
     */
    private static final long SUBCAT = 1;

    /**
     * The Contex Manager Server
     */
    private static IManagedServer manager;

    /**
     * Static, so register does its work once per loaded class, not once per instance; it is set
     * before the work, so a failure inside register is not retried.
     */
    private static boolean registered = false;

    /**
     * Points Contex at a configured config path and, outside cloud mode, runs setupContex for
     * every project loaded with the false flag. Exceptions are printed and swallowed, so
     * registration never fails its caller.
     */
    public void register(Connection con)
    {
        if (registered)
            return;
        registered = true;
        try
        {
            // With the empty default, the system property is left untouched when
            // contex.propertypath is not configured.
            String property = Global.getProperty("contex.propertypath", "");
            if (property.length() > 0)
                System.setProperty("de.zalronix.contex.config", property);
        }
        catch (Exception e)
        {
            System.err.println("Could not Log into Database.\nPlease check configuration-files.");
            e.printStackTrace();
        }

        // In cloud mode no per-project setup happens here; projects are only handled when they are
        // stored.
        if (!BaseServlet.CLOUD_MODE)
        {
            try
            {
                List<Project> projektList = API.getServerAPI().getProjectAPI().loadProjects(con, false);
                for (Project projekt : projektList)
                {
                    // The catch sits outside the loop, so one failing project stops setup for all
                    // projects after it.
                    setupContex(con, projekt);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only projects go through the default loading; any other object is returned unchanged.
     */
    public IErpsData load(Connection con, IErpsData data)
    {
        if (data instanceof Project)
        {
            return super.load(con, data);
        }
        return data;
    }

    /**
     * Dispatches on the concrete type: a project resyncs its Contex master, while customers, cases
     * and questions only queue their customer and case for reindexing. A question is resolved to
     * its case first, so saving a question marks both that customer and that case as stale. Other
     * types are ignored, and every exception is printed and swallowed.
     */
    public void store(Connection con, IErpsData data, int storedBy)
    {
        try
        {
            if (data instanceof Project)
            {
                try
                {

                    // The inner catch keeps a Contex failure from reaching the outer handler; both
                    // only print the exception.
                    setupContex(con, (Project) data);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (data instanceof Customer)
            {
                updateIndexedKunde(con, ((Customer) data).getId());
            }
            else if (data instanceof Case)
            {
                updateIndexedKunde(con, ((Case) data).getCustomerId());
                updateIndexedVorgang(con, ((Case) data).getId());
            }
            else if (data instanceof Question)
            {
                // If the case cannot be loaded and null comes back, nothing is queued.
                Case caseObj = API.getServerAPI().getCaseAPI().load(con, ((Question) data).getCaseId());
                if (caseObj != null)
                {
                    updateIndexedKunde(con, caseObj.getCustomerId());
                    updateIndexedVorgang(con, caseObj.getId());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deleting a project removes subcat SUBCAT from its master outside cloud mode; deleting
     * anything else goes through store, so the customer and case of a deleted case or question are
     * still queued for reindexing.
     */
    public void delete(Connection con, IErpsData data, int storedBy, int service)
    {
        if (data instanceof Project)
        {
            if (!BaseServlet.CLOUD_MODE)
            {

                try
                {
                    // The master id is looked up by the name derived from the project; getManager
                    // throws when no client can be built, and the catch prints that.
                    getManager().removeICatSubcat(getManager().getIdForMasterName(ContexUtil.getMasterNameForProjekt((Project) data)), SUBCAT);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
            store(con, data, storedBy);
    }

    /**
     * Only queues a CUSTOMER entry for the id on the UpdateIndexExecutor singleton; the reindexing
     * itself is done there.
     */
    private void updateIndexedKunde(Connection con, int id) throws SQLException
    {
        Log.debug("CX:> Customer " + id + " is no longer up to date");
        UpdateIndexExecutor.getInstance().add(UpdateIndexExecutor.UpdateIndexEntry
                .with(UpdateIndexExecutor.IndexTable.CUSTOMER, id));
    }

    /**
     * Same as updateIndexedKunde, but queues a CASE entry.
     */
    private void updateIndexedVorgang(Connection con, int id) throws SQLException
    {
        Log.debug("CX:> Case " + id + " is no longer up to date");
        UpdateIndexExecutor.getInstance().add(UpdateIndexExecutor.UpdateIndexEntry
                .with(UpdateIndexExecutor.IndexTable.CASE, id));
    }

    /**
     * Runs as the system user, and the finally clears that authentication on every exit, including
     * the early returns. The master is searched under the project's stored name; if none is found,
     * one is created and searched again under the new name; a found master whose name differs from
     * the derived master name is renamed; finally the project's subcats are stored.
     */
    protected void setupContex(Connection con, Project data) throws SQLException, RemoteException
    {
        ContexSecurityTool.authenticateAsSystemUser();
        try
        {
            // OK, a projekt was updated or replaced. Let's now check, if the
            // master has now the same name as the projekt (or is new).
            Log.message("##> Projekt " + data.getName() + " wird gespeichert!");

            ContexMaster cm = null;
            try
            {
                // Id 0 means the project has not been stored yet, so there is no old name to look
                // up; cm stays null and a master is created.
                if (data.getId() != 0)
                {
                    // Loads the stored version, so a rename is noticed: the master is found under
                    // the old project name, not the one being saved.
                    Project oldProject = (Project) API.getServerAPI().getProjectAPI().load(con, data.getId());
                    cm = searchContexMasterForProject(oldProject.getName());
                }
            }
            catch (RemoteException e)
            {
                Log.logwarn("Contex:> Derzeit keine Verbindung zum Contex-Server");
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return;
            }

            if (cm == null)
            // no master, create one
            {
                // In cloud mode createContexMaster does nothing, so the search below only finds a
                // master that already exists under the new name.
                createContexMaster(con, data);
                try
                {
                    cm = searchContexMasterForProject(data.getName());
                }
                catch (Exception e)
                {
                    Log.exception(e);
                    cm = null;                   
                }

                if (cm == null)
                {
                    Log.message("##> Master " + ContexUtil.getMasterNameForProjekt(data) + " konnte nicht angelegt werden");
                }
            }
            // Example: a project renamed from A to B; cm was found under A, its name differs from
            // the master name derived for B, so the master is renamed to that name.
            if (cm != null && ! cm.getName().equals(ContexUtil.getMasterNameForProjekt(data)))
            {
                if (!BaseServlet.CLOUD_MODE)
                {

                    try
                    {
                        Log.message("##> Projekt " + data.getName() + " wurde umbenannt.");
                        // The id is resolved again by name through the manager, not taken from cm.
                        getManager().renameMaster(getManager().getIdForMasterName(cm.getName()), ContexUtil.getMasterNameForProjekt(data));
                    }
                    catch (TransactionException e)
                    {
                        Log.exception(e);
                    }
                }
            }
            if (cm != null)
            {
                // A null subcat list is replaced by an empty one and written back to the project,
                // so storeMasters gets a non-null list.
                List<Contex_subcat> contexSubcat = data.getContexSubcats();
                if (contexSubcat == null)
                {
                    contexSubcat = new ArrayList<Contex_subcat>();
                    data.setContexSubcats(contexSubcat);
                }
                // Reached only when a master was found or created; otherwise the project's subcats
                // are not stored.
                API.getServerAPI().getContexAPI().storeMasters(con, data.getContexSubcats(), data.getId());
            }
        }
        finally
        {
            ContexSecurityTool.clearAuthentication();
        }
    }

    /**
     * Scans the full master list from a new ManagedServerClient, not the cached manager, and
     * returns the first exact, case-sensitive name match, copied into a ContexMaster with only id
     * and name; null when nothing matches.
     */
    private ContexMaster searchContexMasterForProject(String projectName) throws Exception
    {
        List<Contex_master> masters = new ManagedServerClient().getMasterList();
        for (Contex_master cm : masters)
        {
            if (cm.getName().equals(projectName))
            {
                ContexMaster ccm = new ContexMaster();
                ccm.setId(cm.getId());
                ccm.setName(cm.getName());
                return ccm;
            }
        }
        return null;
    }

    /**
     * Outside cloud mode, creates the master and prepares it for indexing only if createMaster
     * reports success. Setup covers the namespace, the MX-ICat subcat with its bean preparation, a
     * single bean crawl using ErpsIndexer and ErpsDocModifier, and a crawler start one hour ahead.
     * If createMaster returns false, none of this runs.
     */
    private void createContexMaster(Connection con, Project data) throws RemoteException
    {
        if (!BaseServlet.CLOUD_MODE)
        {

            try
            {
                // as there is no master create one
                Log.message("The project " + data.getName() + " has no master. A new one will be created");
                String name = ContexUtil.getMasterNameForProjekt(data);
                // getManager never returns null; a missing server surfaces as
                // TransactionException, which is caught below.
                if (getManager() != null)
                {
                    if (getManager().createMaster(name))
                    {
                        long master = getManager().getIdForMasterName(name);
                        getManager().createIDigNamespace(master, CONTEXSEARCH_NAMESPACE);
                        long idForIDigNamespace = getManager().getIdForIDigNamespaceName(master, CONTEXSEARCH_NAMESPACE);
                        long subcatIdForBean = getSubcatForBean(master);
                        // 0 means getSubcatForBean could not find or create the subcat; bean
                        // preparation is then skipped, but the crawl is still set up.
                        if (subcatIdForBean != 0)
                        {
                            getManager().setBeanPreparationFor(master, subcatIdForBean, PTME_BEAN_PREPARATION);
                        }
                        // Existing crawls in the namespace are cleared first, so exactly one
                        // ErpsIndexer crawl is left afterwards.
                        getManager().deleteAllBeanCrawls(master, idForIDigNamespace);
                        getManager().createBeanCrawl(master, idForIDigNamespace, ErpsIndexer.class.getName());
                        getManager().changeDocumentModifierForCrawler(master, idForIDigNamespace, ErpsDocModifier.class.getName());
                        // 1000 * 60 * 60 = 3,600,000 ms, so the crawler starts one hour from now.
                        getManager().startIDigCrawlerAt(master, idForIDigNamespace, System.currentTimeMillis() + (1000 * 60 * 60));
                    }

                }
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (TransactionException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the id of the subcat named MX-ICat, creating it when absent and reading it back to
     * learn its id. Returns 0 when creation is refused or a TransactionException occurs.
     */
    private long getSubcatForBean(long master)
    {
        try
        {
            String name = "MX-ICat";
            Contex_subcat subcat = getSubcatWithName(master, name);
            if (subcat == null)
            {
                if (getManager().createSubcat(master, name))
                    return getSubcatWithName(master, name).getId();
                else
                    return 0;
            }
            else
                return subcat.getId();
        }
        catch (TransactionException e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the first subcat of the master whose name matches exactly, or null.
     */
    private Contex_subcat getSubcatWithName(long master, String name) throws TransactionException
    {
        List<Contex_subcat> list = getManager().getSubcatList(master);
        for (Contex_subcat contex_subcat : list)
        {
            if (contex_subcat.getName().equals(name))
                return contex_subcat;
        }
        return null;
    }

    /**
     * One candidate text with a rank. equals and hashCode use only textid and the owning
     * extension, so suggestions.contains skips a text id already collected; compareTo orders by
     * value, highest first.
     */
    protected class TextSuggestion implements Comparable<TextSuggestion>
    {
        Integer textid = 0;

        Integer value = 0;

        public int compareTo(TextSuggestion o)
        {
            // The comparison is reversed (o against this), so higher values sort first: values 10,
            // 8, 9 sort as 10, 9, 8.
            return o.value.compareTo(value);
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // The enclosing instance is part of the hash, matching equals, which rejects
            // suggestions from different extension instances.
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((textid == null) ? 0 : textid.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof TextSuggestion))
                return false;
            TextSuggestion other = (TextSuggestion) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (textid == null)
            {
                if (other.textid != null)
                    return false;
            }
            else if (!textid.equals(other.textid))
                return false;
            return true;
        }

        private ContexExtension getOuterType()
        {
            return ContexExtension.this;
        }
    }

    /**
     * Input is "subprojectId|email text", split at the first "|". Returns null when
     * contex.textobject.suggest is "0" or unset, when the query returns null, or on any exception
     * before the result list is created. Otherwise returns the loaded text objects, best rank
     * first.
     */
    public List<ITextObject> findTextbausteinForEmail(String daten, Connection con)
    {
        if (Global.getProperty("contex.textobject.suggest", "0").equals("0"))
            return null;
        System.out.println("CX:> ctx_findTextbausteinForEmail");
        List<ITextObject> textobjects = null;
        try
        {
            // Without a "|", index is -1 and substring(0, -1) throws; the catch prints it and null
            // is returned.
            int index = daten.indexOf("|");
            int subprojectid = Integer.parseInt(daten.substring(0, index));
            String text = daten.substring(index + 1);
            Subproject tp = API.getServerAPI().getSubprojectAPI().load(con, subprojectid);
            Project projekt = (Project) API.getServerAPI().getProjectAPI().load(con, tp.getProjectId(), true);
            String masterName = ContexUtil.getMasterNameForProjekt(projekt);
            long master = ContexUtil.getMasterForName(masterName);
            List<DocumentMatch> dm;
            // Asks for at most 50 texts similar to the email text in subcat 0, filtered by the
            // keywords query.
            dm = API.getServerAPI().getContexAPI().getIdigQueryServer(projekt.getName())
                    .querySimilarTexts(master, 0L, text, "keywords:(mediatrixegarf)", 50);
            if (dm == null)
                return textobjects;
            // Rank budget: the first qualifying hit ranks 10, the next 9 and so on; the loop stops
            // after ten qualifying hits.
            int prio = 10;
            DocumentMatch dme;
            System.out.println("CX:> Similar Texts found: " + dm.size());
            List<TextSuggestion> suggestions = new ArrayList<TextSuggestion>();
            for (Iterator<DocumentMatch> it = dm.iterator(); it.hasNext() && prio > 0;)
            {
                dme = it.next();
                System.out.println("URI:   " + dme.getUri());
                // Only hits with this URI form and keywords starting with the marker use up a
                // rank; other hits are skipped for free.
                if (dme.getUri().startsWith("erps://frage/") && dme.getUri().endsWith("/index.txt"))
                {
                    if (dme.getKeywords() != null && dme.getKeywords().startsWith("mediatrixegarf"))
                    {
                        System.out.println("UUID:  " + dme.getUniqueid());
                        System.out.println("Titel: " + dme.getTitle());
                        String token = dme.getKeywords();
                        System.out.println("Token: " + token);
                        // With matches(), the whole keyword string must end in TX[...]. Example:
                        // "mediatrixegarf TX[12/34/]" gives group 3 "12/34/", split into "12" and
                        // "34". A qualifying hit that does not match still lowers prio.
                        Pattern pattern = Pattern.compile("(.*?)(TX\\[)([0-9/]+?)(\\])");
                        Matcher matcher = pattern.matcher(token);
                        if (matcher.matches())
                        {
                            String group = matcher.group(3);
                            String[] tok = group.split("/");
                            Integer textId;
                            for (int i = 0; i < tok.length; i++)
                            {
                                // Skips the empty pieces left between consecutive slashes.
                                if (tok[i] == null || 0 >= tok[i].length())
                                    continue;
                                System.out.println("Token: " + prio + ": " + tok[i]);
                                // The group holds only digits, but a digit run too long for an int
                                // throws NumberFormatException, which ends the method with null.
                                textId = new Integer(tok[i]);
                                TextSuggestion tv = new TextSuggestion();
                                tv.textid = textId;
                                tv.value = new Integer(prio);
                                // Equality is by textid, so a text already found in a
                                // better-ranked hit keeps that better rank.
                                if (!suggestions.contains(tv))
                                    suggestions.add(tv);
                            }
                        }
                        // in jedem Treffer nur der beste Rang der
                        // Zuordnungen..
                        prio--;
                    }
                }
            }
            ITextObject tb;
            textobjects = new ArrayList<ITextObject>();
            // Collections.sort is stable, so text ids with equal rank, from the same hit, keep
            // their order of discovery.
            Collections.sort(suggestions);
            TextSuggestion tv;
            for (Iterator<TextSuggestion> it = suggestions.iterator(); it.hasNext();)
            {
                tv = it.next();
                // Loads one text object per suggestion; contains relies on ITextObject's equals to
                // drop repeats.
                tb = API.getServerAPI().getTextObjectAPI().loadWithID(con, tv.textid);
                if (!textobjects.contains(tb))
                    textobjects.add(tb);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return textobjects;
    }

    /**
     * No repeatable functions; callers get null, not an empty collection.
     */
    public Collection<RepeatableInfos> getRepeatableFunctions()
    {
        return null;
    }

    /**
     * Delegates with the two arguments swapped; mitid is not passed on.
     */
    public List<ITextObject> getTextObjectsForEmail(Connection con, String daten, int mitid) throws SQLException
    {
        return findTextbausteinForEmail(daten, con);
    }

    /**
     * Builds and caches the static client on first use. In cloud mode it first sets the tenant
     * from the unit name and the first project info; with no project infos the client is not
     * created. Failures are logged and lead to TransactionException MECO0002, so callers never get
     * null, and the next call tries again.
     */
    private IManagedServer getManager() throws TransactionException
    {
        if (manager == null)
        {
            try
            {
                if (!BaseServlet.CLOUD_MODE)
                {
                    manager = new ManagedServerClient();
                }
                else
                {
                    String unitName = UnitDirectory.getInstance().getUnitInfo().getCXUnitName();
                    IConnectionPool pool = DBConnectionPoolFactory.getPool();
                    Connection con = pool.getCon();
                    try
                    {
                        List<ProjectInfo> loadProjectInfos = API.getServerAPI().getProjectAPI().loadProjectInfos(con, true);
                        if (CollectionUtils.isNotEmpty(loadProjectInfos))
                        {
                            ProjectInfo projectInfo = loadProjectInfos.get(0);
                            ExecutionContextHolder.get().setTenant(unitName, projectInfo.getName());
                            manager = new ManagedServerClient();
                        }
                    }
                    finally
                    {
                        // Returns the pooled connection in the finally, also when loading the
                        // project infos fails.
                        con.close();
                    }

                }
            }
            catch (Exception e)
            {
                Log.exception(e);
            }
        }
        if (manager == null)
            throw new TransactionException(MeCoExId.MECO0002, "Server is not available!");
        return manager;
    }

    /**
     * Offers ContexSearch as the only business rule class, in a new list on each call.
     */
    public List<Class<?>> getBRules()
    {
        List<Class<?>> ruleClassList = new ArrayList<Class<?>>();
        ruleClassList.add(ContexSearch.class);
        return ruleClassList;
    }

}
