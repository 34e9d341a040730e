package cz.sollania.portaro.ext.edookit.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

/**
 * Implementation of JSON document from Edookit service (teacher data).
 */
@Value
public class EdookitTeacherDataResponse {

  @JsonProperty("Employees")
  @NonNull
  List<EdookitTeacher> teachers;
}
