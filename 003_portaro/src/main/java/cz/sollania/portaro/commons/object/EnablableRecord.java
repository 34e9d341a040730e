/*
 * Exposes the enabled flag in record style, with the Enablable getter delegating to it.
 */
package cz.sollania.portaro.commons.object;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("deprecation")
public interface EnablableRecord extends Enablable {

    @JsonProperty
    boolean enabled();

    /**
     * JsonIgnore keeps the flag from being serialized twice, because enabled() is already the JSON
     * property.
     */
    @Override
    @JsonIgnore
    @Deprecated
    default boolean isEnabled() {
        return enabled();
    }

}
