package cz.sollania.portaro.datatype.structured.view;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;

/**
 * Popis strukturovaneho datoveho typu pro frontend; name urcuje druh typu.
 */
public interface StructuredDatatypeResponse {

    @JsonProperty("name")
    @NonNull
    String name();
}
