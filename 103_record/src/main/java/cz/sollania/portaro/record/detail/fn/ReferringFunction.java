package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.load.LoadedRecords;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import lombok.NonNull;

/**
 * Function which can fetch values from different record-entry.
 * Can be resolved only after fetching stubs of these other record-entries
 */
public sealed 	interface ReferringFunction<RES extends FieldValue<?, ?>> extends Formula<RES> permits BackRef, ForwardRef {

    /**
     * Resolved with the loaded records at hand, so it can only run once the referenced records
     * have been fetched. The sealed permits list limits implementations to BackRef and ForwardRef.
     */
    @NonNull
    FormulaEvaluation<RES> resolveReference (
            @NonNull ValuableFieldNode<?> sourceNode, @NonNull FormulaEvaluator evaluator,
            @NonNull RecordSpecSet searchedRecordSpecs, @NonNull LoadedRecords loadedRecords,
            @NonNull RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver
    );
}
