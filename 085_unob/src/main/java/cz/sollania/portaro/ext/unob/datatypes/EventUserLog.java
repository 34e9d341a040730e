/*
 * Record for one user entry in an event log, binding the JSON keys "uco", "study" and "job" to the
 * components id, studyType and jobTitle.
 */
package cz.sollania.portaro.ext.unob.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

public record EventUserLog(@JsonProperty("uco") String id,
                           @JsonProperty("firstName") String firstName,
                           @JsonProperty("lastName") String lastName,
                           @JsonProperty("study") String studyType,
                           @JsonProperty("job") String jobTitle,
                           @JsonProperty("email") String email) {
}
