/*
 * Generic contract to fetch all items or one by string id.
 */
package nl.telvevel.ibabsandroid.domain;

import java.util.List;

public interface RepositoryInterface<T> {

    List<T> getAll();

    T getById(String id);
}
