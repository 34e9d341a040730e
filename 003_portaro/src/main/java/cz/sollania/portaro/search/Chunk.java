/*
 * Holds one batch of items from a sequential read, together with either a cursor for fetching the
 * next batch or a flag saying that no batch follows. The constructor is private, so instances come
 * from the factories: of pairs items with a non-null cursor, while ofDefinitelyFinal and ofNothing
 * set the flag and leave the cursor null. withItems keeps the flag and the cursor but swaps in a
 * new list, possibly of another item type, such as items mapped from the originals.
 */
package cz.sollania.portaro.search;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

import org.springframework.lang.Nullable;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode(doNotUseGetters = true)
@ToString(doNotUseGetters = true)
public class Chunk<ITEM, C> implements Iterable<ITEM> {

  boolean isDefinitelyFinal;

  @NonNull
  List<ITEM> items;

  @Nullable
  C nextChunkCursor;

  public static <ITEM, C> Chunk<ITEM, C> of(@NonNull List<ITEM> items, @NonNull C nextChunkCursor) {
    return new Chunk<>(false, items, nextChunkCursor);
  }

  public static <ITEM, C> Chunk<ITEM, C> ofDefinitelyFinal(@NonNull List<ITEM> items) {
    return new Chunk<>(true, items, null);
  }

  public static <ITEM, C> Chunk<ITEM, C> ofNothing() {
    return ofDefinitelyFinal(List.of());
  }

  public <T> Chunk<T, C> withItems(@NonNull List<T> newItems) {
    return new Chunk<>(isDefinitelyFinal, newItems, nextChunkCursor);
  }

  @NonNull
  public C getNextChunkCursor() {
    // A final chunk has no cursor, so asking for one throws an error instead of returning null.
    if (isDefinitelyFinal) {
      throw new IllegalStateException("Chunk is final, cannot get next-chunk cursor");
    }
    return Objects.requireNonNull(nextChunkCursor);
  }

  @NonNull
  public Optional<C> getOptionalNextChunkCursor() {
    if (isDefinitelyFinal) {
      return Optional.empty();
    }
    return Optional.ofNullable(nextChunkCursor);
  }

  public int size() {
    return items.size();
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  @Override
  public Iterator<ITEM> iterator() {
    return getItems().iterator();
  }
}
