/*
 * Turns a numeric command into an acceptable-value field value by treating the number as an
 * integer id and loading the matching entity through the injected loader. convert hands the lookup
 * to getAcceptableValue, then wraps the loaded entity with the target field's record as its only
 * origin. The fieldType argument plays no part in the result.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import java.math.BigDecimal;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Typový převodník pro akceptovatelné hodnoty s číselnými identifikátory.
 * Převádí číselný identifikátor na {@link AcceptableValueFieldValue} načtením dané entity podle identifikátoru.
 * Entity musí mít jako identifikátor číslo typu {@link Integer}.
 */
@RequiredArgsConstructor
public class NumericAcceptableValueTypedValueConverter implements
    TypedFieldValueConverter<
        NumberValueCommand,
        FieldPayload<AcceptableValueFieldValue<LabeledIdentified<Integer>>>,
        AcceptableValueFieldValue<LabeledIdentified<Integer>>
    >
{
    /**
     * Source of the selectable entities, keyed by Integer id and supplied through the generated
     * constructor.
     */
    @NonNull
    private final ByIdLoadable<? extends LabeledIdentified<Integer>, Integer> acceptableValuesLoader;

    @Override
    @NonNull
    public FieldPayload<AcceptableValueFieldValue<LabeledIdentified<Integer>>> convert(
        @NonNull NumberValueCommand command,
        @NonNull FieldType<?> fieldType,
        @NonNull RecordFieldId fieldId
    ) {
        LabeledIdentified<Integer> acceptableValue = getAcceptableValue(command.value());
        return FieldPayload.of(AcceptableValueFieldValue.ofGeneric(acceptableValue, Set.of(fieldId.recordIdFondPair())));
    }

    private LabeledIdentified<Integer> getAcceptableValue(BigDecimal acceptableValueId) {
        // intValueExact throws ArithmeticException when the number has a nonzero fraction or lies
        // outside int range: 12.0 becomes 12, while 12.5 or 3000000000 fail before any lookup.
        int acceptableValueIntId = acceptableValueId.intValueExact();
        return acceptableValuesLoader.getById(acceptableValueIntId);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
