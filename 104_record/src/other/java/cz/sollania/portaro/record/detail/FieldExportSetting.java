/*
 * Says where a field's value is exported: either to a target field type id, or nowhere, which is
 * stored as a null target. The factories cover a plain target, a single subfield target, and a
 * group of subfields under one parent. The group is collapsed into one subfield id under that
 * parent, and its code joins the member codes.
 */
package cz.sollania.portaro.record.detail;

import java.util.Collection;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

import static lombok.AccessLevel.PRIVATE;

@RequiredArgsConstructor(access = PRIVATE)
public class FieldExportSetting {

    @Nullable // Null for Disabled
    private final FieldTypeId targetFieldTypeId;

    /**
     * Static factory for to-field export
     */
    public static FieldExportSetting toField(FieldTypeId targetExportField) {
        return new FieldExportSetting(targetExportField);
    }

    /**
     * Static factory for subfield to-subfield-export
     */
    public static FieldExportSetting toSubfield(FieldTypeId targetExportSubfield) {
        // A target at any level other than 3 fails with IllegalArgumentException.
        Assert.isTrue(
            targetExportSubfield.getLevel() == 3,
            "targetExportSubfield %s must be subfield type, but level is %d".formatted(targetExportSubfield, targetExportSubfield.getLevel())
        );
        return new FieldExportSetting(targetExportSubfield);
    }

    /**
     * Static factory for multiple-subfield-to-subfield-export
     */
    public static FieldExportSetting toSubfields(@NonNull Collection<SubfieldTypeId> targetExportSubfieldIds) {
        // An empty collection gives a disabled setting instead of failing, so the orElseThrow
        // below is never reached with empty input.
        if (targetExportSubfieldIds.isEmpty()) {
            return disabled();
        }

        // All targets must share one parent: two subfields of the same parent reduce to that
        // parent, while subfields of different parents throw IllegalStateException.
        final FieldTypeId topfieldTypeId = targetExportSubfieldIds.stream()
            .map(FieldTypeId::getParent)
            .reduce((parentType1, parentType2) -> {
                if (parentType1.equals(parentType2)) {
                    return parentType1;
                }
                throw new IllegalStateException("Cannot composite field export settings of differrent subfield parents (%s and %s)".formatted(parentType1, parentType2));
            })
            .orElseThrow(() -> new IllegalStateException("%s must not be empty".formatted(targetExportSubfieldIds)))
        ;

        // The reduction starts from an empty string, so every code gets a leading plus: codes a
        // and b give "+a+b", in the collection's iteration order.
        final String codes = targetExportSubfieldIds.stream()
            .map(FieldTypeId::getCode)
            .reduce("", (s, s2) -> s + "+" + s2)
        ;

        var group = TopfieldTypeId.subfield(topfieldTypeId, codes);

        return new FieldExportSetting(group);
    }

    public static FieldExportSetting disabled() {
        return new FieldExportSetting(null);
    }

    public boolean isEnabled() {
        return targetFieldTypeId != null;
    }

    @Nullable
    public FieldTypeId getTargetFieldTypeId() {
        return targetFieldTypeId;
    }

    @Override
    public String toString() {
        return isEnabled()
            ? "exporting to " + targetFieldTypeId
            : "not-exporting"
        ;
    }

}
