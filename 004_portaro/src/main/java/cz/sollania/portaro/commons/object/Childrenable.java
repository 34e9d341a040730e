/*
 * Contract for tree nodes that expose their children, with two helpers that flatten a tree into a
 * list in different orders.
 */
package cz.sollania.portaro.commons.object;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Stream;

public interface Childrenable<E extends Childrenable<E>> {

    List<E> children();

    static <E extends Childrenable<E>> List<E> flat(E root) {
        return flat(Set.of(root));
    }

    /**
     * Lists the given roots first, then each root's descendants recursively, e.g. A with children
     * B, C where B has D gives [A, B, C, D].
     */
    static <E extends Childrenable<E>> List<E> flat(Collection<E> roots) {
        return Stream.concat(
                roots.stream(),
                roots.stream().flatMap(root -> flat(root.children()).stream())
        ).toList();
    }

    /**
     * Depth-first with a stack: children are pushed in order and popped in reverse, so A with
     * children B, C yields A, C, B.
     */
    static <E extends Childrenable<E>> List<E> treeToList(E root) {
        var stack = new Stack<E>();
        var list = new LinkedList<E>();

        stack.push(root);

        while (!stack.empty()) {
            var node = stack.pop();
            list.add(node);
            node.children().forEach(stack::push);
        }

        return list;
    }

}
