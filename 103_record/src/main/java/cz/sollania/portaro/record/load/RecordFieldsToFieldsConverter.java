/*
 * Builds the in-memory Field tree for a record from loaded RecordField rows. Top-level rows are
 * ordered by field id and then by their index within that level, and each row is converted
 * recursively with its subfields. A field's value is resolved in a fixed order: a stored problem
 * becomes a failed evaluation, a missing text value gives no value, and otherwise the typed column
 * matching the field type's datatype, a codebook lookup or the plain text is used. Each value is
 * tagged with an origin set chosen by the field type's storage behaviour.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldStorageBehaviour;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluation;
import cz.sollania.portaro.record.detail.value.AcceptableValueFieldValue;
import cz.sollania.portaro.record.detail.value.BooleanFieldValue;
import cz.sollania.portaro.record.detail.value.DateRangeFieldValue;
import cz.sollania.portaro.record.detail.value.DatetimeRangeFieldValue;
import cz.sollania.portaro.record.detail.value.InstantFieldValue;
import cz.sollania.portaro.record.detail.value.LocalDateFieldValue;
import cz.sollania.portaro.record.detail.value.NumberFieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.StringFieldValue;
import cz.sollania.portaro.record.detail.value.UnknownFail;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class RecordFieldsToFieldsConverter implements Function<List<RecordField>, List<? extends Field<?>>> {

    @Override
    public List<? extends Field<?>> apply(@NonNull List<RecordField> source) {
        // Rows with equal field ids keep their index order: for example, two rows with the same id
        // and indexes 1 and 0 come out as 0, 1. The returned list comes from Stream.toList, so it
        // is unmodifiable.
        return source.stream()
                .sorted(Comparator.comparing(RecordField::getFieldId, FieldId.NUMERICALLY_COMPATIBLE_SORTER)
                        .thenComparing(RecordField::getCurrentLevelFieldIndex))
                .map(this::toPrefabField)
                .toList();
    }

    /**
     * The type parameter FV is not checked anywhere: the evaluation is cast without a check, so
     * the concrete value class is whatever getValueEval's datatype branch produced.
     */
    private @NonNull <FV extends ScalarFieldValue<FV, ?>>
    Field<FV> toPrefabField(@NonNull RecordField recordField) {
        // Subfields are converted by the same method through getSubfields, so every nesting level
        // is handled alike.
        return new Field<>(
                recordField.getId(),
                recordField.getRecordFieldId(),
                recordField.getFieldType(),
                recordField.getRecordLink(),
                recordField.getTextSuffix(),
                (FormulaEvaluation<FV>) getValueEval(recordField),
                getSubfields(recordField)
        );
    }

    /**
     * A stored problem wins over any value, even when a text value is also present. A null result,
     * meaning "no value", is returned only when there is no problem and no text value.
     */
    private @Nullable FormulaEvaluation<?> getValueEval(@NonNull RecordField recordField) {
        if (recordField.getProblem() != null) {
            return FormulaEvaluation.failure(UnknownFail.of(Texts.ofNative(recordField.getProblem())));
        }
        String textValue = recordField.getTextValue();
        // The typed columns of the source entity are read only when the text value is non-null, so
        // a row without text yields no value even if a typed column is filled.
        if (textValue == null) {
            return null;
        }
        FieldType<?> fieldType = recordField.getFieldType();
        // původ hodnoty: vlastní záznam, uložený zdrojový záznam, nebo žádný
        Set<RecordIdFondPair> origins;
        // With ALWAYS_SELF_ORIGIN the origin is always the record that owns the field. Otherwise
        // it is the stored origin record, or an empty set when none was stored.
        if (fieldType.getFieldStorageBehaviour().originStrategy().equals(FieldStorageBehaviour.OriginStrategy.ALWAYS_SELF_ORIGIN)) {
            origins = Set.of(recordField.getRecordFieldId().recordIdFondPair());
        } else {
            if (recordField.getOriginRecordId() != null) {
                origins = Set.of(recordField.getOriginRecordId());
            } else {
                origins = Set.of();
            }
        }
        // The source entity must exist here; a row with text but no entity fails with a
        // NullPointerException.
        RecordFieldEntity sourceEntity = Objects.requireNonNull(recordField.getSourceEntity());
        ScalarDatatype valueDatatype = fieldType.getValueDatatypeOrThrow();
        // Each typed branch needs both a matching datatype and a non-null typed column. If the
        // column is null, the checks fall through: a NUMBER field with an empty numeric column
        // ends in the codebook branch or as a plain string of its text.
        if (valueDatatype.equals(CoreConstants.Datatype.DATE) && sourceEntity.getDateValue() != null) {
            return FormulaEvaluation.success(LocalDateFieldValue
                    .of(sourceEntity.getDateValue(), origins));
        } else if (valueDatatype.equals(CoreConstants.Datatype.DATETIME) && sourceEntity.getDatetimeValue() != null) {
            return FormulaEvaluation.success(InstantFieldValue
                    .of(sourceEntity.getDatetimeValue(), origins));
        } else if (valueDatatype.equals(CoreConstants.Datatype.DATE_RANGE) && sourceEntity.getDateRangeValue() != null) {
            return FormulaEvaluation.success(DateRangeFieldValue
                    .of(sourceEntity.getDateRangeValue(), origins));
        } else if (valueDatatype.equals(CoreConstants.Datatype.DATETIME_RANGE) && sourceEntity.getDatetimeRangeValue() != null) {
            return FormulaEvaluation.success(DatetimeRangeFieldValue
                    .of(sourceEntity.getDatetimeRangeValue(), origins));
        } else if (valueDatatype.equals(CoreConstants.Datatype.BOOLEAN) && sourceEntity.getBooleanValue() != null) {
            return FormulaEvaluation.success(BooleanFieldValue
                    .of(sourceEntity.getBooleanValue(), origins));
        } else if (valueDatatype.equals(CoreConstants.Datatype.NUMBER) && sourceEntity.getNumericValue() != null) {
            return FormulaEvaluation.success(NumberFieldValue
                    .of(sourceEntity.getNumericValue(), origins));
        } else if ((valueDatatype.equals(CoreConstants.Datatype.NUMBER_DECIMAL_2) || valueDatatype.equals(CoreConstants.Datatype.NUMBER_DECIMAL_4)) && sourceEntity.getNumericValue() != null) {
            return FormulaEvaluation.success(NumberFieldValue
                    .of(sourceEntity.getNumericValue(), origins));
        } else if (valueDatatype.equals(CoreConstants.Datatype.NUMBER_DECIMAL_6)) {
            // Six-decimal fields always throw, whatever the columns hold.
            throw new UnsupportedOperationException("Number with precision 6 is not supported");
        } else if (fieldType.getCodebook().isPresent()) {
            // Mismatches between the codebook and the datatype are only logged; the conversion
            // continues.
            if (!Identified.class.isAssignableFrom(valueDatatype.getJavaType())) {
                log.warn("Codebook is used for field {} but its datatype is not Identified (actual is {})", fieldType.getId(), valueDatatype.getJavaType());
            }
            if (valueDatatype.getJavaIdType() == null) {
                log.warn("Id type of codebook of field {} is null", fieldType.getId());
            }
            // A missing id type falls back to String, so the text value itself is then used as the
            // codebook id.
            Class<?> javaIdType = ObjectUtil.firstNotNull(valueDatatype.getJavaIdType(), String.class);
            if (Integer.class.isAssignableFrom(javaIdType)) {
                Codebook<? extends LabeledIdentified<Integer>, Integer> codebook
                        = ((Codebook<? extends LabeledIdentified<Integer>, Integer>) fieldType.getCodebook().get());

                // Text "12" is looked up as id 12, while text "abc" throws an
                // IllegalArgumentException that names the field type and the value.
                Integer numericValue = StringToIntegerConverter.parseIfValidInteger(textValue)
                        .orElseThrow(() -> new IllegalArgumentException("Field type " + fieldType.getId() + " is defined as acceptable value with numeric id but has invalid integer value '" + textValue + "'"));
                LabeledIdentified<?> acceptableValue = codebook.getById(numericValue);
                return FormulaEvaluation.success(AcceptableValueFieldValue.ofGeneric(acceptableValue, origins));
            } else if (String.class.isAssignableFrom(javaIdType)) {
                Codebook<? extends LabeledIdentified<String>, String> codebook
                        = ((Codebook<? extends LabeledIdentified<String>, String>) fieldType.getCodebook().get());
                LabeledIdentified<?> acceptableValue = codebook.getById(textValue);
                return FormulaEvaluation.success(AcceptableValueFieldValue.ofGeneric(acceptableValue, origins));
            } else {
                // Any other id type, for example Long, throws.
                throw new UnsupportedOperationException("Codebook is used for field " + fieldType.getId() + " but its id datatype " + javaIdType + " is not supported");
            }
        } else {
            // This branch also covers typed datatypes whose column was null and that have no
            // codebook.
            return FormulaEvaluation.success(StringFieldValue.of(textValue, origins));
        }
    }

    /**
     * Unlike the top level, subfields are sorted only by their index, not by field id.
     */
    private @NonNull List<Field<?>> getSubfields(@NonNull RecordField recordField) {
        return recordField.getSubfields().stream()
                .sorted(Comparator.comparing(RecordField::getCurrentLevelFieldIndex))
                .map(this::toPrefabField)
                .collect(Collectors.toList());
    }

}
