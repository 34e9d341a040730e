package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

/**
 * Filters objects implementing {@link Childrenable}, not providing finding children by parent.
 */
@RequiredArgsConstructor
public class ChildrenableFilter<E extends Childrenable<E>> {

    @NonNull
    private final BiFunction<@NonNull E, @NonNull List<E>, @NonNull E> newItemFactory;

    /**
     * Prunes every subtree which contains no item matching the filter.
     * Root must match the filter and is always kept.
     */
    public E filterChildren(E root, Predicate<E> itemFilter) {
        // Root must match, otherwise filtering its children would have no meaningful result.
        Assert.state(itemFilter.test(root), "Cannot filter children, because root itself is filtered out (root %s)".formatted(root));
        var rootNode = itemToNode(root);

        // Works on a Node copy so pruning never mutates the original items' children lists.
        filterChildren(rootNode, e -> itemFilter.test(e.item));

        // Items are rebuilt bottom-up through newItemFactory with the pruned children.
        return nodeToItem(rootNode, newItemFactory);
    }

    private void filterChildren(Node<E> root, Predicate<Node<E>> nodeFilter) {
        // Keeps a child when it or anything below it matches; survivors are then pruned
        // recursively, so non-matching leaves deeper down are removed.
        root.children().removeIf(e -> !satisfiesInSubtree(e, nodeFilter));
        root.children().forEach(e -> filterChildren(e, nodeFilter));
    }

    /**
     * Prunes every branch which contains no item matching the filter.
     * Whole subtree below a matching item is kept. Root is always kept,
     * eventually with empty list of children when nothing matches.
     */
    public E filterBranches(E root, Predicate<E> itemFilter) {
        var rootNode = itemToNode(root);

        filterRoots(rootNode, e -> itemFilter.test(e.item));

        return nodeToItem(rootNode, newItemFactory);
    }


    private void filterRoots(Node<E> root, Predicate<Node<E>> nodeFilter) {
        if (nodeFilter.test(root)) { // match -> no pruning at all
            return;
        }

        root.children().removeIf(e -> !satisfiesInSubtree(e, nodeFilter)); // remove all children which do not reach a match anywhere deeper in their subtree
        root.children().forEach(e -> filterRoots(e, nodeFilter));
    }

    private boolean satisfiesInSubtree(Node<E> root, Predicate<Node<E>> nodeFilter) {
        if (nodeFilter.test(root)) {
            return true;
        }
        return root.children().stream().anyMatch(e -> satisfiesInSubtree(e, nodeFilter));
    }

    private Node<E> itemToNode(E root) {
        // Recursion follows children without cycle detection, so a cyclic structure would not
        // terminate.
        var childrenNodes = ListUtil.<E, Node<E>>convert(root.children(), this::itemToNode);
        return new Node<>(root, childrenNodes);
    }

    private <I extends Childrenable<I>> I nodeToItem(Node<I> node, BiFunction<@NonNull I, @NonNull List<I>, @NonNull I> newItemFactory) {
        @NonNull I item = node.item;
        List<I> children = ListUtil.convert(node.children, child -> nodeToItem(child, newItemFactory));
        @NonNull I e = newItemFactory.apply(item, children);
        return e;
    }


    /**
     * Node keeping both item and its children, so the children can be pruned during filtering.
     */
    private record Node<E>
    (
            @NonNull E item,
            @NonNull
            List<Node<E>> children
    ) implements Childrenable<Node<E>> {

        @Override
        public boolean equals(Object o) {
            // Equality and hash depend only on the item, ignoring the children.
            return ObjectUtil.equals(this, o, Node.class, Node::item);
        }

        @Override
        public int hashCode() {
            return item.hashCode();
        }

    }

}
