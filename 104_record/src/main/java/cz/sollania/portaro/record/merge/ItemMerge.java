/*
 * Describes how one item takes part in a merge: the item itself, the way it is merged, and for a
 * replace the item that takes its place. Instances come only from the three static factories.
 */
package cz.sollania.portaro.record.merge;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ItemMerge<E> {

	@Getter
	private final @NonNull E item;

	@Getter
	private final ItemMergingWay way;

	@Getter
	private final @Nullable E replacement;

	public static <E> ItemMerge<E> byReplace(E item, E replacement) {
		return new ItemMerge<E>(item, ItemMergingWay.REPLACE, replacement);
	}

	/**
	 * Pairs the item with the MOVE way and leaves the replacement null.
	 */
	public static <E> ItemMerge<E> byInsert(E item) {
		return new ItemMerge<E>(item, ItemMergingWay.MOVE, null);
	}

	public static <E> ItemMerge<E> byDelete(E item) {
		return new ItemMerge<E>(item, ItemMergingWay.DELETE, null);
	}

	public enum ItemMergingWay {
		MOVE,
		REPLACE,
		DELETE
	}
}
