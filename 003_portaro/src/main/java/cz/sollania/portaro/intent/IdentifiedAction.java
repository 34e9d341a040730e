/*
 * Action named by a non-null string id; the @JsonProperty kind() adds the constant
 * "identified-action" to Jackson output.
 */
package cz.sollania.portaro.intent;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.object.IdentifiedRecord;

import lombok.NonNull;

public record IdentifiedAction(@NonNull String id) implements DefinedAction, IdentifiedRecord<String> {

    public static IdentifiedAction create(@NonNull String id) {
        return new IdentifiedAction(id);
    }

    @JsonProperty
    @NonNull
    public String kind() {
        return "identified-action";
    }

}
