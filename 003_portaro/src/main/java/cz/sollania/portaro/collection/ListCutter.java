package cz.sollania.portaro.collection;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Rozsekne pole na ruzne zbytky.
 * <p>
 * Puvodni pole nezmeni, drzi si svuj vlastni zbytek, ktery je kazdou operaci redukovan, a odseknute polozky vzdy vraci.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class ListCutter<F> {

	private @NonNull List<F> remainingItems;

	public static <F> ListCutter<F> ofCopyOf(@NonNull Collection<? extends F> remainingItems) {
		return new ListCutter<>(new ArrayList<>(remainingItems));
	}

	/**
	 * A linked list makes repeated cutFirst calls cheap.
	 */
	public static <F> ListCutter<F> ofLinkedListOf(@NonNull Collection<? extends F> remainingItems) {
		return new ListCutter<>(new LinkedList<>(remainingItems));
	}

	/**
	 * Ze zbyvajicich polozek odsekne polozky, ktere splnuji dany predikat, tedy vraci polozky, ktere splnuji dany predikat a nove zbyle polozky, ktere nesplnuji.
	 * <p>
	 * Aktualni zbytek je nastaven na "to nove zbyle".
	 * <p>
	 * Vracen je list jehoz mnozina i pocet polozek je zavisla jen a jen na operaci tohohle rozsekovace, tj. nema zadnou vazbu ke zbytku.
	 */
	@NonNull
	public List<F> cut(@NonNull Predicate<F> predicate) {
		ListUtil.Splitted<List<F>, List<F>> split = ListUtil.split(remainingItems, predicate);
		// Replaces the remainder with a new list from the split, so earlier references from
		// remainingItems() no longer reflect later cuts.
		this.remainingItems = split.unmatched();
		// Items matching the predicate leave the remainder for good; later cuts only see the
		// unmatched rest.
		return split.matched();
	}

	/**
	 * Ze zbyvajicich polozek odsekne polozky, ktere se daji pretypovat na jiny typ.
	 * <p>
	 * Aktualni zbytek je nastaven na "to nove zbyle".
	 * <p>
	 * Vracen je list jehoz mnozina i pocet polozek je zavisla jen a jen na operaci tohohle rozsekovace, tj. nema zadnou vazbu ke zbytku.
	 */
	@NonNull
	public <T extends F> List<T> cutCastable(@NonNull Class<T> clazz) {
		ListUtil.Splitted<List<T>, List<F>> split = ListUtil.splitCastable(remainingItems, clazz);
		this.remainingItems = split.unmatched();
		return split.matched();
	}

	/**
	 * Ze zbyvajicich polozek odsekne polozky, ktere se daji pretypovat na jiny typ a pretypovana hodnota splnuje dany predikat. Jinak jsou take zaradeny jako zbytek.
	 * <p>
	 * Aktualni zbytek je nastaven na "to nove zbyle".
	 * <p>
	 * Vracen je list jehoz mnozina i pocet polozek je zavisla jen a jen na operaci tohohle rozsekovace, tj. nema zadnou vazbu ke zbytku.
	 */
	@NonNull
	public <T extends F> List<T> cutCastableAnd(@NonNull Class<T> clazz, @NonNull Predicate<T> additionalPredicate) {
		// Items of the right type that fail the predicate stay in the remainder.
		ListUtil.Splitted<List<T>, List<F>> split = ListUtil.splitCastableAnd(remainingItems, clazz, additionalPredicate);
		this.remainingItems = split.unmatched();
		return split.matched();
	}

	/**
	 * Ze zbyvajicich polozek odsekne prvni polozku a vraci ji.
	 * <p>
	 * Aktualni zbytek je bez vracene polozky.
	 */
	public F cutFirst() {
		// Throws NoSuchElementException when nothing remains; this mutates the current remainder
		// in place.
		return remainingItems.removeFirst();
	}

	@NonNull
	public List<F> remainingItems() {
		// Returns the live remainder, not a copy.
		return remainingItems;
	}

	public boolean hasRemainingItems() {
		return !remainingItems.isEmpty();
	}

	public void assertEmpty() {
		if (hasRemainingItems()) {
			throw new IllegalStateException("ListCutter still has some remaining items: " + remainingItems);
		}
	}

	public void assertRest(@NonNull Predicate<F> predicate) {
		// An empty remainder always passes.
		List<? extends F> notMatchingItems = remainingItems.stream()
				.filter(remainingItem -> !predicate.test(remainingItem))
				.toList();
		if (!notMatchingItems.isEmpty()) {
			throw new IllegalStateException("ListCutter still has some remaining items not matching given predicate: " + notMatchingItems);
		}
	}

	@Override
	public String toString() {
		return "ListCutter{" + remainingItems.size() + " remaining}";
	}
}
