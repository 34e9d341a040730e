/*
 * Evaluates to a vector of one field's values gathered from loaded records that link back to the
 * source node's record. It declares no lookup dependencies or subformulas. resolveReference builds
 * a spec of the linking records' fields and fails with AbsentLinkingFieldsFail when those fields
 * are not covered by the searched specs. Otherwise it evaluates each matching value fieldgroup
 * through the evaluator, scalarizes each result and combines them.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.record.RecordIdentifier;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.spec.FieldedRecordSpec;
import cz.sollania.portaro.record.detail.spec.RecordSpec;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.AbsentLinkingFieldsFail;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.VectorFieldValue;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.load.LoadedRecords;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Sesbírá hodnoty zadaného pole ze záznamů, které odkazují zpět na zdrojový záznam.
 */
public record BackRef<SCALAR extends ScalarFieldValue<SCALAR, VALUE>, VALUE>(@NonNull LinkingRecordsLookupDefinition def) implements ReferringFunction<VectorFieldValue<SCALAR, VALUE>> {

	@Override
	@NonNull
	public Set<LookupDefinition> dependencies() {
		// Empty, because the records this formula reads are requested at evaluation time through
		// the linking-records spec.
		return Set.of();
	}

	@Override
	@NonNull
	public Stream<Formula<SCALAR>> subformulas() {
		return Stream.of();
	}

	@Override
	@NonNull
	public FormulaEvaluation<VectorFieldValue<SCALAR, VALUE>> resolveReference(@NonNull ValuableFieldNode<?> sourceNode, @NonNull FormulaEvaluator evaluator, @NonNull RecordSpecSet searchedRecordSpecs, @NonNull LoadedRecords loadedRecords, @NonNull RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver) {
		Set<Field<?>> linkingFields;
		FieldTypeId linkingRecordsLinkFieldTypeId = def.linkingRecordsLinkFieldTypeId();
		RecordIdentifier linkingRecordsLink = sourceNode.id().recordIdFondPair().id(); //to je vlastně id zdrojového rekordu
		FieldTypeId linkingRecordsValueFieldTypeId = def.linkingRecordsValueFieldTypeId();
		// The same spec drives the coverage check and, through its recordMatcher, the filtering of
		// loaded fields below. Both therefore use the same link field type, target record, value
		// field type and fonds.
		FieldedRecordSpec linkingRecordsSpec = RecordSpec.ofLinkingRecordsFields(linkingRecordsLinkFieldTypeId, linkingRecordsLink, linkingRecordsValueFieldTypeId, def.linkingRecordsFondIds());
		if (searchedRecordSpecs.covers(linkingRecordsSpec)) { // jsou načtena požadovaná pole
			linkingFields = loadedRecords.getFieldsWithTarget(linkingRecordsLink);
		} else {
			return FormulaEvaluation.failure(AbsentLinkingFieldsFail.of(linkingRecordsLinkFieldTypeId, linkingRecordsLink, linkingRecordsValueFieldTypeId, def.linkingRecordsFondIds())); // nejsou načtena, ale reference by je ráda
		}
		// The stream does not deduplicate records: a record linking back through two matching
		// fields maps to the same record id twice, and its fieldgroups are streamed twice.
		List<FormulaEvaluation<SCALAR>> evals = linkingFields.stream()
			.filter(field -> linkingRecordsSpec.recordMatcher().matches(field))
			.map(Field::getRecordIdFondPair)
			.flatMap(linkingRecordIdFond -> loadedRecords.streamFieldgroupsByFieldTypeIdOrCreateStructure(linkingRecordIdFond, linkingRecordsValueFieldTypeId)) // ze záznamu odkazujícího zpět vezmu fieldgroupy hodnotového pole, případně vytvořím prázdnou strukturu
			.map(linkedField -> {
				FormulaEvaluation<? extends FieldValue<?, ?>> linkedNodeEval = evaluator.resolveLinkedNodeValue(linkedField);
				// The raw casts bridge the wildcard result type to SCALAR. Because of erasure,
				// nothing checks at runtime that the linked value's scalar type really is SCALAR.
				@SuppressWarnings({"unchecked", "rawtypes"})
				FormulaEvaluation<SCALAR> scalarLinkedNodeEval = ((FormulaEvaluation) linkedNodeEval).andThen(vectorSuccess -> Scalarization.scalarize((FieldValue) vectorSuccess, null)); // hodnotu každého odkazujícího pole převedu na skalár
				return scalarLinkedNodeEval;
			})
			.toList();
		// Combines the per-field evaluations into one result; with no matching linking fields, the
		// list passed in is empty.
		FormulaEvaluations<SCALAR, VALUE> evals2 = FormulaEvaluations.extract(evals);
		return evals2.toVectorOrMostCriticalMultiFailEval();
	}

	@Override
	public String toString() {
		return "BackRef(" + def + ")";
	}

}
