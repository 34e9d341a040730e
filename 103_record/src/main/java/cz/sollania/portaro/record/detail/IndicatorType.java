/*
 * Groups the allowed Indicator values for one indicator field and converts indicator values to and
 * from their MARC XML form. It also provides helpers for the indicator datatype, a default name
 * and a factory for unknown values. The "#" and " " strings both count as empty here. On export,
 * either one, or a missing value, becomes the empty form the caller asks for. On import, either
 * one becomes "#".
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.FallbackingCodebook;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.value.AcceptableValueFieldValue;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;
import java.util.Set;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

/**
 * Pojmenovaný typ indikátoru s množinou přípustných hodnot.
 * Z přípustných hodnot umí vygenerovat kódbook, který pro neznámé hodnoty vrací prázdný indikátor.
 */
@Slf4j
public class IndicatorType extends BasicNamedLabeledIdentified<FieldTypeId> {

    public static final String STANDARD_EMPTY_IND = "#";
    public static final String WIDE_SUPPORTED_EMPTY_IND = " ";
    public static final Set<String> EMPTY_INDICATORS = Set.of(STANDARD_EMPTY_IND, WIDE_SUPPORTED_EMPTY_IND);
    public static final String DEFAULT_NAME = "default";
    public static final String DEFAULT_IND_1_NAME = "Ind 1";
    public static final String DEFAULT_IND_2_NAME = "Ind 2";
    public static final String NUMERIC_TYPE_PLACEHOLDER = "N";

    @NonNull
    private final List<Indicator> acceptableValues;

    private IndicatorType(
            @NonNull FieldTypeId fieldTypeId,
            @NonNull String name,
            @NonNull List<Indicator> acceptableValues
    ) {
        super(fieldTypeId, name);
        this.acceptableValues = acceptableValues;
    }

    public static IndicatorType ofDefaultName(@NonNull FieldTypeId fieldTypeId, @NonNull List<Indicator> acceptableValues) {
        // The name is derived from the field code through getName below.
        return new IndicatorType(fieldTypeId, getName(fieldTypeId), acceptableValues);
    }

    public static @NonNull String getName(@NonNull FieldTypeId fieldTypeId) {
        // Only the ind1 code maps to "Ind 1". Every other code, including codes that are not
        // indicators, gets "Ind 2".
        return fieldTypeId.getCode().equals(FieldTypes.IND_1_FIELD_CODE) ? DEFAULT_IND_1_NAME : DEFAULT_IND_2_NAME;
    }

    public static @NonNull ScalarDatatype createIndicatorDatatype(FieldTypeId fieldTypeId) {
        // The datatype is built from the "Indicator_" prefix and the field type id's toString, so
        // each indicator field gets its own datatype.
        return ScalarDatatype.scalarSplitted("Indicator_", fieldTypeId.toString(), String.class);
    }

    public static @NonNull ByIdLoadable<LabeledIdentified<String>, String> unknownIndicatorFactory(
            FieldTypeId fieldTypeId
    ) {
        // Every id that is looked up becomes an unknown indicator, so a blank id fails the hasText
        // assertion in Indicator.createUnknown.
        return id -> Indicator.createUnknown(fieldTypeId, id);
    }

    public @JsonIgnore @NonNull List<Indicator> getAcceptableValues() {
        return acceptableValues;
    }

    /**
     * Zda je mezi přípustnými hodnotami alespoň jedna jiná než standardní prázdný indikátor.
     */
    public @JsonIgnore boolean hasAnyMeaningfulValue() {
        // Only "#" counts as empty here, not " ". An empty list returns false, and a list
        // containing only " " returns true.
        return acceptableValues.stream().anyMatch(id -> !STANDARD_EMPTY_IND.equals(id.getId()));
    }

    private @JsonIgnore @NonNull Indicator createEmpty() {
        return Indicator.createEmpty(getId());
    }

    public Codebook<Indicator, String> toFallbackingCodebook() {
        StaticCodebook<Indicator, String> codebook = StaticCodebook.ofIdentified(acceptableValues);
        // Ids that are not among the acceptable values fall back to a new empty "#" indicator for
        // this field, built by createEmpty, so getById does not come back without a value for such
        // ids.
        return FallbackingCodebook.of(codebook, s -> createEmpty()).fallbackOnGetById();
    }

    public static String toMarcXmlIndicatorValue(@Nullable Field<?> ind, boolean emptyIndicatorInStandardHashFormat) {
        String result = null;
        if (ind != null && ind.hasValueHolder()) {
            // The message supplier is only called when the check fails, and the failure is an
            // IllegalArgumentException thrown by Spring's Assert.
            Assert.isInstanceOf(
                    AcceptableValueFieldValue.class,
                    ind.getExistingValueHolder(),
                    () -> "Indicator %s must have value holder of %s type, but is %s".formatted(
                            ind,
                            AcceptableValueFieldValue.class.getSimpleName(),
                            ind.getExistingValueHolder().getClass().getSimpleName()
                    )
            );
            // The cast is unchecked: the assertion above checks only the raw class, not the type
            // parameter.
            AcceptableValueFieldValue<LabeledIdentified<String>> valueHolder = (AcceptableValueFieldValue<LabeledIdentified<String>>) ind
                    .getExistingValueHolder();
            result = valueHolder.value().getId();
        }
        // For example, a missing field with the flag true gives "#", and a stored " " with the
        // flag false gives " ". A value such as "1" is returned unchanged.
        if (result == null || EMPTY_INDICATORS.contains(result)) {
            result = emptyIndicatorInStandardHashFormat ? STANDARD_EMPTY_IND : WIDE_SUPPORTED_EMPTY_IND;
        }
        return result;
    }

    public static String fromMarcXmlIndicatorValue(@NotEmpty @NonNull String ind) {
        // NOTE: Same empty indicator handling as toMarcXmlIndicatorValue when emptyIndicatorInStandardHashFormat is true
        if (EMPTY_INDICATORS.contains(ind)) {
            // For example, both " " and "#" come back as "#", while "0" is returned as it is.
            return STANDARD_EMPTY_IND;
        }
        return ind;
    }

}
