package de.zalronix.dao;

/**
 * Stand-in for the maker's DAO library (not available here): a unit of work that a
 * {@link DAOFactory} runs, getting its DAOs from the factory.
 *
 * @param <T> the result of the command
 */
public interface CMD<T> {

    T execute(DAOFactory factory);
}
