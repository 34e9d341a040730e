/*
 * Decoded body of the student request: the JSON "Students" array maps to a list that must not be
 * null.
 */
package cz.sollania.portaro.ext.bakalari.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

public final @Value class BakalariStudentDataResponse {

    @JsonProperty("Students")
    @NonNull
    List<BakalariStudent> students;

}
