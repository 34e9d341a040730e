/*
 * Describes the allowed values for one indicator position of a field type, with a default and
 * lookup by value.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.object.Identified;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;

public interface IndicatorType extends Identified<Serializable> {

    /**
     * The id is ind-type_ followed by the field type id's text and the position, so the same pair
     * always gives the same id.
     */
    static String createId(FieldTypeId topfieldTypeId, int indicatorNumber) {
        return String.format("ind-type_%s_%s", topfieldTypeId, indicatorNumber);
    }

    /**
     * Prázdná hodnota indikátoru (mezera).
     */
    char EMPTY_IND = ' ';

    String DEFAULT_NAME = "default";

    /**
     * Podpolový kód indikátoru 1
     */
    String IND1_SUBFIELD_CODE = "ind1";

    /**
     * Podpolový kód indikátoru 2
     */
    String IND2_SUBFIELD_CODE = "ind2";

    /**
     * @return všechny možné indikátory
     */
    @JsonIgnore
    List<Indicator> getIndicators();

    /**
     * @return výchozí indikátor
     */
    @JsonIgnore
    Indicator getDefault();

    /**
     * Returns the first indicator whose id equals the given character, or empty if none matches.
     */
    @JsonIgnore
    default Optional<Indicator> getByValue(Character value) {
        return getIndicators().stream()
            .filter(indicator -> indicator.getId().equals(value))
            .findFirst();
    }

}
