/*
 * Describes where one field is exported through a nullable target field type id, where null means
 * export is disabled. Static factories build a setting for a field, for one subfield, or for one
 * combined subfield made from several subfields of one parent, and an empty collection gives the
 * disabled setting. Callers check isEnabled before reading existingTargetFieldTypeId.
 */
package cz.sollania.portaro.record.detail;

import java.util.Collection;
import java.util.Objects;

import lombok.NonNull;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

/**
 * Setting describing target export settings of a single field.
 */
public record FieldExportSetting(@Nullable FieldTypeId targetFieldTypeId) {

    public static FieldExportSetting to(FieldTypeId targetFieldTypeId) {
        return new FieldExportSetting(targetFieldTypeId);
    }

    public static FieldExportSetting toField(FieldTypeId targetExportField) {
        return to(targetExportField);
    }

    public static FieldExportSetting toSubfield(FieldTypeId targetExportSubfield) {
        // Only level-2 type ids pass; any other level makes Spring's Assert throw
        // IllegalArgumentException, and the message includes the actual level.
        Assert.isTrue(targetExportSubfield.getLevel() == 2,
            () -> "targetExportSubfield %s must be subfield type, but level is %s"
                .formatted(targetExportSubfield, targetExportSubfield.getLevel()));
        return to(targetExportSubfield);
    }

    public static FieldExportSetting toSubfields(@NonNull Collection<FieldTypeId> targetExportSubfieldIds) {
        if (targetExportSubfieldIds.isEmpty())
            return FieldExportSetting.disabled();

        // all subfields must share the same parent field type
        FieldTypeId topfieldTypeId = targetExportSubfieldIds.stream()
            .map(FieldTypeId::getParent)
            .reduce((parentType1, parentType2) -> {
                // Reduce compares parents pairwise, so a single subfield's parent is used without
                // the lambda running, and a second, different parent throws IllegalStateException.
                if (parentType1.equals(parentType2)) {
                    return parentType1;
                }
                throw new IllegalStateException("Cannot composite field export settings of differrent subfield parents (%s and %s)"
                    .formatted(parentType1, parentType2));
            })
            .orElseThrow(() -> new IllegalStateException("%s must not be empty".formatted(targetExportSubfieldIds)));

        // Starting from an empty string, each code is appended after a plus sign in iteration
        // order, so codes a then b give +a+b, which becomes one subfield code under the shared
        // parent.
        String codes = targetExportSubfieldIds.stream()
            .map(FieldTypeId::getCode)
            .reduce("", (s, s2) -> s + "+" + s2);
        return new FieldExportSetting(FieldTypeId.subfield(topfieldTypeId, codes));
    }

    public static FieldExportSetting disabled() {
        return new FieldExportSetting(null);
    }

    public boolean isEnabled() {
        return targetFieldTypeId != null;
    }

    @NonNull
    public FieldTypeId existingTargetFieldTypeId() {
        // When the setting is disabled, this throws NullPointerException with the given message.
        return Objects.requireNonNull(targetFieldTypeId,
            "Cannot call existingTargetFieldTypeId on disabled export setting");
    }

    @Override
    public String toString() {
        return isEnabled() ? "exporting to " + targetFieldTypeId : "not-exporting";
    }
}
