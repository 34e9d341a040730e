/*
 * Resolves a reference that follows links from the source node to other records and gathers the
 * values of a given field from every linked record into one vector. The pointer names both the
 * link field to follow and the field to read on the linked side. It is also the formula's only
 * dependency, and there are no subformulas. Lookup failures are reported before any linked value
 * is touched, and each linked value must reduce to a single scalar before the results are
 * combined.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.AbsentLinkFail;
import cz.sollania.portaro.record.detail.value.AbsentOriginFail;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.VectorFieldValue;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.load.LoadedRecords;
import cz.sollania.portaro.record.load.RecordLinksLookup;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import lombok.NonNull;

public record VectRef<SCALAR extends ScalarFieldValue<SCALAR, VALUE>, VALUE>(
        @NonNull LookupDefinition pointer
) implements ForwardRef<VectorFieldValue<SCALAR, VALUE>> {

    @Override
    @NonNull
    public Set<LookupDefinition> dependencies() {
        // Dependency tracking relies on the pointer alone, since nothing else is read.
        return Set.of(this.pointer);
    }

    @NonNull
    @Override
    public Stream<Formula<SCALAR>> subformulas() {
        // Values come from linked records rather than from nested formulas, so the stream is
        // empty.
        return Stream.of();
    }

    @Override
    @NonNull
    public FormulaEvaluation<VectorFieldValue<SCALAR, VALUE>> resolveReference(@NonNull ValuableFieldNode<?> sourceNode,
                                                                               @NonNull FormulaEvaluator evaluator,
                                                                               @NonNull RecordSpecSet searchedRecordSpecs,
                                                                               @NonNull LoadedRecords loadedRecords,
                                                                               @NonNull RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver) {
        // step 1: resolve all links
        final RecordLinksLookup recordLinksLookup = this.pointer.linkFieldSpec().lookup(sourceNode, loadedRecords);

        // Missing link fields are checked before missing origin fields, so when both are absent
        // only the link failure is reported.
        if (recordLinksLookup.isMissingLinkFields()) {
            return FormulaEvaluation.failure(AbsentLinkFail.of(recordLinksLookup.existingMissingLinkFieldIds()));
        } else if (recordLinksLookup.isMissingOriginFields()) {
            return FormulaEvaluation.failure(AbsentOriginFail.of(recordLinksLookup.existingMissingOriginFieldIds()));
        }

        final List<FormulaEvaluation<SCALAR>> evals = recordLinksLookup.recordLinks()
                .stream()
                .flatMap(recordLink -> {
                    // step 2: retrieve all linked fields from each linked record,
                    // use lazy temporary node creation if necessary
                    final FieldTypeId linkedFieldTypeId = recordEntryFieldTypeIdResolver.getLinkedFieldType(recordLink.fond(), this.pointer.linkedFieldSpec());
                    return loadedRecords.streamFieldgroupsByFieldTypeIdOrCreateStructure(recordLink, linkedFieldTypeId);
                })
                .map(linkedField -> {
                    // step 3: resolve value of each linked node
                    final FormulaEvaluation<? extends FieldValue<?, ?>> linkedNodeEval = evaluator.resolveLinkedNodeValue(linkedField);

                    // step 4: scalar are expected to be extracted from each subfield and concatenated
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    final FormulaEvaluation<SCALAR> scalarLinkedNodeEval = ((FormulaEvaluation) linkedNodeEval).andThen(vectorSuccess -> Scalarization.scalarize((FieldValue) vectorSuccess, null));

                    // Each linked field yields one evaluation. A field holding several items gives
                    // NotAScalarFail and one holding none gives EmptyValueFail, both without an
                    // operand because null is passed.
                    return scalarLinkedNodeEval;
                })
                .toList();

        // Merges the per-field evaluations in link order into a single vector evaluation, or into
        // a failure when they do not all succeed.
        return FormulaEvaluations.extract(evals)
                .toVectorOrMostCriticalMultiFailEval();
    }


    /**
     * To readable String
     */
    @Override
    public String toString() {
        // Prints only the pointer, so references that differ only in type parameters print the
        // same.
        return this.pointer.toString();
    }
}
