/*
 * Compares the definition generation of each merged source field's type with the generation of the
 * type having the same id in the target record's fond, and collects the source types that differ.
 * add is called once per source and target field pair.
 * assertTargetGenerationTypeIsCompatibleWithSource runs afterwards, drops types found in the
 * caller's ignored set, and throws a single RecordMergeException listing whatever remains.
 */
package cz.sollania.portaro.record.merge.detail;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.FdefGeneration;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.merge.RecordMergeException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.record.edit.FieldTypesByFondLoader.WhenMissing.RETURN_EMPTY;

/**
 * <p>
 *     Checks that merged target record FieldType has the same FdefGeneration as source value.
 * </p>
 */
@RequiredArgsConstructor
public class SourceFieldTypeIsCompatibleWithTargetFieldTypeChecker {

    @NonNull private final FieldTypesByFondLoader fieldTypesByFondLoader;

    /**
     * A list rather than a set, so a type differing for several fields appears several times in
     * the exception message.
     */
    @NonNull private final List<EditableFieldType<?>> mismatchedGenerationFieldTypes = new ArrayList<>();

    public void add(
            final @NonNull Field<?> srcField,
            final @NonNull Record target,
            final Field<?> tgtField
    ) {

        // field matches, OK
        if (ObjectUtil.equals(srcField, tgtField, Field.class, Field::getType)) {
            return;
        }

        // The generation is taken from the source field's own type, not from the type definition
        // in the target fond.
        final FdefGeneration sourceFieldGeneration = srcField.getType().getGeneration();

        final EditableFieldType<? extends ScalarFieldValue<?, ?>> targetFieldTypeOfSource = fieldTypesByFondLoader.findByFondAndId(
                target.getFond(),
                srcField.fieldTypeId(),
                RETURN_EMPTY
        );

        // The target fond is searched by the source field's type id, so the comparison is between
        // two definitions of the same id.
        final FdefGeneration targetGenerationOfSource = ObjectUtil.elvis(targetFieldTypeOfSource, EditableFieldType::getGeneration);

        // equals on a non-null generation is false for null, so a type id absent from the target
        // fond is also recorded as a mismatch here; removing the ignored types first keeps such
        // already-handled types from failing this check.
        if (!sourceFieldGeneration.equals(targetGenerationOfSource)) {
            mismatchedGenerationFieldTypes.add(srcField.getType());
        }
    }

    public void assertTargetGenerationTypeIsCompatibleWithSource(
        final @NonNull Record source,
        final @NonNull Record target,
        final @NonNull HashSet<EditableFieldType<?>> ignoredSourceFieldTypes
    ) {
        // ignore removed source field-types, there are supposed to be missing in target
        mismatchedGenerationFieldTypes.removeAll(ignoredSourceFieldTypes);

        // all/remaining field types do match in their generations - condition OK
        if (mismatchedGenerationFieldTypes.isEmpty()) {
            return;
        }

        // The message embeds the list's toString, so duplicates and insertion order show up
        // unchanged.
        throw new RecordMergeException(
                target,
                source,
                "Source record field generation types does not match target! Source record types: %s".formatted(mismatchedGenerationFieldTypes)
        );
    }

}
