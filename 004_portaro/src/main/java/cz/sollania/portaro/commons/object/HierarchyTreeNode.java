/*
 * A labeled tree entry that reports its depth level and whether it is current.
 */
package cz.sollania.portaro.commons.object;

public interface HierarchyTreeNode<ID> extends LabeledIdentified<ID> {

	Integer getLevel();

	boolean isCurrent();

}
