/*
 * Finds records reached through junction records. Each value constraint is first resolved against
 * the source record. Records in fondLimiter that match all the resolved constraints are then
 * searched for. From each match, the first origin or target reference in joinByFieldTypeId is
 * read, depending on origined. BuilderRef builds this resolver and wraps it in
 * RecordHasGivenReferencedRecord, passing on targetFieldTypeId, allowEmpty and origined. Inside
 * resolve, targetFieldTypeId and allowEmpty are not read; they appear only in toString.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.RecordFieldFinder;
import cz.sollania.portaro.record.fond.Fond;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.NonNull;

public record JoinedConstraintRecordResolver(@NonNull FieldTypeId targetFieldTypeId,
                                             @NonNull FieldTypeId joinByFieldTypeId,
                                             @NonNull Fond fondLimiter,
                                             boolean allowEmpty,
                                             boolean origined,
                                             @NonNull List<RestrictionConstraintResolver> valueConstraints)
        implements ConstraintRecordResolver {

    @Override
    public Set<RecordIdFondPair> resolve(@NonNull RecordIdFondPair sourceRecord, @NonNull Department ctx, @NonNull ConstraintsResolvingHelper resolvingHelper) {
        // The stream is lazy, so each value constraint resolver runs only when the helper consumes
        // the stream during the search.
        Stream<RestrictionConstraint> restrictionConstraints = valueConstraints.stream()
                .map(recordConstraintResolver -> recordConstraintResolver.resolve(sourceRecord, ctx, resolvingHelper));

        List<cz.sollania.portaro.record.Record> junctionRecords =
                resolvingHelper.searchRecordsByConstraints(ctx, fondLimiter, restrictionConstraints);

        // Every junction record must carry the reference, and one missing reference aborts the
        // whole resolution with an exception. Duplicate references collapse in the set, and an
        // empty search result gives an empty set.
        return junctionRecords.stream().map(record -> {
                    if (origined) {
                        // A missing origin reference throws NoOriginInFieldException, which can
                        // present user-facing text.
                        return RecordFieldFinder.originReferenceByDeepTypeId(joinByFieldTypeId).findFirstIn(record)
                                .orElseThrow(() -> new NoOriginInFieldException(record, joinByFieldTypeId));
                    } else {
                        // A missing target reference throws IllegalStateException.
                        return RecordFieldFinder.targetReferenceByDeepTypeId(joinByFieldTypeId).findFirstIn(record)
                                .orElseThrow(() -> new IllegalStateException("Record " + record + " does not have target in " + joinByFieldTypeId));
                    }
                })
                .collect(Collectors.toUnmodifiableSet());
    }

    @Override
    public String toString() {
        // For example, with origined true, allowEmpty false and two constraints a and b, the
        // result is {@<target>:origin, joinBy=<joinBy>, fond=<fond id>, required constraints=[a,
        // b]}. With no constraints, the constraints part is omitted.
        String direction = origined ? "origin" : "target";
        String constraintsText = valueConstraints.isEmpty() ? "" : " constraints=" +
                valueConstraints.stream().map(Object::toString).collect(Collectors.joining(", ", "[", "]"));
        return "{@" + targetFieldTypeId + ":" + direction + ", joinBy=" + joinByFieldTypeId + ", fond=" + fondLimiter.getId() + (allowEmpty ? ", allowEmpty" : ", required") + constraintsText + "}";
    }

    @AllArgsConstructor
    public static final class BuilderRef {
        @NonNull
        private final FieldTypeId targetFieldTypeId;
        private final boolean origined;
        @NonNull
        private final FieldTypeId joinByFieldTypeId;
        @NonNull
        private final Fond fondLimiter;
        private final boolean allowEmpty;

        public BuilderRef allowEmptyResult() {
            // Returns a copy with allowEmpty set and leaves this builder unchanged. The argument
            // order must follow the field declaration order.
            return new BuilderRef(targetFieldTypeId, origined, joinByFieldTypeId, fondLimiter, true);
        }

        public RecordConstraintResolver where(@NonNull Function<RecordConstraint.RecordConstraintBuilder, List<? extends RestrictionConstraintResolver>> constraintsFn) {
            // A fresh builder is passed to the function, and the returned list is copied into a
            // new ArrayList typed as RestrictionConstraintResolver.
            RecordConstraint.RecordConstraintBuilder builder = new RecordConstraint.RecordConstraintBuilder();
            List<RestrictionConstraintResolver> valueConstraints = new ArrayList<>(constraintsFn.apply(builder));

            return new RecordHasGivenReferencedRecord(
                    targetFieldTypeId,
                    new JoinedConstraintRecordResolver(
                            targetFieldTypeId,
                            joinByFieldTypeId,
                            fondLimiter,
                            allowEmpty,
                            origined,
                            valueConstraints
                    ), allowEmpty, origined
            );
        }
    }
}
