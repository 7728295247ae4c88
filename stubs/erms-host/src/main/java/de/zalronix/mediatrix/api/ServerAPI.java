/*
 * Stand-in for the ERMS host's server API, which is not available here: it reads projects,
 * subprojects, cases and text objects from the ERMS database through the connection it is handed
 * (tables projekt, teilprojekt, vorgang, textbaustein) and keeps a project's Contex subcats in
 * table contexsubcat. Its Contex API hands out the query server of the IDig index stand-in. The
 * host's flags on its project reads choose among its caches; the stand-in has none and always
 * reads the database.
 */
package de.zalronix.mediatrix.api;

import de.zalronix.contex.dbo.adminstration.Contex_subcat;
import de.zalronix.contex.stubs.server.IDigIndex;
import de.zalronix.mediatrix.api.interfaces.IErpsData;
import de.zalronix.mediatrix.api.interfaces.textobjects.ITextObject;
import de.zalronix.mediatrix.data.Case;
import de.zalronix.mediatrix.data.Project;
import de.zalronix.mediatrix.data.ProjectInfo;
import de.zalronix.mediatrix.data.Subproject;
import de.zalronix.mediatrix.data.TextObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ServerAPI {

	private interface Row<T> {
		T read(ResultSet rs) throws SQLException;
	}

	private static <T> List<T> query(Connection con, String sql, Row<T> row, Object... params) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			List<T> out = new ArrayList<T>();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					out.add(row.read(rs));
				}
			}
			return out;
		}
	}

	private static <T> T first(List<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	public class ProjectAPI {

		private Project project(Connection con, ResultSet rs) throws SQLException {
			Project p = new Project(rs.getInt("id"), rs.getString("name"));
			p.setContexSubcats(query(con, "SELECT subcatid, name FROM contexsubcat WHERE projektid = ? ORDER BY subcatid", r -> {
				Contex_subcat s = new Contex_subcat();
				s.setId(r.getLong(1));
				s.setName(r.getString(2));
				return s;
			}, p.getId()));
			return p;
		}

		public List<Project> loadProjects(Connection con, boolean cached) throws SQLException {
			return query(con, "SELECT id, name FROM projekt ORDER BY id", rs -> project(con, rs));
		}

		/**
		 * @return the project, null if there is none with the id
		 */
		public IErpsData load(Connection con, int id) throws SQLException {
			return first(query(con, "SELECT id, name FROM projekt WHERE id = ?", rs -> project(con, rs), id));
		}

		public IErpsData load(Connection con, int id, boolean cached) throws SQLException {
			return load(con, id);
		}

		public List<ProjectInfo> loadProjectInfos(Connection con, boolean cached) throws SQLException {
			return query(con, "SELECT id, name FROM projekt ORDER BY id", rs -> new ProjectInfo(rs.getInt(1), rs.getString(2)));
		}
	}

	public class SubprojectAPI {

		public Subproject load(Connection con, int id) throws SQLException {
			return first(query(con, "SELECT id, projektid FROM teilprojekt WHERE id = ?", rs -> new Subproject(rs.getInt(1), rs.getInt(2)), id));
		}
	}

	public class CaseAPI {

		public Case load(Connection con, int id) throws SQLException {
			return first(query(con, "SELECT id, kundenid FROM vorgang WHERE id = ?", rs -> new Case(rs.getInt(1), rs.getInt(2)), id));
		}
	}

	public class TextObjectAPI {

		public ITextObject loadWithID(Connection con, int id) throws SQLException {
			return first(query(con, "SELECT id, name, text FROM textbaustein WHERE id = ?", rs -> new TextObject(rs.getInt(1), rs.getString(2), rs.getString(3)), id));
		}
	}

	public class ContexAPI {

		/**
		 * Replaces the Contex subcats kept for the project by the given ones.
		 */
		public void storeMasters(Connection con, List<Contex_subcat> subcats, int projectId) throws SQLException {
			try (PreparedStatement delete = con.prepareStatement("DELETE FROM contexsubcat WHERE projektid = ?");
					PreparedStatement insert = con.prepareStatement("INSERT INTO contexsubcat (projektid, subcatid, name) VALUES (?, ?, ?)")) {
				delete.setInt(1, projectId);
				delete.executeUpdate();
				for (Contex_subcat s : subcats) {
					insert.setInt(1, projectId);
					insert.setLong(2, s.getId());
					insert.setString(3, s.getName());
					insert.executeUpdate();
				}
			}
		}

		/**
		 * @return the query server of the project's index (this JVM runs one index for all)
		 */
		public IDigIndex getIdigQueryServer(String projectName) {
			return IDigIndex.getInstance();
		}
	}

	public ProjectAPI getProjectAPI() {
		return new ProjectAPI();
	}

	public SubprojectAPI getSubprojectAPI() {
		return new SubprojectAPI();
	}

	public CaseAPI getCaseAPI() {
		return new CaseAPI();
	}

	public TextObjectAPI getTextObjectAPI() {
		return new TextObjectAPI();
	}

	public ContexAPI getContexAPI() {
		return new ContexAPI();
	}
}
