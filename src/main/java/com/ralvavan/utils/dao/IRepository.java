package com.ralvavan.utils.dao;

import java.util.List;

/**
 * A store of objects of one type.
 *
 * @param <T> the type of the objects
 */
public interface IRepository<T> {

    /**
     * @return the objects that match the criteria
     */
    List<T> find(ObjectCriteria criteria);

    List<T> getAll();

    /**
     * @return the object of that id, or null
     */
    T findOneById(String id);

    /**
     * Stores the object, replacing the stored one of the same key.
     *
     * @return true when it was stored
     */
    boolean save(T object);

    /**
     * @return true when an object was removed
     */
    boolean delete(T object);

    /**
     * @return a new empty object of the repository's type
     */
    T create();
}
