/*
 * Contract for intents, each exposing a non-null type that Jackson serializes.
 */
package cz.sollania.portaro.intent;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;

public interface Intent {

    @JsonProperty
    @NonNull
    String type();

}
