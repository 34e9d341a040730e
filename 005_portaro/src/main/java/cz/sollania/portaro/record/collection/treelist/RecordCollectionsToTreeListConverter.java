/*
 * Lists collections so that each one is followed by its whole subtree and carries its nesting
 * level, with 0 for roots and one more than its parent for each child. Roots, and each set of
 * siblings, are sorted by their order field, so the list reads as an indented tree.
 */
package cz.sollania.portaro.record.collection.treelist;

import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Orders collections as a depth-first walk of their tree, each with its depth. A collection whose
 * parent is not in the list is a root.
 */
public class RecordCollectionsToTreeListConverter implements Converter<List<RecordCollection>, List<RecordCollectionsToTreeListConverter.TreeListItem>> {

    @Override
    public List<TreeListItem> convert(@NonNull List<RecordCollection> collections) {
        // Parent ids are checked against this set to find the roots.
        Set<UUID> ids = collections.stream().map(RecordCollection::getId).collect(Collectors.toSet());
        List<TreeListItem> result = new ArrayList<>();
        collections.stream()
                .filter(collection -> collection.getParentId() == null || !ids.contains(collection.getParentId()))
                .sorted(Comparator.comparingInt(RecordCollection::getOrder))
                .forEach(root -> addWithDescendants(root, 0, collections, result));
        return result;
    }

    /**
     * Adds the collection, then each of its children by order through recursion, so a whole
     * subtree comes before the next sibling; each call scans the full list to find children.
     */
    private void addWithDescendants(RecordCollection collection, int depth, List<RecordCollection> collections, List<TreeListItem> result) {
        result.add(new TreeListItem(collection, depth));
        collections.stream()
                .filter(child -> Objects.equals(child.getParentId(), collection.getId()))
                .sorted(Comparator.comparingInt(RecordCollection::getOrder))
                .forEach(child -> addWithDescendants(child, depth + 1, collections, result));
    }

    public record TreeListItem(@NonNull RecordCollection recordCollection, int depth) {
    }
}
