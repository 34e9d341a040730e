package cz.sollania.portaro.collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Kombinace {@link ArrayList} a {@link HashMap}, kde slouzi {@link HashMap} k indexovani a rychlemu vyhledavani, ale hodnoty se ukladaji i v {@link ArrayList} aby se v nem dalo zachovavat poradi.
 */
public record ArrayListHashMap<K, V>(@NonNull List<V> list, @NonNull Map<K, V> map) {

	public static <K, V> ArrayListHashMap<K, V> of() {
		return new ArrayListHashMap<>(new ArrayList<>(), new HashMap<>());
	}

	public static <K, V> ArrayListHashMap<K, V> of(int initialCapacity) {
		return new ArrayListHashMap<>(new ArrayList<>(initialCapacity), new HashMap<>(initialCapacity));
	}

	public static <K, V> ArrayListHashMap<K, V> ofCopyOf(@NonNull Map<K, V> map) {
		// List order follows the source map's iteration order.
		return new ArrayListHashMap<>(new ArrayList<>(map.values()), new HashMap<>(map));
	}

	public void put(@NonNull K key, @NonNull V value) {
		var previousValue = map.put(key, value);
		if (previousValue == null) {
			list.add(value);
		} else {
			// The list holds the same values as the map; a replaced key moves to the end instead
			// of keeping its position.
			list.remove(previousValue);
			list.add(value);
		}
	}

	public V get(@NonNull K key) {
		return map.get(key);
	}

	public List<V> getAll() {
		// Returns the live backing list; changing it directly breaks the link with the map.
		return list;
	}
	
	public int size() {
		return list.size();
	}

	public Stream<V> stream() {
		return list.stream();
	}

	public Iterator<V> valuesIterator() {
		return list.iterator();
	}

	public V remove(@NonNull K key) {
		var previousValue = map.remove(key);
		if (previousValue != null) {
			// List removal uses equals and drops the first equal value, so equal values under
			// different keys can remove the wrong entry.
			list.remove(previousValue);
		}
		return previousValue;
	}
}
