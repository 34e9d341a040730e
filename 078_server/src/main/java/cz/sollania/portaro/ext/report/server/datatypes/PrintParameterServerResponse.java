/*
 * Immutable description of one print parameter, mapping PascalCase JSON keys to Java fields
 * through Jackson, with Lombok generating the constructor and getters.
 */
package cz.sollania.portaro.ext.report.server.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

@Value
public class PrintParameterServerResponse {

    @NonNull
    @JsonProperty("Guid")
    String id;

    @NonNull
    @JsonProperty("InternalName")
    String internalName;

    @NonNull
    @JsonProperty("Name")
    String name;

    @JsonProperty("HelpText")
    String helpText;

    @JsonProperty("IsVisible")
    boolean visible;

    @JsonProperty("Choices")
    List<ParameterChoicesServerResponse> choices;

    @JsonProperty("Selection")
    List<String> selection;

    /**
     * These are plain flags; nothing here checks that Selection's size agrees with SelectMultiple.
     */
    @JsonProperty("SelectMultiple")
    boolean selectMultiple;

    @JsonProperty("MayBeNull")
    boolean mayBeNull;

    @JsonProperty("MayBeEmpty")
    boolean mayBeEmpty;

    @JsonProperty("SourceMode")
    String sourceMode;

    @JsonProperty("SourceType")
    String sourceType;

    @JsonProperty("ControlType")
    String controlType;
}
