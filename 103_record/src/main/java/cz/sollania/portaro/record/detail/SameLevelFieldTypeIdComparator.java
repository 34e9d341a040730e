/*
 * Orders field type ids level by level by code only: parents are compared first, and codes via the
 * given comparator only decide when the parents are equal. A child type sorts after its own parent
 * type but before that parent's following sibling types.
 */
package cz.sollania.portaro.record.detail;

import java.util.Comparator;

import lombok.NonNull;

public class SameLevelFieldTypeIdComparator implements Comparator<FieldTypeId> {

    private final @NonNull Comparator<FieldTypeId> sameLevelComparator;

    public SameLevelFieldTypeIdComparator(@NonNull Comparator<String> codeComparator) {
        sameLevelComparator = Comparator.comparing(FieldTypeId::getCode, codeComparator);
    }

    @Override
    public int compare(FieldTypeId a, FieldTypeId b) {
        if (a.hasParent() && b.hasParent()) {
            int parentLevelComparison = compare(a.existingParent(), b.existingParent());
            if (parentLevelComparison != 0) {
                return parentLevelComparison;
            } else {
                return sameLevelComparator.compare(a, b);
            }
        } else if (a.hasParent()) {
            // Recurses up a's ancestry until its depth matches b. A result of 0 means b is a's
            // ancestor, so a goes after it.
            int parentComparison = compare(a.existingParent(), b);
            if (parentComparison != 0) {
                return parentComparison;
            } else {
                return 1;
            }
        } else if (b.hasParent()) {
            // Same walk on b's side; an equal ancestor sorts a before b.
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
