package cz.sollania.portaro.commons.object;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Like {@link Valuable} but with possibility to deserialize {@link com.fasterxml.jackson.databind.ObjectMapper}.
 */
public interface ValuableRecord<E> extends Valuable<E> {

    /**
     * Marks the accessor for Jackson so the record component maps to a JSON property.
     */
    @JsonProperty
    E value();

    @Override
    default E getValue() {
        return value();
    }

}
