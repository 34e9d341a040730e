/*
 * An ordered list of sort criteria. Every factory and combinator ends in of(Collection), which
 * drops duplicates by SortingItem equality, keeps the order of first appearance and returns a new
 * Sorting. An existing instance is never changed, and its list comes from Stream.toList, which
 * cannot be modified.
 */
package cz.sollania.portaro.sorting;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record Sorting(List<SortingItem> sortingItems) implements Iterable<SortingItem> {

  public static Sorting of(SortingItem... items) {
    return of(List.of(items));
  }

  public static Sorting of(Collection<SortingItem> items) {
    // distinct keeps the first of equal items, so of(x, y, x) gives x then y, and an item repeated
    // by an append stays at its earlier position.
    return new Sorting(items.stream().distinct().toList());
  }

  public static Sorting ofAsc(String... items) {
    return ofAsc(List.of(items));
  }

  public static Sorting ofAsc(Collection<String> items) {
    return of(ListUtil.convert(items, SortingItem::ofSimpleAsc));
  }

  public static Sorting ofDesc(String... items) {
    return of(ListUtil.convert(List.of(items), SortingItem::ofSimpleDesc));
  }

  public static Sorting ofNullable(SortingItem item) {
    return item == null ? empty() : of(item);
  }

  public static Sorting empty() {
    return of();
  }

  public Sorting append(Sorting sorting) {
    return of(ListUtil.concat(sortingItems(), sorting.sortingItems()));
  }

  /**
   * Empty optionals are dropped before the lists are joined; a present item that equals one
   * already here is then removed by the distinct step in of.
   */
  public Sorting appendNotEmptyOptionals(List<Optional<SortingItem>> sorting) {
    return of(ListUtil.concat(sortingItems(), sorting.stream().filter(Optional::isPresent).map(Optional::get).toList()));
  }

  public Sorting modifyFieldNames(Function<String, String> fieldNameConverter) {
    return of(ListUtil.convert(sortingItems, sortingItem -> sortingItem.mapField(fieldNameConverter)));
  }

  /**
   * Returns the first item with this field, whatever its direction, or null when no item matches.
   */
  public @Nullable SortingItem getByField(@NonNull String field) {
    return sortingItems.stream().filter(item -> item.field().equals(field)).findFirst().orElse(null);
  }

  @Override
  public Iterator<SortingItem> iterator() {
    return sortingItems().iterator();
  }

}
