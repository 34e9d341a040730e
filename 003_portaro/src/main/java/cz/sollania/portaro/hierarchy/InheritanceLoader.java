/*
 * Loads all items, all items in hierarchical order, or one item together with its children or
 * ancestors.
 */
package cz.sollania.portaro.hierarchy;

import java.util.List;

public interface InheritanceLoader<TYPE> {

    List<TYPE> getAll();

    List<TYPE> getAllHierarchicallySorted();

    List<TYPE> getThisAndChildren(TYPE account);

    List<TYPE> getThisAndAncestors(TYPE account);
}
