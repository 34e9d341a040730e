/*
 * Immutable classroom entry with id, name, short name and an optional sisid; equality and hash
 * code compare only the id.
 */
package cz.sollania.portaro.ext.edupage.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.object.NamedIdentified;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class EdupageClassroom implements NamedIdentified<String> {
    @EqualsAndHashCode.Include
    @NonNull
    String id;
    @NonNull
    String name;
    /**
     * Mapped from the JSON key short.
     */
    @JsonProperty("short")
    @NonNull
    String shortName;
    @JsonProperty("sisid")
    String sisId;
}
