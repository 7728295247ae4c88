/*
 * Stand-in for the Contex category trainer's part, which is not available here: it asks the
 * preparation the manager holds for a master's subcat for its categories and their texts, as the
 * trainer would before it learns.
 */
package de.zalronix.contex.stubs.server;

import de.zalronix.contex.interfaces.icat.ICatPreparator;
import de.zalronix.contex.interfaces.icat.TextItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Trainer {

	private final ManagerServer manager;

	public Trainer(ManagerServer manager) {
		this.manager = manager;
	}

	/**
	 * @return each category path of the subcat with the texts the preparation hands for it
	 */
	public Map<String, List<TextItem>> prepare(long master, long subcat) throws Exception {
		String className = manager.getBeanPreparation(master, subcat);
		if (className == null) {
			throw new IllegalStateException("No bean preparation for master " + master + ", subcat " + subcat);
		}
		ICatPreparator preparator = (ICatPreparator) Class.forName(className).newInstance();
		preparator.init(master, subcat);
		Map<String, List<TextItem>> out = new LinkedHashMap<String, List<TextItem>>();
		String[] paths = preparator.getSubprojects(master, subcat);
		if (paths != null) {
			for (String path : paths) {
				out.put(path, preparator.getItems(master, subcat, path));
			}
		}
		return out;
	}
}
