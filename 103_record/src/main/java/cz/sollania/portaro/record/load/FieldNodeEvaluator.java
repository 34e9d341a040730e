/*
 * Evaluates the value of one field node and, separately, derives a record link for it from
 * lookups. A value already stored on the node is reused when it succeeded or failed with a
 * non-absent-data failure. Otherwise the node's formula is run, or a failure is built when it has
 * none, and the result is stored back on the node. Passed as the FormulaEvaluator into formula
 * functions, it lets them evaluate other fields through nested evaluators that share the loaded
 * records, searched specs and type-id resolver.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluation;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluator;
import cz.sollania.portaro.record.detail.fn.ReferringFunction;
import cz.sollania.portaro.record.detail.fn.ResolvableFunction;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.AbsentValueFail;
import cz.sollania.portaro.record.detail.value.EmptyValueFail;
import cz.sollania.portaro.record.detail.value.FailedResult;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.detail.value.NonAbsentDataFail;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.VectorFieldValue;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FieldNodeEvaluator<VH extends FieldValue<?, ?>> implements FormulaEvaluator {

    @NonNull private final LoadedRecords loadedRecords;
    /**
     * The specs that were searched for; they decide whether a node without a formula is reported
     * empty or absent.
     */
    @NonNull private final RecordSpecSet searchedRecordSpecs;
    @NonNull private final RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;
    /**
     * The node this evaluator reads and writes; each nested evaluator gets its own node.
     */
    @NonNull private final ValuableFieldNode<VH> sourceNode;

    @NonNull
    private <SLOT_SCALAR extends ScalarFieldValue<SLOT_SCALAR, SLOT_SCALAR_VALUE>, SLOT_SCALAR_VALUE> FieldNodeEvaluator<VectorFieldValue<SLOT_SCALAR, SLOT_SCALAR_VALUE>> createNested(Fieldgroup<SLOT_SCALAR, SLOT_SCALAR_VALUE> linkedField) {
        return new FieldNodeEvaluator<>(loadedRecords, searchedRecordSpecs, recordEntryFieldTypeIdResolver, linkedField);
    }

    public void resolveNodeLink() {
        // An existing link is left as is, so calls after a link is set do nothing.
        if(sourceNode.hasRecordLink()) {
            // already has value
            return;
        }
        List<RecordLinksLookup> linkedRecords = ListUtil.convertStrict(sourceNode.lookups(), lookupDefinition -> lookupDefinition.linkFieldSpec().lookup(sourceNode, loadedRecords));
        // No lookups, or any failed lookup, leaves the node without a generated link.
        if(linkedRecords.isEmpty() || !linkedRecords.stream().allMatch(RecordLinksLookup::isSuccess)) {
            // lookups are unsuccessful
            return;
        }
        Set<RecordIdFondPair> distinctLinkedRecords = linkedRecords.stream().map(RecordLinksLookup::getSingle).collect(Collectors.toSet());
        // A link is set only when all lookups agree on one record other than the node's own:
        // lookups giving A and A link to A, while A and B link to nothing.
        if(distinctLinkedRecords.size() == 1 && !distinctLinkedRecords.iterator().next().typeSafeEquals(sourceNode.id().recordIdFondPair())) {
            sourceNode.setGeneratedRecordLink(distinctLinkedRecords.iterator().next());
        }

    }


    @Override
    @NonNull
    public <LINKED_VH extends ScalarFieldValue<LINKED_VH, LINKED_VALUE>, LINKED_VALUE> FormulaEvaluation<VectorFieldValue<LINKED_VH, LINKED_VALUE>> resolveLinkedNodeValue(@NonNull Fieldgroup<LINKED_VH, LINKED_VALUE> linkedField) {
        // The nested evaluator works on the linked fieldgroup, and its result is wrapped with the
        // source and linked ids.
        FormulaEvaluation<VectorFieldValue<LINKED_VH, LINKED_VALUE>> vectorFieldValueFormulaEvaluation = createNested(linkedField).resolveNodeValue();
        return vectorFieldValueFormulaEvaluation.wrap(sourceNode.id(), linkedField.id());
    }

    @NonNull
    public FormulaEvaluation<VH> resolveNodeValue() {
        if(sourceNode.hasValueEvaluation()) {
            FormulaEvaluation<VH> valueEval = sourceNode.existingValueEvaluation();
            // Any other stored failure falls through and is evaluated again.
            if(valueEval.isSuccess() || valueEval.isFailOf(NonAbsentDataFail.class)) {
                return valueEval;
            }
        }
        Optional<Formula<?>> formula = sourceNode.formula();
        if (formula.isPresent()) {
            // The node's formula is taken to produce the node's value type; the cast is unchecked.
            @SuppressWarnings("unchecked")
            Formula<VH> typedFormula = (Formula<VH>) formula.get();
            FormulaEvaluation<VH> formulaEval = resolveFormulaValue(typedFormula);
            sourceNode.setFormulaEvaluation(formulaEval);
            return formulaEval;
        } else {
            // When the searched specs cover this node, it has no value and counts as empty;
            // otherwise its data counts as absent.
            FailedResult missingValueFail = searchedRecordSpecs.covers(sourceNode.id().toRecordSpec()) ? EmptyValueFail.of(sourceNode.id()) : AbsentValueFail.of(sourceNode.id());
            FormulaEvaluation<VH> missingValueFailEval = FormulaEvaluation.failure(missingValueFail);
            sourceNode.setFormulaEvaluation(missingValueFailEval);
            return missingValueFailEval;
        }
    }

    @Override
    @NonNull
    public <T extends FieldValue<?, ?>> FormulaEvaluation<T> resolveFormulaValue(@NonNull Formula<T> formula) {
        // The switch is exhaustive without a default, so these two kinds cover every Formula; a
        // ReferringFunction also receives the loaded records and type-id resolver to follow its
        // reference.
        return switch (formula) {
            case ResolvableFunction<T> fn -> fn.resolveFunction(sourceNode, this, searchedRecordSpecs);
            case ReferringFunction<T> fn -> fn.resolveReference(sourceNode, this, searchedRecordSpecs, loadedRecords, recordEntryFieldTypeIdResolver);
        };
    }

}
