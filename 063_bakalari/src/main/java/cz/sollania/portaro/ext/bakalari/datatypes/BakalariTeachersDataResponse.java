/*
 * Decoded body of the staff request: the JSON "Staff" array maps to the teachers list, which must
 * not be null.
 */
package cz.sollania.portaro.ext.bakalari.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

public final @Value class BakalariTeachersDataResponse {

    @JsonProperty("Staff")
    @NonNull
    List<BakalariTeacher> teachers;

}
