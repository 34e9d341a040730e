/*
 * Describes which records to fetch and which of their fields, as a record matcher paired with a
 * fields spec. Static factories build either the generic fielded form or the whole-record form,
 * from record ids, field types, fieldgroups or linking-record criteria. The default methods define
 * coverage and union over specs: a whole-record spec covers every spec with its matcher, while a
 * fielded spec covers only fielded specs whose fields it covers. RecordSpecSet and
 * RecordSpecsAccumulator call union to merge specs stored under the same matcher.
 */
package cz.sollania.portaro.record.detail.spec;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordIdentifier;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.Comparator;
import java.util.Set;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

sealed public interface RecordSpec permits FieldedRecordSpec, WholeRecordSpec {

    /**
     * Orders by matcher alone, so two specs of one matcher compare equal whatever their fields.
     * RecordSpecSet.toString uses it to print in a stable order.
     */
    Comparator<RecordSpec> COMPARATOR = Comparator.comparing(RecordSpec::recordMatcher, RecordMatcher.COMPARATOR);

    static @NonNull GenericRecordSpec ofGeneric(final @NonNull RecordIdFondPair recordIdFondPair, final FieldsSpec fieldsSpec) {
        return new GenericRecordSpec(RecordIdentifierRecordMatcher.of(recordIdFondPair), fieldsSpec);
    }

    static @NonNull GenericRecordSpec ofSingleFielded(
            final @NonNull RecordIdFondPair recordIdFondPair,
            final @NonNull FieldSpec fieldSpec
    ) {
        return new GenericRecordSpec(
                RecordIdentifierRecordMatcher.of(recordIdFondPair),
                FieldsSpec.of(fieldSpec)
        );
    }

    static @NonNull GenericRecordSpec ofEmptyFielded(RecordMatcher recordMatcher) {
        return new GenericRecordSpec(recordMatcher, FieldsSpec.ofEmpty());
    }

    /**
     * Reached only from union, once neither side covers the other. The result keeps the given
     * matcher and the union of both field sets.
     */
    private static FieldedRecordSpec createUnioned(
            final @NonNull RecordMatcher recordMatcher,
            final @NonNull Set<FieldSpec> fields1,
            final @NonNull Set<FieldSpec> fields2
    ) {
        return new GenericRecordSpec(
                recordMatcher,
                FieldsSpec.of( ListUtil.unionSet(fields1, fields2) )
        );
    }

    static WholeRecordSpec ofWholeRecord(final @NonNull RecordIdFondPair recordIdFondPair) {
        return WholeRecordSpec.of(recordIdFondPair);
    }

    static GenericRecordSpec ofRecordAndFieldTypes(
            final @NonNull RecordIdFondPair recordIdFondPair,
            final @NonNull Set<FieldTypeId> fieldTypeId
    ) {
        // Each field type becomes its own FieldsSpec and the collector merges them, so a set of
        // two types yields one spec that asks for both.
        final var fieldsSpec = fieldTypeId.stream()
                .map(FieldsSpec::ofFieldType)
                .collect(RecordSpecCollectors.mergingFieldsSpecs());
        return RecordSpec.ofGeneric(recordIdFondPair, fieldsSpec);
    }

    static FieldedRecordSpec ofRecordAndFieldType(
            final @NonNull RecordIdFondPair recordIdFondPair,
            final @NonNull FieldTypeId fieldTypeId
    ) {
        return RecordSpec.ofGeneric(recordIdFondPair, FieldsSpec.ofFieldType(fieldTypeId));
    }

    /**
     * @param linkingRecordsFondIds Nullable.
     */
    static FieldedRecordSpec ofLinkingRecordsFields(
            final @NonNull FieldTypeId linkingRecordsLinkFieldTypeId,
            final @NonNull RecordIdentifier linkingRecordsLink,
            final @NonNull FieldTypeId linkingRecordsValueFieldTypeId,
            final @Nullable Set<Integer> linkingRecordsFondIds
    ) {
        // The link field type is requested besides the value field type, so each matched linking
        // record also carries the link it was matched by. A null fond id set goes to the matcher
        // as is.
        return new GenericRecordSpec(
                LinkingRecordRecordMatcher.of(
                        linkingRecordsLinkFieldTypeId,
                        linkingRecordsLink,
                        linkingRecordsFondIds
                ),
                FieldsSpec.of(
                        FieldSpec.ofFieldType(linkingRecordsValueFieldTypeId),
                        FieldSpec.ofFieldType(linkingRecordsLinkFieldTypeId)
                )
        );
    }

    static RecordFieldId ofRecordAndField(
            final @NonNull RecordIdFondPair recordIdFondPair,
            final @NonNull FieldId specificFieldId
    ) {
        return RecordFieldId.of(recordIdFondPair, specificFieldId);
    }


    static FieldedRecordSpec ofRecordFieldgroup(final @NonNull RecordFieldgroupId recordFieldgroupId) {
        return ofSingleFielded(
                recordFieldgroupId.recordIdFondPair(),
                FieldSpec.ofFieldgroup(recordFieldgroupId.toFieldgroupId())
        );
    }


    @NonNull RecordMatcher recordMatcher();

    @NonNull FieldsSpec fieldsSpec();

    /**
     * @return Spec of the same record limited to the given fields.
     */
    @NonNull
    FieldedRecordSpec withFieldsSpec(final @NonNull FieldsSpec fieldsSpec);

    boolean isEmpty();

    /**
     * Equality is a shortcut; otherwise only matchers are compared, so two specs of one record
     * with different fields still count as the same matcher.
     */
    default boolean isOfSameRecordMatcher(final @NonNull RecordSpec other) {
        if (this.equals(other))
            return true;
        return recordMatcher().equals( other.recordMatcher() );
    }


    default boolean covers(final @NonNull RecordSpec other) {
        if (! isOfSameRecordMatcher(other))
            return false;

        // Past the matcher check, the sealed type decides. A fielded spec never covers a
        // whole-record spec, and covers a fielded one only if its fields spec does. A non-fielded
        // this is a WholeRecordSpec, which falls through to true.
        if (this instanceof FieldedRecordSpec thisFieldedRecordSpec) {
            if (other instanceof FieldedRecordSpec otherFieldedRecordSpec) {
                return thisFieldedRecordSpec.fieldsSpec().covers( otherFieldedRecordSpec.fieldsSpec() );
            }
            else {
                return false;
            }
        }

        return true;
    }

    /**
     * Preferred to use {@link RecordSpecSet}
     */
    default RecordSpec union(final @NonNull RecordSpec other) {
        if (covers(other))
            return this;

        if (other.covers(this))
            return other;

        // With equal matchers, reaching here rules out a WholeRecordSpec on either side, since it
        // would have covered the other, so both casts hold. The result takes this spec's matcher.
        final var thisFields = ((FieldedRecordSpec) this).existingFields();
        final var otherFields = ((FieldedRecordSpec) other).existingFields();
        return createUnioned(
                recordMatcher(),
                thisFields,
                otherFields
        );
    }

}
