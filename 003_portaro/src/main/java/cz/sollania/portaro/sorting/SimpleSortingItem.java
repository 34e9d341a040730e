/*
 * An immutable sort criterion made of a field name, a direction and a display text; reverse and
 * mapField return changed copies through the Lombok withers.
 */
package cz.sollania.portaro.sorting;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;

import java.util.function.Function;

import lombok.NonNull;
import lombok.With;

public record SimpleSortingItem(

  @With
  @JsonIgnore
  @NonNull
  String field,

  @With
  @JsonIgnore
  boolean asc,

  @NonNull
  Text text

) implements SortingItem {

  @Override
  public SimpleSortingItem reverse() {
    return withAsc(!asc);
  }

  @Override
  public SimpleSortingItem mapField(Function<String, String> fieldNameConverter) {
    return withField(fieldNameConverter.apply(field()));
  }

  /**
   * Equality and the hash use only the field and the direction and ignore the text. Because equals
   * takes any SortingItem, two items with the same field and direction but different labels count
   * as equal, which is what the distinct step in Sorting relies on.
   */
  @Override
  public boolean equals(Object o) {
    return o instanceof SortingItem that
        && (
          this.asc == that.asc()
          && this.field.equals(that.field())
        );
  }

  @Override
  public int hashCode() {
    int result = field.hashCode();
    result = 31 * result + Boolean.hashCode(asc);
    return result;
  }

  @Override
  public @NonNull String toString() {
    return "SortItem " + id();
  }

}
