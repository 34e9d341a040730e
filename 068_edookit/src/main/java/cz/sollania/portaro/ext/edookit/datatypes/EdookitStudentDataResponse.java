package cz.sollania.portaro.ext.edookit.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

/**
 * Implementation of JSON document from Edookit service (student data).
 */
@Value
public class EdookitStudentDataResponse {

  /**
   * List of students.
   */
  @JsonProperty("Students")
  @NonNull
  List<EdookitStudent> students;
}
