/*
 * Collects tree nodes in one flat list in insertion order. No parent or child links are stored, so
 * any structure comes from the nodes themselves.
 */
package cz.sollania.portaro.commons.object;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@NoArgsConstructor
public class HierarchyTree<ID, NODE extends HierarchyTreeNode<ID>> {

	@Getter
	@NonNull
	List<NODE> nodes = new ArrayList<>();

	public void addNode(NODE node) {
		nodes.add(node);
	}

}
