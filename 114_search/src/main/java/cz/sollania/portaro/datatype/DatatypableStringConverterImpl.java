/*
 * Turns text, or the simple values a value editor sends, into objects of a datatype. Strings take
 * the convertFromString path, where a list datatype is split at commas and each item goes through
 * convertScalar like a scalar value. convertFromSimpleTypePreservingStructure walks collections
 * item by item, takes maps with an "id" key by that id, and passes anything else as its toString
 * to convertFromString. convertScalar tries the def_val groups first, then INIVAL, then the
 * conversion service.
 */
package cz.sollania.portaro.datatype;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.LabeledValuesGroup;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.object.AcceptableValueGroupItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.ConversionFailedException;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.util.StringUtils;

/**
 * Hodnoty ciselniku (VAL/EDV z def_val, INIVAL z ini_valhod) hleda v jejich skupine podle kodu
 * (neznamy kod INIVAL je chyba prevodu); ostatni prevadi conversion service na java typ datoveho typu. Seznam je v textu oddeleny carkami.
 */
@RequiredArgsConstructor
public class DatatypableStringConverterImpl implements DatatypableStringConverter {

    /**
     * Lookup uses ScalarDatatype equality, which is by name only, so a datatype named like NUMBER
     * converts to Integer whatever its own javaType is.
     */
    private static final Map<ScalarDatatype, Class<?>> BASIC_JAVA_TYPES = Map.of(
            CoreConstants.Datatype.NUMBER, Integer.class,
            CoreConstants.Datatype.BOOLEAN, Boolean.class,
            CoreConstants.Datatype.DEPARTMENT, Department.class
    );

    @NonNull private final ConversionService conversionService;
    @NonNull private final ByIdLoadable<LabeledValuesGroup<LabeledIdentified<String>>, String> defValAcceptableValuesGroupLoader;
    @NonNull private final ByIdLoadable<LabeledValuesGroup<LabeledIdentified<String>>, String> iniAcceptableValuesGroupLoader;

    @Override
    public @Nullable Object convertFromString(@Nullable String value, Datatype datatype) {
        if (value == null) {
            return null;
        }
        if (datatype instanceof ListDatatype listDatatype) {
            // Example: "1, 2,,3" with a list of NUMBER splits to "1", " 2", "", "3"; trimming and
            // dropping the empty item leave "1", "2", "3", which become the Integers 1, 2 and 3.
            return Arrays.stream(StringUtils.commaDelimitedListToStringArray(value))
                    .map(String::trim)
                    .filter(item -> !item.isEmpty())
                    .map(item -> convertScalar(item, listDatatype.getNestedDatatype()))
                    .toList();
        }
        // Any datatype that is not a ListDatatype is cast to ScalarDatatype, so another Datatype
        // implementation fails here with ClassCastException.
        return convertScalar(value, (ScalarDatatype) datatype);
    }

    @Override
    public @Nullable Object convertFromSimpleTypePreservingStructure(@Nullable Object value, Datatype datatype) {
        if (value == null) {
            return null;
        }
        if (value instanceof Collection<?> items) {
            // A scalar datatype is used as it is, so a collection given with a scalar datatype is
            // still converted item by item and returned as a list.
            ScalarDatatype itemDatatype = datatype instanceof ListDatatype listDatatype ? listDatatype.getNestedDatatype() : (ScalarDatatype) datatype;
            return items.stream()
                    .map(item -> convertFromSimpleTypePreservingStructure(item, itemDatatype))
                    .toList();
        }
        if (value instanceof Map<?, ?> object && object.containsKey("id")) {
            // objekt, jak ho pise editor hodnoty (napr. oddeleni {"id":..., "text":...}), se bere podle sveho id
            return convertFromSimpleTypePreservingStructure(object.get("id"), datatype);
        }
        // Numbers, booleans and maps without an "id" key are converted from their toString, so 5
        // with NUMBER becomes "5" and then the Integer 5.
        return convertFromString(value.toString(), datatype);
    }

    private Object convertScalar(@NonNull String value, @NonNull ScalarDatatype datatype) {
        // Group checks are name-prefix checks, so a datatype named VALZEME counts as group VAL.
        if (datatype.isOfGroup("VAL") || datatype.isOfGroup("EDV")) {
            // Kod, ktery ve skupine def_val neni (napr. v datech zaznamu), dostane zastupnou polozku.
            return defValAcceptableValuesGroupLoader.getById(datatype.getName())
                    .findById(value)
                    .orElseGet(() -> AcceptableValueGroupItem.createUnknown(value, datatype.getName()));
        }
        if (datatype.isOfGroup("INIVAL")) {
            return findInGroup(iniAcceptableValuesGroupLoader, value, datatype);
        }
        // Datatypes missing from the map keep their own javaType, which is Object for a datatype
        // created by name only.
        Class<?> javaType = BASIC_JAVA_TYPES.getOrDefault(datatype, datatype.getJavaType());
        // Object and String need no conversion, and a type the service cannot make from a string
        // keeps the raw text, so the value of such a datatype passes through unchanged.
        if (javaType == Object.class || javaType == String.class || !conversionService.canConvert(String.class, javaType)) {
            return value;
        }
        // A text the service cannot parse, e.g. "abc" as Integer, makes the service throw its
        // ConversionException.
        return conversionService.convert(value, javaType);
    }

    private LabeledIdentified<String> findInGroup(ByIdLoadable<LabeledValuesGroup<LabeledIdentified<String>>, String> groupLoader, String value, ScalarDatatype datatype) {
        // The datatype name is the group id. An unknown code throws ConversionFailedException from
        // String to LabeledIdentified, wrapping an IllegalArgumentException that names the value
        // and the group.
        return groupLoader.getById(datatype.getName())
                .findById(value)
                .orElseThrow(() -> new ConversionFailedException(TypeDescriptor.valueOf(String.class), TypeDescriptor.valueOf(LabeledIdentified.class), value,
                        new IllegalArgumentException("Value '%s' is not in acceptable values group %s".formatted(value, datatype.getName()))));
    }
}
