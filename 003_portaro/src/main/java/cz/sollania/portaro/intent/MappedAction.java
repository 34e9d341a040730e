/*
 * Action identified by a type string with optional typed params. withoutParams builds a Void-typed
 * instance with null params, and kind() adds "mapped-action" to Jackson output.
 */
package cz.sollania.portaro.intent;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record MappedAction<E>(
        @NonNull String actionType,
        @Nullable E params
) implements DefinedAction {

    public static MappedAction<Void> withoutParams(@NonNull String type) {
        return new MappedAction<>(type, null);
    }

    @JsonProperty
    @NonNull
    public String kind() {
        return "mapped-action";
    }

}
