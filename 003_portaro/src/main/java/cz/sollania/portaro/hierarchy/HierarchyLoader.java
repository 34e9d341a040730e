/*
 * Loads the nodes related to a target node within a chosen HierarchyLoadScope.
 */
package cz.sollania.portaro.hierarchy;

import java.util.List;

public interface HierarchyLoader<NODE> {

    List<NODE> getAllByScope(NODE target, HierarchyLoadScope scope);

}
