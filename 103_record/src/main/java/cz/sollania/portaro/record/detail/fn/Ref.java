/*
 * Scalar form of a forward reference. It wraps a VectRef and passes dependencies, subformulas, the
 * pointer and the string form through to it. resolveReference resolves the vector of referenced
 * values and then reduces it to a single value with Scalarization.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.load.LoadedRecords;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.util.Set;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Fetches value of other record-entry's field by scalarizing the result of {@link VectRef}.
 */
public record Ref<RES extends ScalarFieldValue<RES, VALUE>, VALUE> (
        @NonNull VectRef<RES, VALUE> vectRef
) implements ForwardRef<RES> {

    /**
     * Convenience constructor that builds the wrapped VectRef from a lookup pointer.
     */
    public Ref(@NonNull LookupDefinition pointer) {
        this(new VectRef<>(pointer));
    }

    @Override
    @NonNull
    public Set<LookupDefinition> dependencies() {
        // Delegated, so Ref reports exactly the same lookups as its vector counterpart.
        return vectRef.dependencies();
    }

    @Override
    @NonNull
    public Stream<Formula<RES>> subformulas() {
        return vectRef.subformulas();
    }

    @Override
    @NonNull
    public LookupDefinition pointer() {
        return vectRef.pointer();
    }

    @Override
    @NonNull
    public FormulaEvaluation<RES> resolveReference(
            @NonNull ValuableFieldNode<?> sourceNode, @NonNull FormulaEvaluator evaluator,
            @NonNull RecordSpecSet searchedRecordSpecs, @NonNull LoadedRecords loadedRecords,
            @NonNull RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver
    ) {
        // Scalarization runs only on a successful vector result; its second argument is passed as
        // null here.
        return vectRef.resolveReference(sourceNode, evaluator, searchedRecordSpecs, loadedRecords, recordEntryFieldTypeIdResolver)
                .andThen(vectorSuccess -> Scalarization.scalarize(vectorSuccess, null));
    }

    @Override
    public String toString() {
        // Prints the same text as the wrapped VectRef, so a Ref and its vector form look identical
        // in output.
        return vectRef.toString();
    }
}
