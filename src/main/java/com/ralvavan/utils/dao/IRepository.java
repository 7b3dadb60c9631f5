package com.ralvavan.utils.dao;

import java.util.List;

/**
 * A store of objects of one kind.
 */
public interface IRepository<A> {

    /**
     * @return the objects matching the criteria.
     */
    List<A> find(ObjectCriteria objectCriteria);

    List<A> getAll();

    /**
     * Adds the object or replaces the one with the same key.
     *
     * @return whether it was saved.
     */
    boolean save(A objectToSave);

    /**
     * @return whether the object was there and has been removed.
     */
    boolean delete(A objectToDelete);

    /**
     * @return the object with that id, or null.
     */
    A findOneById(String id);

    /**
     * @return a new empty object.
     */
    A create();
}
