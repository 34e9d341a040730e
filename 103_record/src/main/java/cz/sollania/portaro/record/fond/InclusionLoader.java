/*
 * Declares loading of all nodes, or of a node with related nodes.
 */
package cz.sollania.portaro.record.fond;

import java.util.List;

public interface InclusionLoader<NODE> {

    List<NODE> getAll();

    List<NODE> getThisAndIncludedAndChildren(NODE node);

    List<NODE> getThisAndIncludersAndAncestors(NODE node);

}
