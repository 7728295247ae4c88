/*
 * Supplies training texts for each subproject of a master without any text filtering.
 * getSubprojects lists every subproject as a path under the root and fills pathToID. getItems maps
 * a path back to its subproject id, samples up to 500 question ids from its learn set and turns
 * each chosen id into a TextItem. Sampling takes every gap-th id and widens the gap as picks
 * accumulate. getSubprojects must run before getItems for paths to resolve.
 */
package de.zalronix.mediatrix.contex.icat;

import de.zalronix.contex.erms.db.SessionFactory;
import de.zalronix.contex.erms.db.dao.CXSubprojectDAO;
import de.zalronix.contex.erms.db.dao.QuestionDAO;
import de.zalronix.contex.erms.db.entities.MXCXSubproject;
import de.zalronix.contex.erms.db.entities.MXQuestion;
import de.zalronix.contex.interfaces.icat.ICatPreparator;
import de.zalronix.contex.interfaces.icat.TextItem;
import de.zalronix.contex.interfaces.icat.exceptions.TrainerException;
import de.zalronix.dao.CMD;
import de.zalronix.dao.DAOFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.persistence.EntityManager;

public class ICatSimplePreparation implements ICatPreparator {

   /**
    * Only getSubprojects writes this map, replacing it on each call; getItems only reads it.
    */
   HashMap<String, Integer> pathToID = new HashMap<String, Integer>();

   public boolean cleanMaster(long master, long subcat) throws TrainerException {
      return true;
   }

   public void configure(long master, long subcat) {
      System.out.println("Jetzt konfigurieren!");

   }

   public List<TextItem> getItems(long masterId, long subcatId, String path) throws TrainerException {
      // The root "/" and any path of one character or less after trimming return an empty list,
      // and no entity manager is opened.
      if (!"/".equals(path) && path.trim().length() > 1) {
         EntityManager entityManager = SessionFactory.createEntityManager();
         try {

            int dummySubprojectId = -12345;
            // A path not listed by the latest getSubprojects call falls back to the fixed id
            // -12345.
            Integer tpid = pathToID.get(path);
            if (tpid != null) {
               dummySubprojectId = tpid.intValue();
            }

            final int subprojectId = dummySubprojectId;
            Set<Integer> set = new DAOFactory(entityManager).execute(new CMD<Set<Integer>>() {

               public Set<Integer> execute(DAOFactory factory) {
                  QuestionDAO dao = factory.getDAO(QuestionDAO.class);
                  Set<Integer> out = dao.loadLearnSetForSubproject(subprojectId);
                  // Sampling runs on the bare id set inside execute, so only the chosen ids are
                  // later loaded as questions.
                  out = selectEmailSet(out.size(), out.iterator());
                  return out;
               }
            });
            List<TextItem> result = new ArrayList<TextItem>();

            for (Integer item : set) {

               // Each chosen id is loaded through a new QuestionDAO on the same entity manager,
               // which stays open until the finally block closes it.
               MXQuestion question = new QuestionDAO(entityManager).findById(item.intValue(), false);
               TextItem ti = new TextItem();
               ti.setSubject(question.getEmail().getSubject());
               ti.setBody(question.getEmail().getBody());
               ti.setTextid(question.getId());
               ti.setType(0);
               result.add(ti);

            }
            System.out.println("Path: " + path + " has " + result.size() + " texts");
            return result;
         } catch (Exception e) {
            e.printStackTrace();
            // Any failure is rethrown as a TrainerException naming the path, and the entity
            // manager is still closed.
            throw new TrainerException("Cannot load the texts of path " + path, e);
         } finally {
            entityManager.close();
         }

      } else {
         return new Vector<TextItem>();
      }

   }

   private Set<Integer> selectEmailSet(long amount, Iterator<Integer> from) {
      int cnt = 0;
      int gap = 1;
      int inc = 1;
      int gapincrease = 2;
      // Sets how many picks pass before the gap grows. For example, 300 ids give 350, which is
      // more picks than there are ids, so the gap stays at 1 and all 300 are taken.
      if (amount < 350) {
         gapincrease = 350;
      } else if (amount < 500) {
         gapincrease = 260;
      } else if (amount < 1000) {
         gapincrease = 110;
      } else if (amount < 2500) {
         gapincrease = 50;
      } else if (amount < 5000) {
         gapincrease = 20;
      } else if (amount < 10000) {
         gapincrease = 10;
      } else if (amount < 20000) {
         gapincrease = 5;
      } else if (amount < 50000) {
         gapincrease = 3;
      } else {
         gapincrease = 1;
      }
      Set<Integer> selected = new HashSet<Integer>();
      // Stops at 500 ids or when the iterator runs out. Because inc++ compares the old value, the
      // gap grows on the gapincrease-th pick. With 3000 ids (gapincrease 20), the first 20 ids are
      // all taken, then every second id for the next 20 picks, then every third.
      while (from.hasNext() && selected.size() < 500) {
         Integer nx = from.next();
         cnt++;
         if (cnt == gap) { // hole jeden gap-ten
            selected.add(nx);
            if (inc++ % gapincrease == 0) {
               // increase gap every gapincrease-th selection
               gap++;
            }
            cnt = 0;
         }
      }
      System.out.println("Selected " + selected.size() + " from " + amount + " with increase " + gapincrease);
      return selected;
   }

   @SuppressWarnings("unchecked")
   public String[] getSubprojects(final long master, long subcat) throws TrainerException {
      try {

         List<MXCXSubproject> list = (List<MXCXSubproject>) new DAOFactory(SessionFactory.createEntityManager())
                  .executeAndClose(new CMD<Object>() {

                     public Object execute(DAOFactory factory) {
                        return factory.getDAO(CXSubprojectDAO.class)
                                 .getSubprojectsByMasterId(master);
                     }
                  });

         // leave one space for "/" (the root)
         String[] cats = new String[list.size() + 1];

         // set root node
         cats[0] = "/";

         // A new map is built on each call. Every subproject is listed, with no minimum question
         // count, and the characters / | ! < > . : in names become underscores.
         pathToID = new HashMap<String, Integer>();
         for (int i = 0; i < list.size(); i++) {
            cats[i + 1] = "/"
                     + list.get(i).getSubproject().getName()
                              .replaceAll("/|\\||!|<|>|\\.|:", "_");
            pathToID.put(cats[i + 1], new Integer(list.get(i).getSubprojectId()));
            System.out.println("Teilprojekt " + list.get(i).getSubprojectId() + " wird fuer Master " + master
                     + " gelernt");
         }

         return cats;

      } catch (Exception e) {

         e.printStackTrace();
         throw new TrainerException("Cannot load the subprojects of master " + master, e);
      }
   }

   public void init(long master, long subcat) throws TrainerException {

   }

   public boolean isConfigurable(long master, long subcat) {
      return true;
   }

}
