/*
 * A single background thread that marks customer or case rows for re-indexing. Callers enqueue
 * UpdateIndexEntry objects through the shared instance, and the thread sets indexed = 0 on the row
 * with the entry's id in the table named by its IndexTable. The thread starts when the class is
 * initialised and loops forever. Each round it takes one entry, borrows a pooled connection,
 * drains everything else already queued, then returns the connection to the pool. Any Throwable is
 * logged and the loop continues.
 */
package de.zalronix.mediatrix.contex;

import de.zalronix.base.dbpooling.DBConnectionPoolFactory;
import de.zalronix.mediatrix.modules.tools.logger.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.dbutils.DbUtils;

public class UpdateIndexExecutor extends Thread {
  /**
   * Unbounded, so add never blocks or fails for lack of space; equal entries are not merged, and
   * each one is executed.
   */
  private final BlockingQueue<UpdateIndexEntry> queue = new LinkedBlockingQueue<>();
  /**
   * Used only by the worker thread; after a batch finishes normally it is null until the next
   * batch begins.
   */
  private Connection con;
  private static final UpdateIndexExecutor instance = new UpdateIndexExecutor();
  static {
    // The static initialiser starts the thread on first use of the class, so getInstance never
    // hands out a worker that is not yet running.
    instance.start();
  }

  
  public enum IndexTable {
    /**
     * These table names are concatenated into the UPDATE statement text in execute.
     */
    CUSTOMER( "kunde" ),
    CASE( "vorgang" );
    
    private final String tableName;
    
    private IndexTable( String tableName ) {
      this.tableName = tableName;
    }
    
    public String getTableName() {
      return tableName;
    }
  }
  
  private UpdateIndexExecutor() {
    
  }

  public synchronized static UpdateIndexExecutor getInstance() {
    return instance;
  }

  /**
   * Add Index update entry that gets added to a thread safe queue
   *
   * @param indexEntry The entry to update
   */
  public void add(final UpdateIndexEntry indexEntry) {
    queue.add(indexEntry);
  }

  /**
   * Index Entry
   */
  public static class UpdateIndexEntry  {
    private final IndexTable tableToUpdate;
    private final int idToUpdate;

    /**
     * Private, so entries can only be created through with().
     */
    private UpdateIndexEntry(IndexTable tableToUpdate, int idToUpdate) {
      this.tableToUpdate = tableToUpdate;
      this.idToUpdate = idToUpdate;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + idToUpdate;
      result = prime * result + ((tableToUpdate == null) ? 0 : tableToUpdate.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      // An exact class match is required, and the enum tables are compared by identity.
      if (getClass() != obj.getClass())
        return false;
      UpdateIndexEntry other = (UpdateIndexEntry) obj;
      if (idToUpdate != other.idToUpdate)
        return false;
      if (tableToUpdate != other.tableToUpdate)
        return false;
      return true;
    }
    
    public static UpdateIndexEntry with( IndexTable tableToUpdate, int idToUpdate ) {
      return new UpdateIndexEntry(tableToUpdate, idToUpdate);
    }
  }


  public void run() {
    while (true) {
      try {
        // take blocks until an entry arrives, so an idle worker holds no connection.
        UpdateIndexEntry element = queue.take();

        // Connection holen (der Index exectuor sollte nur diese eine Connection besitzen)
        establishDatabaseConnectionIfNotYetDone();

        // Wir holen die Elemente einfach solange aus der Queue, bis
        // keine weiteren Elemente mehr da sind
        do {
          execute(element);

          // poll returns null immediately once the queue is empty, which ends the batch.
          element = queue.poll();
        } while (element != null);

        if (con != null) {
          // Connection nach dem Abarbeiten der Queue wieder freigeben
          DBConnectionPoolFactory.getPool().releaseCon(con);
        }
        con = null;
      } catch (Throwable t) {
        Log.exceptionThrowable(t);
      }
    }
  }


  /**
   * Stellt eine Datenbankverbindung her, wenn das noch nicht erledigt wurde.
   *
   * @throws SQLException
   */
  private void establishDatabaseConnectionIfNotYetDone() throws SQLException {
    // Borrows a connection only when none is held; a connection still set after an exception
    // escaped a batch is reused.
    if (con == null) {
      con = DBConnectionPoolFactory.getPool().getCon();
      // With autocommit on, each UPDATE commits by itself, so no explicit commit is needed.
      con.setAutoCommit(true);
    }
  }

  @SuppressWarnings("resource")
  private boolean execute(final UpdateIndexEntry entry) {
    PreparedStatement ps = null;
    try {
      // For example, CUSTOMER with id 42 runs UPDATE kunde SET indexed = 0 WHERE id = ? with 42
      // bound. A failure is logged and the entry is dropped, because run does not use the result.
      ps = con.prepareStatement("UPDATE " + entry.tableToUpdate.getTableName() + " SET indexed = 0 WHERE id = ?");
      ps.setInt(1, entry.idToUpdate);

      ps.executeUpdate();
    } catch (final SQLException e) {
      Log.exception(e);
      return false;
    } finally {
      DbUtils.closeQuietly(ps);
    }

    return true;
  }
}
