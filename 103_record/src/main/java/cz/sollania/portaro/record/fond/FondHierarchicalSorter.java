/*
 * Orders fonds breadth-first from the roots, so each emitted fond follows its parent;
 * FondInheritanceLoader uses it for sorted listings.
 */
package cz.sollania.portaro.record.fond;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;

public class FondHierarchicalSorter {

    @NonNull
    public static List<Fond> sortHierarchically(@NonNull List<@NonNull Fond> fonds) {
        Objects.requireNonNull(fonds);

        if (fonds.isEmpty()) {
            // Empty input gives an immutable list; otherwise the returned ArrayList is mutable.
            return List.of();
        }

        // Roots are fonds with no parentId; a fond reached from no root is left out of the result.
        List<Fond> roots = new ArrayList<>();
        Map<Integer, List<Fond>> byParent = new HashMap<>();

        for (Fond fond : fonds) {
            if (fond.getParentId() == null) {
                roots.add(fond);
            } else {
                byParent.computeIfAbsent(fond.getParentId(), parentId -> new ArrayList<>()).add(fond);
            }
        }

        // Sort roots by order
        roots.sort(Comparator.comparing(Fond::getOrder, Comparator.nullsLast(Integer::compareTo)));

        List<Fond> result = new ArrayList<>();
        List<Fond> currentLevel = new ArrayList<>(roots);

        while (!currentLevel.isEmpty()) {
            result.addAll(currentLevel);

            List<Fond> nextLevel = new ArrayList<>();
            // Each level is sorted as a whole, so children of different parents interleave. Roots
            // A(order 2) and B(order 1), with A1(order 1) under A and B1(order 3) under B, give B,
            // A, A1, B1.
            for (Fond parent : currentLevel) {
                List<Fond> children = byParent.getOrDefault(parent.getId(), Collections.emptyList());
                nextLevel.addAll(children);
            }

            // Sort next level by order
            nextLevel.sort(Comparator.comparing(Fond::getOrder, Comparator.nullsLast(Integer::compareTo)));

            currentLevel = nextLevel;
        }

        return result;
    }

}
