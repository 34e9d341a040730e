package cz.sollania.portaro.collection;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

/**
 * Rozsekne mnozinu na ruzne zbytky.
 * <p>
 * Drzi si svuj vlastni zbytek, ktery je kazdou operaci redukovan, a odseknute polozky vzdy vraci.
 */
@RequiredArgsConstructor
public final class SetCutter<F> {

	private @NonNull Set<? extends F> remainingItems;

	public SetCutter(@NonNull Collection<? extends F> remainingItems) {
		// Copies into an insertion-ordered set, so duplicates collapse and cutFirst takes the
		// earliest added item.
		this.remainingItems = new LinkedHashSet<>(remainingItems);
	}

	/**
	 * Ze zbyvajicich polozek odsekne polozky, ktere splnuji dany predikat, tj. vraci mnozinu polozek, ktere splnuji dany predikat a nove zbyle polozky, ktere nesplnuji.
	 * <p>
	 * Aktualni zbytek je nastaven na "to nove zbyle".
	 */
	@NonNull
	public Set<F> cut(@NonNull Predicate<F> predicate) {
		ListUtil.Splitted<Set<F>, Set<F>> split = ListUtil.splitSet(remainingItems, predicate);
		// The remainder becomes the split's unmatched set, so cutFirst afterwards depends on
		// whether that set is mutable and ordered.
		this.remainingItems = split.unmatched();
		return split.matched();
	}

	/**
	 * Ze zbyvajicich polozek odsekne prvni polozku a vraci ji.
	 * <p>
	 * Aktualni zbytek je bez vracene polozky.
	 */
	public F cutFirst() {
		// Throws NoSuchElementException when the set is empty.
		var first = remainingItems.iterator().next();
		// Remove must succeed for the element just read; a false result means the set changed in
		// between.
		Assert.state(remainingItems.remove(first), "Concurrent modification of remaining items in SetCutter");
		return first;
	}

	@NonNull
	public Set<? extends F> remainingItems() {
		return remainingItems;
	}

	public boolean hasRemainingItems() {
		return !remainingItems.isEmpty();
	}

	@Override
	public String toString() {
		return "SetCutter{" + remainingItems.size() + " remaining}";
	}
	
}
