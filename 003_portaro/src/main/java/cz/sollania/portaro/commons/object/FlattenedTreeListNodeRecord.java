/*
 * Describes a list entry for a flattened tree node: its depth and graph elements.
 */
package cz.sollania.portaro.commons.object;

import java.util.List;

public interface FlattenedTreeListNodeRecord {

    Integer depth();

    List<TreeGraphElement> treeGraphElements();

}
