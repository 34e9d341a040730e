/*
 * A sort criterion whose string id is a direction prefix followed by a field name, where the "-"
 * prefix means descending, so "-name" sorts by name descending. The static factories build
 * SimpleSortingItem instances, either from a field and a direction or by parsing such an id. The
 * default id() joins the prefix and the field again, and isDefault compares that id with
 * DEFAULT_SORTING_ID.
 */
package cz.sollania.portaro.sorting;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentifiedRecord;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.web.PlaceholderTemplate;

import java.util.function.Function;

import lombok.NonNull;

public interface SortingItem extends LabeledIdentifiedRecord<String> {

  PlaceholderTemplate SEARCH_SORTING_MESSAGE_CODE_TEMPLATE =
      new PlaceholderTemplate("hledani.razeni.podle.{id}");

  String ASC_PREFIX = "";
  String DESC_PREFIX = "-";
  String DEFAULT_SORTING_ID = "relevance";

  static SortingItem ofSimpleFieldAndOrder(String field, boolean asc) {
    Text text = createDefaultText(field, asc);
    return new SimpleSortingItem(field, asc, text);
  }

  static SortingItem ofSimpleId(String id) {
    String field = parseField(id);
    boolean asc = parseAsc(id);
    return SortingItem.ofSimpleFieldAndOrder(field, asc);
  }

  static SortingItem ofSimpleAsc(String field) {
    return ofSimpleFieldAndOrder(field, true);
  }

  static SortingItem ofSimpleDesc(String field) {
    return ofSimpleFieldAndOrder(field, false);
  }

  static SortingItem ofSimpleIdAsNativeTextAsc(String field) {
    return new SimpleSortingItem(field, true, Texts.ofNative(field));
  }

  static SortingItem ofSimpleIdAsNativeTextDesc(String field) {
    return new SimpleSortingItem(field, false, Texts.ofNative(field));
  }

  /**
   * Fills the message code template with the full id, prefix included, so the two directions of
   * one field get separate codes; Texts then builds the text from that code, with the id passed as
   * the native alternative.
   */
  @NonNull
  static Text createDefaultText(String field, boolean asc) {
    String id = (asc ? ASC_PREFIX : DESC_PREFIX) + field;
    String messageCode = SEARCH_SORTING_MESSAGE_CODE_TEMPLATE
        .withParameter("id", id)
        .build();
    return Texts.ofMessageCodedOrNativeOrEmptyNative(messageCode, id);
  }

  /**
   * parseAsc checks only for a leading DESC_PREFIX, so any id without a leading "-" counts as
   * ascending; for example, "-title" gives the field "title", descending.
   */
  private static String parseField(String id) {
    boolean asc = parseAsc(id);
    return StringUtil.removePrefix(id, asc ? ASC_PREFIX : DESC_PREFIX);
  }

  private static boolean parseAsc(String id) {
    return !id.startsWith(DESC_PREFIX);
  }

  @Override
  default String id() {
    return (asc() ? ASC_PREFIX : DESC_PREFIX) + field();
  }

  /**
   * Compares the computed id, so the direction must match as well as the field.
   */
  default boolean isDefault() {
    return id().equals(DEFAULT_SORTING_ID);
  }

  @JsonIgnore
  @NonNull
  String field();

  @JsonIgnore
  boolean asc();

  @JsonIgnore
  SortingItem reverse();

  SortingItem mapField(Function<String, String> fieldNameConverter);

}
