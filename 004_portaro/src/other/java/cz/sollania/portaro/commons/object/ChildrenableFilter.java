/*
 * Prunes a tree of Childrenable items and rebuilds it through a caller-supplied factory. Items are
 * first copied into private Node records, the chosen filter removes children from those nodes'
 * lists, and nodeToItem then rebuilds items bottom-up by giving the factory each original item
 * with its surviving rebuilt children.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

@RequiredArgsConstructor
public class ChildrenableFilter<E extends Childrenable<E>> {

    @NonNull
    private final BiFunction<E, List<E>, E> newItemFactory;

    /**
     * Keeps only nodes which satisfy the filter themselves or have such a node in their subtree.
     */
    public E filterChildren(E root, Predicate<E> itemFilter) {
        // The root must pass the filter itself, else Assert.state throws IllegalStateException,
        // since there would be no item to return.
        Assert.state(itemFilter.test(root),
                "Cannot filter children, because root itself is filtered out (root %s)"
                        .formatted(root));
        var rootNode = itemToNode(root);
        filterChildren(rootNode, node -> itemFilter.test(node.item()));
        return nodeToItem(rootNode, newItemFactory);
    }
    
    /**
     * Removes children with no match anywhere in their subtree, then recurses only into survivors;
     * e.g. root R with children A (fails, its child X matches) and B (no matches) keeps A and X
     * and drops B.
     */
    private void filterChildren(Node<E> root, Predicate<Node<E>> nodeFilter) {
        root.children().removeIf(e -> !satisfiesInSubtree(e, nodeFilter));
        root.children().forEach(e -> filterChildren(e, nodeFilter));
    }

    /**
     * Like {@link #filterChildren}, but a node satisfying the filter keeps its whole subtree.
     */
    public E filterBranches(E root, Predicate<E> itemFilter) {
        // No root check here: the root is always returned, and if nothing in the tree matches it
        // comes back with no children.
        var rootNode = itemToNode(root);
        filterRoots(rootNode, node -> itemFilter.test(node.item()));
        return nodeToItem(rootNode, newItemFactory);
    }

    /**
     * Stops at the first matching node on each path, so that node's whole subtree stays untouched;
     * e.g. if A matches, all of A's descendants survive even when none match.
     */
    private void filterRoots(Node<E> root, Predicate<Node<E>> nodeFilter) {
        if (nodeFilter.test(root)) {
            return;
        }
        root.children().removeIf(e -> !satisfiesInSubtree(e, nodeFilter));
        root.children().forEach(e -> filterRoots(e, nodeFilter));
    }

    /**
     * Checks the node, then its descendants depth-first, stopping at the first match.
     */
    private boolean satisfiesInSubtree(Node<E> root, Predicate<Node<E>> nodeFilter) {
        if (nodeFilter.test(root)) {
            return true;
        }
        return root.children().stream().anyMatch(e -> satisfiesInSubtree(e, nodeFilter));
    }

    private Node<E> itemToNode(E root) {
        var childrenNodes = ListUtil.convert(root.children(), this::itemToNode);
        return new Node<>(root, childrenNodes);
    }

    /**
     * newItemFactory gets the original item and its rebuilt children, and its result is what the
     * parent receives as a child.
     */
    private E nodeToItem(Node<E> node, BiFunction<E, List<E>, E> newItemFactory) {
        var item = node.item();
        var children = ListUtil.convert(node.children(),
                child -> nodeToItem(child, newItemFactory)
        );
        return newItemFactory.apply(item, children);
    }

    private record Node<E>(@NonNull E item, @NonNull List<Node<E>> children) implements Childrenable<Node<E>> {

        /**
         * Equality goes through ObjectUtil.equals keyed by item alone, and hashCode matches it by
         * hashing only the item.
         */
        @Override
        public boolean equals(Object o) {
            return ObjectUtil.equals(this, o, Node.class, Node::item);
        }

        @Override
        public int hashCode() {
            return item.hashCode();
        }
    }

}
