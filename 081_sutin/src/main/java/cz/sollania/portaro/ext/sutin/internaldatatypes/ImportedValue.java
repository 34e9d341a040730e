/*
 * Holds the result of importing one value: an Ok with a non-null value, or Problems with messages.
 * The interface is sealed, so callers can switch over exactly these two cases.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public sealed interface ImportedValue<T> {

  record Ok<T>(@NonNull T value) implements ImportedValue<T> {
    public static <T> ImportedValue<T> of(T value) {
      return new ImportedValue.Ok<>(value);
    }
  }

  record Problems<T>(List<String> problems) implements ImportedValue<T> {

    public static <T> ImportedValue<T> of(String problem) {
      var ret = new ArrayList<String>();
      ret.add(problem);
      return new Problems<>(ret);
    }

    /**
     * Joins the messages with one message per line.
     */
    public String collect() {
      return String.join("\n", this.problems);
    }

  }

}
