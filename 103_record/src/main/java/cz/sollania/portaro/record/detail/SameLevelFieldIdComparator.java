/*
 * Orders field ids level by level: ids are compared through their parents first, and only equal
 * parents lead to comparing code (by the given comparator) and then repetition. A child sorts
 * after its own parent but before the parent's following siblings.
 */
package cz.sollania.portaro.record.detail;

import java.util.Comparator;

import lombok.NonNull;

public class SameLevelFieldIdComparator implements Comparator<FieldId> {

    private final @NonNull Comparator<FieldId> sameLevelComparator;

    public SameLevelFieldIdComparator(@NonNull Comparator<String> codeComparator) {
        sameLevelComparator = Comparator.comparing(FieldId::getCode, codeComparator)
            .thenComparing(FieldId::getRepetition);
    }

    @Override
    public int compare(FieldId a, FieldId b) {
        if (a.hasParent() && b.hasParent()) {
            int parentLevelComparison = compare(a.existingParent(), b.existingParent());
            if (parentLevelComparison != 0) {
                return parentLevelComparison;
            } else {
                return sameLevelComparator.compare(a, b);
            }
        } else if (a.hasParent()) {
            // Walks a upward until it reaches b's depth. If that ancestor equals b, b is a's own
            // ancestor, and 1 puts the descendant after it.
            int parentComparison = compare(a.existingParent(), b);
            if (parentComparison != 0) {
                return parentComparison;
            } else {
                return 1;
            }
        } else if (b.hasParent()) {
            // Mirror of the branch above: b is walked upward, and an equal ancestor is placed
            // before b.
            int parentComparison = compare(a, b.existingParent());
            if (parentComparison != 0) {
                return parentComparison;
            } else {
                return -1; // zde je to naopak
            }
        } else {
            return sameLevelComparator.compare(a, b);
        }
    }

}
