package de.zalronix.contex.interfaces.icat;

import de.zalronix.contex.interfaces.icat.exceptions.TrainerException;

import java.util.List;

/**
 * A bean preparation of the category trainer: it names the categories (paths) of a master's subcat
 * and hands the training texts of each.
 */
public interface ICatPreparator {

	void init(long master, long subcat) throws TrainerException;

	/**
	 * @return the category paths, the root "/" first
	 */
	String[] getSubprojects(long master, long subcat) throws TrainerException;

	/**
	 * path has the form returned by getSubprojects, with the root being "/". The result holds the
	 * training texts of that category.
	 */
	List<TextItem> getItems(long master, long subcat, String path) throws TrainerException;

	boolean cleanMaster(long master, long subcat) throws TrainerException;

	boolean isConfigurable(long master, long subcat);

	void configure(long master, long subcat);
}
