package cz.sollania.portaro.commons.util;

import cz.sollania.portaro.commons.convert.ConversionException;
import cz.sollania.portaro.commons.convert.ItemToIdConverter;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

/**
 * Funkce pracující s daty v kolekcích (List, Stream, etc.).
 *
 * */
public class ListUtil {

	// ------------------------
	// CREATE
	// ------------------------

	/**
	 * Pokud je položka prázdná, vrátí prázdný seznam. Jinak vrátí seznam s jednou položkou.
	 */
	public static <E> List<E> singletonListOrEmptyIfNull(E item) {
		if (item == null) {
			return List.of();
		}
		return List.of(item);
	}

	public static <E> List<E> singletonModifiableList(@NonNull E item) {
		return new ArrayList<>(List.of(item));
	}

	/**
	 * Pokud není kolekce prázdná, vrátí ji v nezměněné podobě,
	 * jinak vrátí null.
	 *
	 * Hodí se například pro nastavení nullu místo prázdného seznamu v datovém modelu
	 *
	 * @param list	kolekce nebo null
	 */
	public static <COLL extends Collection<E>, E> @Nullable COLL notEmptyCollection(@Nullable COLL list) {
		if (list == null || list.isEmpty())
			return null;
		return list;
	}

	@NonNull
	public static <E> List<E> notNullList(List<E> list) {
		if (list == null) {
			return List.of();
		}
		return list;
	}

	/** Aby výsledný seznam byl "modifiable", tedy s možností přidávání prvků, což ani notNullList ani Collections.emptyList umožnit nemohou */
	public static <E> List<E> notNullModifiableList(List<E> list) {
		if (list == null) {
			return new ArrayList<>();
		} else {
			// The list is copied even when it is not null, so the caller's list is never shared or
			// modified.
			return new ArrayList<>(list);
		}
	}

	@NonNull
	public static <E> Stream<E> notNullStream(@Nullable Collection<E> list) {
		if (list == null)
			return Stream.empty();
		else
			return list.stream();
	}

	public static <E> List<E> requireNotEmpty(@NonNull List<E> list) {
		return requireNotEmpty(list, "List cannot be empty");
	}

	public static <E> List<E> requireNotEmpty(@NonNull List<E> list, String message) {
		if (list.isEmpty()) {
			throw new IllegalArgumentException(message);
		}
		return list;
	}

	/**
	 * Převede hodnotu pomocí daného konvertoru, který je nastavený na konverzi kolekcí
	 * (tedy ne na konverzi prvků kolekce - vstupem je List, ne jeden prvek),
	 * voláme ale konverzi jen v jednom objektu, takže si objekt uložíme do jednoprvkového seznamu,
	 * a vrátíme pak první prvek výsledného seznamu.
	 * </br></br>
	 * Pokud je výsledný seznam prázdný nebo je jeho první prvek null, vyhodí výjimku.
	 *
	 * @param source			konvertovaná hodnota (ne list)
	 * @param listConverter	konvertor, který je zamýšlený pro převod seznamů, tedy přijímá a vrací seznam.
	 * </br>
	 */
	public static <S, T> T convertSingle(@NonNull S source, @NonNull Converter<List<? extends S>, List<T>> listConverter) {
		List<T> converted = listConverter.convert(List.of(source));
		// An empty converter result, or a null first element, makes orElseThrow throw
		// NoSuchElementException.
		return firstOrEmptyOptional(converted).orElseThrow();
	}

	// ------------------------
	// Iterable<E> -> List<E>
	// ------------------------

	public static <E> Stream<E> iteratorToStream(Iterator<E> iterator) {
		// The Iterable can be iterated only once, because it hands out the same iterator every
		// time.
		Iterable<E> iterable = () -> iterator;
		return StreamSupport.stream(iterable.spliterator(), false);
	}

	/** Převede Iterable na seznam a ten předá konvertoru seznamů */
	public static <E, F> List<F> convertIterable(Iterable<E> iterable, Converter<List<? extends E>, List<F>> listConverter) {
		List<E> collect = StreamSupport.stream(iterable.spliterator(), false).collect(Collectors.toList());
		return listConverter.convert(collect);
	}

	/**
	 * Převede všechny položky seznamu daným konvertorem.
	 *
	 * Vstupní seznam nesmí obsahovat žádnou položku null
	 * a konvertor nesmí vrátit null.
	 *
	 * V opačném případě dojde k výjimce {@link ConversionException}.
	 *
	 * Pro volnější variantu viz {@link #convert(Iterable, Converter)}
	 */
	public static <E, F> List<F> convertStrict(@NonNull Iterable<? extends E> list, Converter<E, F> modifier) {
		// Every null is fatal here: a null source item throws before the converter runs, and a
		// null result throws right after it.
		return convert(list, modifier, false, false, false);
	}

	/** Null prvky vstupu jsou předány konvertoru, null výsledky konverze se do výstupu nepřidají.
	 * Pro null vstup vrací null. */
	public static <E, F> List<F> convert(@Nullable Iterable<? extends E> list, Converter<E, F> modifier) {
		// Null source items reach the converter, and null results are silently dropped. The output
		// can therefore be shorter than the input.
		return convert(list, modifier, true, false, true);
	}

	/**
	 * @param allowNullSourceValues		zda lze v list použít null prvky, jinak se vyhodí výjimka
	 * @param preserveNullTargetValues	jestli chceme v případě null výstupních hodnot null hodnotu do výsledného listu přidat, jinak se vynechá.
	 *									Má smysl jen s allowNullTargetValues nastaveným na true.
	 * @param allowNullTargetValues		zda smí konvertor vrátit null, jinak se vyhodí výjimka
	 */
	public static <E, F> @Nullable List<F> convert(@Nullable Iterable<? extends E> list, Converter<E, F> modifier, boolean allowNullSourceValues, boolean preserveNullTargetValues, boolean allowNullTargetValues) throws ConversionException {
		// A null input yields null, not an empty list. Null elements of a non-null input are
		// handled by the three flags below.
		if (list == null)
			return null;
		// A Collection knows its size up front, so the result is presized. A plain Iterable starts
		// with the default capacity.
		List<F> result = list instanceof Collection ? new ArrayList<>(((Collection<?>)list).size()) : new ArrayList<>();
		for (E sourceItem : list) {
			if (sourceItem == null && !allowNullSourceValues) {
				throw new ConversionException(String.format("Source item cannot be null (list %s)", list));
			}
			F convertedValue = modifier.convert(sourceItem);

			if (convertedValue == null && !allowNullTargetValues) {
				throw new ConversionException(String.format("Converted item cannot be null (converted from: %s)", sourceItem));
			}

			// When allowNullTargetValues is false this branch is never reached with null, because
			// the check above has already thrown. That is why preserveNullTargetValues only
			// matters together with it.
			if (convertedValue == null && !preserveNullTargetValues) {
				continue;
			}

			result.add(convertedValue);
		}
		return result;
	}

	/**
	 * Převede seznam objektů na seznam jejich idček
	 */
	@NonNull
	public static <E extends Identified<ID>, ID> List<ID> getListOfIds(@NonNull Collection<? extends E> list) {
		return convert(list, new ItemToIdConverter());
	}

	/**
	 * Převede seznam objektů na seznam jejich idček
	 * pokud je zdrojový objekt null, vrátí null
	 */
	public static <E extends Identified<ID>, ID> @Nullable List<ID> getListOfIdsNullable(@Nullable Collection<? extends E> list) {
		return convert(list, new ItemToIdConverter());
	}

	// -------------------------
	// Other
	// -------------------------

	public static <E extends Identified<ID>, ID> E getById(Collection<E> list, ID id) {
		return getByIdOrNull(list, id);
	}

	/**
	 * Získá z kolekce objektů konkrétní objekt identifikovaný předaným id.
	 *
	 * Pokud v seznamu není daný objekt obsažený, vrátí null.
	 */
	public static <E extends Identified<ID>, ID> E getByIdOrNull(Collection<E> list, ID id) {
		return findById(list, id).orElse(null);
	}

	/**
	 * Získá z kolekce objektů konkrétní objekt identifikovaný předaným id.
	 *
	 * Pokud v seznamu není daný objekt obsažený, vyhodí výjimku.
	 */
	public static <E extends Identified<ID>, ID> E getByIdOrThrow(Collection<E> list, ID id) {
		return findById(list, id)
				.orElseThrow(() -> new NoSuchElementException("No element by id %s in list %s".formatted(id, list.size() <= 5 ? list : list.stream().limit(5).toList()+"...")));
	}

	public static <E extends Identified<ID>, ID> Optional<E> findById(Collection<E> list, ID id) {
		// The first element whose id equals the given id wins. An element with a null id throws a
		// NullPointerException here.
		return list.stream().filter(e -> e.getId().equals(id)).findFirst();
	}

	public static boolean isNullOrEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isNullOrEmpty(Map<?,?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean hasLength(Collection<?> list) {
		return !isNullOrEmpty(list);
	}

	public static boolean hasLength(Map<?,?> map) {
		return map != null && !map.isEmpty();
	}

	public static <E extends Identified<ID>, ID> List<E> replaceByObjectId(List<E> list, E obj) {
		return replaceByObjectId(list, obj, Identified::getId);
	}

	/**
	 * V kopii dodaného seznamu nahradí první prvek, který má stejné id jako dodaný objekt.
	 */
	public static <E, ID> List<E> replaceByObjectId(List<E> original, E obj, Converter<E, ID> entityToIdEidConverter) {
		List<E> list = new ArrayList<>(original);
		// Only the first element with a matching id is replaced, and the loop stops there. When no
		// id matches, the copy comes back unchanged. The converter must not return null for any
		// element or for obj, or requireNonNull throws.
		for (int i = 0; i < list.size(); i++) {
			ID listItemId = Objects.requireNonNull(entityToIdEidConverter.convert(list.get(i)));
			ID objId = Objects.requireNonNull(entityToIdEidConverter.convert(obj));
			if (listItemId.equals(objId)) {
				list.set(i, obj);
				break;
			}
		}
		return list;
	}

	/**
	 * Najde položku splňující predikát a nahradí ji výsledkem mergeFunction, pokud žádná není, přidá appendedObject.
	 * Mění předaný seznam, u nemodifikovatelného seznamu tedy vyhodí výjimku.
	 */
	public static <E> void mergeOrAppend(List<E> list, Predicate<E> itemMergeablePredicate, E appendedObject, Function<E, E> mergeFunction) {
		Integer indexOfMergable = null;
		// The whole list is always scanned, even after a match is found, because the last matching
		// index is the one used.
		for (int i = 0; i < list.size(); i++) {
			// pokud bude více položek mergeovatelných, použije se poslední z nich
			if (itemMergeablePredicate.test(list.get(i))) {
				indexOfMergable = i;
			}
		}
		// mergeFunction is applied at most once, and only to that last match. appendedObject is
		// used only when nothing matches.
		if (indexOfMergable != null) {
			E e = list.get(indexOfMergable);
			E merged = mergeFunction.apply(e);
			list.set(indexOfMergable, merged);
		} else {
			list.add(appendedObject);
		}
	}

	/**
	 * Ze seznamu vrátí jen položky vstupující do filtru, v nezměněné podobě a v nezměněném pořadí.
	 *
	 * Nemodifikovatelné
	 */
	public static <E> List<E> filter(@NonNull Collection<? extends E> inputList, @NonNull Predicate<? super E> filter) {
		// The result is unmodifiable and rejects null elements, so filter throws if a null passes
		// the predicate.
		return inputList.stream().filter(filter).collect(Collectors.toUnmodifiableList());
	}

	/**
	 * Najde první prvek v dodané kolekci vyhovující filtru, pokud žádný nevyhovuje, vrátí prázdný optional.
	 */
	public static <E> Optional<E> findFirstMatching(@NonNull Collection<E> inputList, @NonNull Predicate<? super E> filter) {
		return inputList.stream().filter(filter).findFirst();
	}

	/** Najde první prvek v předaném seznamu vyhovující danému filtru, pokud ale neexistuje, vyhodí {@link ItemNotFoundException}. */
	public static <E> E getFirstMatchingOrThrow(@NonNull Collection<E> inputList, @NonNull Predicate<E> filter, Object desiredItemType, Object desiredItemIdentifier) throws ItemNotFoundException {
		return findFirstMatching(inputList, filter).orElseThrow(() -> new ItemNotFoundException(desiredItemType, desiredItemIdentifier));
	}

	/** Najde konkrétní prvek vstupující do filtru, situaci, kdy jich najde více, řeší {@link DataUtils#requireMaxOne} (detekuje se v max dvou hodnotách) */
	public static <E> Optional<? extends E> findSingleMatching(@NonNull Collection<? extends E> inputList, @NonNull Predicate<? super E> filter, Object desiredItemType, Object desiredItemIdentifier) {
		// Two matches are enough to tell "one" from "more than one", so limit(2) stops the search
		// early even on a large collection.
		List<? extends E> max2Items = inputList.stream().filter(filter).limit(2).toList();
		return DataUtils.requireMaxOne(max2Items, desiredItemType, desiredItemIdentifier);
	}

	public static <E> E getSingleMatchingOrThrow(@NonNull Collection<? extends E> inputList, @NonNull Predicate<? super E> filter, Object desiredItemType, Object desiredItemIdentifier) throws ItemNotFoundException {
		return findSingleMatching(inputList, filter, desiredItemType, desiredItemIdentifier).orElseThrow(() -> new ItemNotFoundException(desiredItemType, desiredItemIdentifier));
	}

	/** Najde konkrétní prvek vstupující do filtru, situaci, kdy jich najde více, řeší {@link DataUtils#requireMaxOne} (detekuje se v max dvou hodnotách) */
	public static <E> Optional<E> findSingle(@NonNull Collection<E> inputList, @NonNull Predicate<E> filter, Object desiredItemType, Object desiredItemIdentifier) {
		// Same two-item limit as findSingleMatching. This variant keeps the exact element type in
		// the returned Optional.
		List<E> max2Items = inputList.stream().filter(filter).limit(2).toList();
		return DataUtils.requireMaxOne(max2Items, desiredItemType, desiredItemIdentifier);
	}

	/** Ze seznamu ponechá jen položky vstupující do filtru */
	public static <E> void retainItems(Collection<E> inputList, Predicate<E> filter) {
		inputList.removeIf(filter.negate());
	}

	/**
	 * Vrátí kopii inputList bez prvků obsažených v itemsToRemove (porovnává se pomocí equals).
	 *
	 * @param inputList kolekce, ze které se odebírají položky, nezmění se
	 * @param itemsToRemove kolekce s položkami, které se odebírají
	 */
	public static <E> List<E> removeAll(@NonNull Collection<E> inputList, @NonNull Collection<E> itemsToRemove) {
		List<E> list = new ArrayList<E>(inputList);
		list.removeAll(itemsToRemove);
		return list;
	}

	public static <E extends Identified<ID>, ID> List<E> removeById(List<E> inputList,ID id){
		// The result is unmodifiable. Every element with that id is removed, not just the first.
		return inputList.stream().filter(e->!e.getId().equals(id)).toList();
	}

	/** Mandatory remove from the list. If item cannot be removed (list does not contain the item), throws an error. Cloned output list always.
	 * Strict version of remove native list method
	 * */
	public static <E> List<E> removeStrict(List<? extends E> inputList, E item) {
		List<E> list = new ArrayList<E>(inputList);
		// List.remove(Object) removes only the first equal element. Any other copies stay in the
		// result.
		boolean removed = list.remove(item);
		Assert.isTrue(removed, "Nothing to remove, given list does not contain item %s".formatted(item));
		return list;
	}

	/**
	 * Vyfiltruje z kolekce všechny hodnoty null. Nemodifikovatelné
	 */
	public static <E> List<E> filterNulls(Collection<E> inputList) {
		return filter(inputList, Objects::nonNull);
	}

	public static <E> List<E> sort(@NonNull Collection<E> inputList, @NonNull Comparator<? super E> comparator) {
		List<E> result = new ArrayList<>(inputList);
		// The result is always a new mutable list, even for zero or one element, where sorting is
		// skipped.
		if (result.size() <= 1) {
			return result;
		}
		result.sort(comparator);
		return result;
	}

	/**
	 * Vytvoří komparátor, který řadí položky podle jejich pořadí v poskytnutém seznamu.
	 * Položky, které v daném seznamu obsaženy nejsou, budou seřazeny nakonec.
	 */
	public static <E> Comparator<E> createByRuleComparator(@NonNull List<E> rule) {
		return (at1, at2) -> {
			// Elements missing from the rule all get index rule.size(), so they compare as equal
			// to each other and sort after every listed element. Each comparison scans the rule,
			// so long rules make sorting slow.
			int i1 = rule.contains(at1) ? rule.indexOf(at1) : rule.size();
			int i2 = rule.contains(at2) ? rule.indexOf(at2) : rule.size();
			return i1 - i2;
		};
	}

	/** Zaridi, aby seznam byl filtrovany a seridovany stejně jako rule "list prvku", přičemz ze seznamu budou vyfiltrovnay všechny položky, které nejsou v ruli obsaženy */
	public static <E extends Identified<ID>, ID> List<E> filterAndSortByRule(Collection<E> inputList, Collection<ID> rule) {
		return filterAndSortByRule(inputList, rule, new ItemToIdConverter());

	}

	/**
	 * Zajistí, aby seznam byl filtrován a seřazen stejně jako daný seznam.
	 *
	 */
	public static <E, R> List<E> filterAndSortByRule(@NonNull Collection<E> inputList, @NonNull Collection<R> rule, @NonNull Converter<E, R> objectToComparableConverter) {
		List<E> result = new ArrayList<>();
		// The rule drives the order: the result follows the rule's order, not the input's. A rule
		// value that appears twice adds its matches twice. Inputs whose converted value is not in
		// the rule are left out. Cost is rule size times input size. The converter must not return
		// null, or equals throws.
		for (R r : rule) {
			for (E e : inputList) {
				if (objectToComparableConverter.convert(e).equals(r)) {
					result.add(e);
				}
			}
		}
		return result;
	}

	public static <E> void addIfNotContains(List<E> list, E item) {
		if (!list.contains(item)) {
			list.add(item);
		}
	}

	public static <E> void addIfNotNull(List<E> list, @Nullable E item) {
		if (item != null) {
			list.add(item);
		}
	}

	/**
	 * @return Vrátí upravenou kopii dodaného seznamu,
	 * pokud v něm prvek není, bude přidán, jinak nikoli
	 */
	public static <E> List<E> createWithAddedIfNotContains(List<E> list, E item) {
		// Working on a copy lets even an immutable list be passed in.
		ArrayList<E> newList = new ArrayList<>(list); // pro jistotu, kdyby list byl z kategorie immutable
		addIfNotContains(newList, item);
		return newList;
	}

	/**
	 * Převede řetězec s hodnotami oddělenými separátorem na Java list.
	 *
	 * Pokud řetězec bude prázdný, vrátí prázdný seznam
	 */
	public static List<String> toList(String s, String delimiter) {
		if(StringUtil.isNullOrEmpty(s)) {
			return List.of();
		}
		// split takes the delimiter as a regular expression, so characters such as "." or "|" must
		// be escaped. Trailing empty tokens are dropped, for example "a,b,," gives [a, b].
		String[] tokens = s.split(delimiter);
		for( int t = 0 ; t < tokens.length ; t++ ) {
			tokens[t] =	 tokens[t].trim();
		}
		// The result is a fixed-size view over the array: set works, but add and remove throw.
		return Arrays.asList(tokens);
	}

	public static Stream<String> toStream(String s, String delimiter) {
		return toList(s, delimiter).stream();
	}

	/** Pokud je seznam prázdný, vrátí false, jinak přemapuje na booleany a pokud jsou všechny true, pak true, pokud alespoň jedno false, tak false */
	public static <E> boolean isAllTrue(@NonNull List<? extends E> items, @NonNull Converter<E, Boolean> booleanFieldProvider) {
		// An empty list is deliberately false, unlike Stream.allMatch, which is true on an empty
		// stream. The converter must not return null, or unboxing throws.
		if (items.isEmpty()) {
			return false;
		} else {
			return items.stream().allMatch(booleanFieldProvider::convert);
		}
	}

	/** Aby kolekce vrátila true, tak v ní ve streamu musí být alespoň jedna položka, která projede převedením na boolenov true */
	public static <E> boolean isAnyTrue(@NonNull List<E> items, @NonNull Converter<E, Boolean> booleanFieldProvider) {
		return items.stream().anyMatch(booleanFieldProvider::convert);
	}

	/** Vrací pravdu, pokud kolekce obsahuje alespoň jednu z položek items. Položek musí být jedna či více.
	 * */
	public static <E> boolean hasAny(@NonNull Collection<E> list, E... items) {
		// An empty items array is rejected rather than answered with false, so a call with no
		// items is treated as a programming error.
		Assert.notEmpty(items, "Items in hasAny(...) function cannot be empty array");
		return Arrays.stream(items).anyMatch(list::contains);
	}

	/** Obdoba metody {@link #hasAny(Collection, Object[])}, vrací pravdu, pokud jsou všechny položky items přítomné v dané kolekci */
	public static <E> boolean hasAll(@NonNull Collection<E> list, E... items) {
		// An empty items array is rejected here too; otherwise allMatch would vacuously answer
		// true.
		Assert.notEmpty(items, "Items in hasAll(...) function cannot be empty array");
		return Arrays.stream(items).allMatch(list::contains);
	}

	/** Return first item from collection, or null if the collection is null or empty */
	public static <E> E firstOrNull(Collection<E> items) {
		if (hasLength(items)) {
			return items.iterator().next();
		} else {
			return null;
		}
	}

	public static <E> Optional<E> firstOrEmptyOptional(Collection<E> items) {
		return Optional.ofNullable(firstOrNull(items));
	}

	public static <E> E lastOrNull(List<E> items) {
		if (hasLength(items)) {
			// Uses List.getLast, so the list's own last element is returned without a full scan.
			return items.getLast();
		} else {
			return null;
		}
	}

	public static <E> boolean isSubsetOf(Collection<E> list1, Collection<E> list2) {
		return list2.containsAll(list1);
	}

	public static <E> boolean hasSameContent(Collection<E> list1, Collection<E> list2) {
		// Membership is compared in both directions, so element counts are ignored: [a, a, b] and
		// [a, b] have the same content.
		return isSubsetOf(list1, list2) && isSubsetOf(list2, list1);
	}

	public static <E> boolean hasIntersection(Collection<? extends E> list1, Collection<? extends E> list2) {
		return list1.stream().anyMatch(list2::contains);
	}

	/** Na rozdíl od {@link Collection#retainAll(Collection)} nemění existující seznam, ale vrací nový, tedy vytvoří průnik */
	public static <E> List<E> intersection(@NonNull Collection<? extends E> list1, @NonNull Collection<? extends E> list2) {
		// The result is unmodifiable. Order and duplicates follow list1.
		return list1.stream().filter(list2::contains).collect(Collectors.toUnmodifiableList());
	}

	/** Vrací nový seznam spojený ze všech dodaných seznamů, může tak obsahovat duplicity */
	@SafeVarargs
	public static <E> List<E> concat(Collection<? extends E>... lists) {
		List<E> res = new ArrayList<>();
		for (Collection<? extends E> list : lists) {
			res.addAll(list);
		}
		return res;
	}

    /** Vrací seznam, jehož obsahem je sjednocení dodaných seznamů bez duplicit, v pořadí prvního výskytu.
     * Null seznamy jsou přeskočeny */
	@SafeVarargs
	public static <E> List<E> union(Collection<? extends E>... lists) {
		List<E> res = new ArrayList<>();
		for (Collection<? extends E> list : lists) {
			if (list == null) {
				continue;
			}
			for (E item : list) {
				// contains runs on the growing result for every item, so the cost grows
				// quadratically with the total number of items. The order of first occurrence is
				// kept.
				addIfNotContains(res, item);
			}
		}
		return res;
	}

	/** Vrací RO set obsahující sjednocení dodaných seznamů. Pokud je více položek s totožným equals, bude v setu ta, která je uvedena jako první */
	@SafeVarargs
	public static <E> Set<E> unionSet(Collection<? extends E>... lists) {
		// The result is unmodifiable and keeps no order. Null lists are skipped.
		return Arrays.stream(lists).filter(Objects::nonNull).flatMap(Collection::stream).collect(Collectors.toUnmodifiableSet());
	}

	/** Vrátí nový set obsahující daný prvek a všechny prvky dodané kolekce */
	public static <E> Set<E> createNewSetPrepending(E item, Collection<? extends E> list) {
		Set<E> res = new HashSet<>();
		// The item is added first, but a HashSet keeps no order and no duplicates, so "prepending"
		// only affects which of two equal elements is kept.
		res.add(item);
		res.addAll(list);
		return res;
	}

	/** Vrátí nový list, který obsahuje daný prvek na začátku a za ním prvky dodané kolekce */
	public static <E> List<E> createNewListPrepending(E item, Collection<? extends E> list) {
		ArrayList<E> res = new ArrayList<>();
		res.add(item);
		res.addAll(list);
		return res;
	}

	/** Vrátí nový list, který obsahuje prvky dodané kolekce a za nimi dané prvky */
	@SafeVarargs
	public static <E> List<E> createNewListAppending(Collection<? extends E> list, E... items) {
		ArrayList<E> res = new ArrayList<>(list);
		res.addAll(Arrays.asList(items));
		return res;
	}

	public static <E> Stream<E> createStreamListPrepending(E item, Stream<? extends E> list) {
		return Stream.concat(Stream.of(item), list);
	}

	/** Vrátí nový set obsahující prvky dodané kolekce a dané prvky */
	@SafeVarargs
	public static <E> Set<E> createNewSetAppending(Collection<? extends E> list, E... items) {
		Set<E> res = new HashSet<>(list);
		res.addAll(Arrays.asList(items));
		return res;
	}

	public static <E> LinkedHashSet<E> createNewLinkedSetPrepending(E item, Collection<? extends E> list) {
		// Insertion order is kept, so the item comes first unless it is already in the list. In
		// that case the item stays first and the list's copy is skipped.
		LinkedHashSet<E> res = new LinkedHashSet<>(list.size()+1);
		res.add(item);
		res.addAll(list);
		return res;
	}

	/** Vrátí novou readonly mapu s přidanou nebo přepsanou položkou */
	public static <K,V> Map<K,V> createNewMapAppending(Map<K,V> original, K key, V value) {
		HashMap<K, V> map = new HashMap<>(original);
		map.put(key, value);
		// Only the outer map is read-only. Keys and values are shared with the original map.
		return Collections.unmodifiableMap(map);
	}

	public static <K,V> Map<K,List<V>> createNewMapListAppending(Map<K,List<V>> original, K key, V value) {
		HashMap<K, List<V>> map = new HashMap<>(original);
		// Only the list for key is newly created when it is absent. If key already exists, the
		// value is appended to the same list object that the original map holds, so the original
		// map sees the change too.
		map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		return Collections.unmodifiableMap(map);
	}

	/** Přetypuje položky kolekce na cílovou třídu a vrátí je jako stream */
	public static <S,T> Stream<T> castItems(Collection<S> collection, Class<T> targetClass) {
		return collection.stream().map(item -> {
			// The cast is checked lazily, while the stream is consumed, not when this method is
			// called.
			Assert.isInstanceOf(targetClass, item, () -> "Object %s is not an instance of %s".formatted(item, targetClass));
			return targetClass.cast(item);
		});
	}

	public static <T> void assertItemsInstanceOf(@NonNull Class<T> clazz, @NonNull Collection<?> collection) {
		Iterator<?> it = collection.iterator();
		if (it.hasNext()) {
			Object next = it.next();
			// Only the first element is checked, so the later elements are assumed to share its
			// type. An empty collection passes.
			Assert.isInstanceOf(clazz, next, () -> "Only %s type is supported, but %s specified".formatted(clazz.getSimpleName(), next.getClass().getSimpleName()));
		}
	}

	public static @Nullable Class<?> inspectCollectionType(@NonNull Collection<?> collection) {
		Iterator<?> it = collection.iterator();
		if (it.hasNext()) {
			Object next = it.next();
			// The type is taken from the first element only. An empty collection gives null, and a
			// null first element throws.
			return next.getClass();
		}
		return null;
	}

	public static <S, T> List<T> flattenList(Collection<S> list, Function<S, List<T>> function){
		return list.stream().flatMap(item -> function.apply(item).stream()).toList();
	}

	public static <T> Stream<List<T>> chunks(List<T> source, int chunkSize) {
		// A zero or negative chunk size would make the subList bounds meaningless, so it is
		// rejected before the source is even looked at.
		if (chunkSize <= 0) {
			throw new IllegalArgumentException("Chunk size cannot be %s".formatted(chunkSize));
		}
		if (source.isEmpty()) {
			return Stream.empty();
		}
		int size = source.size();
		// Using size - 1 keeps an exact multiple from producing an empty trailing chunk. With size
		// 8 and chunkSize 4, fullChunks is 1, which gives two chunks and not three. The isEmpty
		// check above is what keeps size - 1 from reaching -1.
		int fullChunks = (size - 1) / chunkSize;
		// Chunk boundaries as a worked example: size 10 and chunkSize 4 give fullChunks = (10 - 1)
		// / 4 = 2, so there are three chunks [0,4), [4,8) and [8,10). Only the chunk with index
		// fullChunks is cut at size, so it may be shorter. Each chunk is copied into a new
		// ArrayList, so changing the source later does not change chunks already produced.
		return IntStream.range(0, fullChunks + 1).mapToObj(
				n -> new ArrayList<>(
						source.subList(n * chunkSize, n == fullChunks ? size : (n + 1) * chunkSize)
				)
		);
	}

	public static <T> Stream<T> toStream(Iterator<T> sourceIterator, boolean parallel) {
		// This one-shot Iterable hands out the same iterator, so the stream can be consumed only
		// once.
		Iterable<T> iterable = () -> sourceIterator;
		return StreamSupport.stream(iterable.spliterator(), parallel);
	}


	public static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
		// The set is stateful and lives as long as the returned predicate. Reusing one predicate
		// across two streams treats keys from the first stream as already seen. The concurrent key
		// set tolerates parallel streams, but which duplicate survives then depends on timing.
		Set<Object> seen = ConcurrentHashMap.newKeySet();
		// Set.add returns false for a key already present, so only the first element with each key
		// passes. The key must have consistent equals and hashCode.
		return t -> seen.add(keyExtractor.apply(t));
	}

	/**
	 * Spojí dva stejně dlouhé seznamy po prvcích se stejným indexem pomocí dodané funkce.
	 */
	public static <T, U, V> List<V> zip(@NonNull List<T> source1,  @NonNull List<U> source2, @NonNull BiFunction<T, U, V> modifier) {
		if(source1.size() != source2.size()) {
			throw new IllegalArgumentException("List of different lengths can not be zipped");
		}
		return IntStream.range(0, source1.size())
				.mapToObj(index -> modifier.apply(source1.get(index), source2.get(index)))
				.toList();
	}
	public record Splitted<FIRST,SECOND>(@NonNull FIRST matched, @NonNull SECOND unmatched){}

	/**
	 * Rozdělí dodaný seznam položek dle predikátu.
	 *
	 * Návratový seznam matched bude obsahovat všechny položky, které splnily podmínku predikátu,
	 * v seznamu unmatched budou všechny nesplňující podmínku (všechny ostatní).
	 */
	public static <ITEM> Splitted<List<ITEM>, List<ITEM>> split(@NonNull Collection<? extends ITEM> items, @NonNull Predicate<ITEM> toFirstPredicate) {
		if (items.isEmpty()) {
			// An empty input returns immutable lists; otherwise both lists are mutable ArrayLists
			// presized to the full input size.
			return new Splitted<>(List.of(), List.of());
		}

		List<ITEM> firsts = new ArrayList<>(items.size());
		List<ITEM> seconds = new ArrayList<>(items.size());

		for (ITEM item : items) {
			if (toFirstPredicate.test(item)) {
				firsts.add(item);
			} else {
				seconds.add(item);
			}
		}
		return new Splitted<>(firsts, seconds);
	}

	/**
	 * Rozdělí dodaný seznam položek dle toho, zda jsou instancí dodané třídy,
	 * a ty je rovnou přetypuje.
	 *
	 * Návratový seznam matched bude obsahovat jen ty položky, které jsou instancí dané třídy,
	 * v seznamu unmatched budou všechny ostatní.
	 */
	public static <ITEM, CASTABLE extends ITEM> Splitted<List<CASTABLE>, List<ITEM>> splitCastable(@NonNull Collection<? extends ITEM> items, @NonNull Class<CASTABLE> splittingClass) {
		return splitCastableAnd(items, splittingClass, o -> true);
	}

	/**
	 * Rozdělí dodaný seznam položek nejen dle predikátu,
	 * ale také dle toho, zda jsou instancí dodané třídy, na kterou je rovnou přetypuje.
	 *
	 * Návratový seznam matched bude obsahovat jen ty položky, které splnily podmínku predikátu a instanceof,
	 * v seznamu unmatched budou všechny nesplňující.
	 */
	public static <ITEM, CASTABLE extends ITEM> Splitted<List<CASTABLE>, List<ITEM>> splitCastableAnd(@NonNull Collection<? extends ITEM> items, @NonNull Class<CASTABLE> splittingClass, @NonNull Predicate<CASTABLE> additionalPredicate) {
		if (items.isEmpty()) {
			return new Splitted<>(List.of(), List.of());
		}

		List<CASTABLE> firsts = new ArrayList<>(items.size());
		List<ITEM> seconds = new ArrayList<>(items.size());

		for (ITEM item : items) {
			// Items of the wrong class, and castable items that fail additionalPredicate, all go
			// to unmatched in their original, uncast form.
			if (splittingClass.isInstance(item)) {
				CASTABLE casted = splittingClass.cast(item);

				if (additionalPredicate.test(casted)) {
					firsts.add(casted);
					continue;
				}
			}

			seconds.add(item);
		}
		return new Splitted<>(firsts, seconds);
	}

	/**
	 * Rozdělí dodaný seznam položek dle predikátu
	 * do dvou setů.
	 *
	 * Návratový set matched bude obsahovat jen ty položky, které splnily podmínku predikátu.
	 * V setu unmatched budou všechny nesplňující.
	 */
	public static <ITEM> Splitted<Set<ITEM>, Set<ITEM>> splitSet(@NonNull Collection<? extends ITEM> items, @NonNull Predicate<ITEM> toFirstPredicate) {
		if (items.isEmpty()) {
			// Using a set collapses equal items, so the two sizes can add up to less than the
			// input size.
			return new Splitted<>(Set.of(), Set.of());
		}

		Set<ITEM> firsts = new HashSet<>(items.size());
		Set<ITEM> seconds = new HashSet<>(items.size());

		for (ITEM item : items) {
			if (toFirstPredicate.test(item)) {
				firsts.add(item);
			} else {
				seconds.add(item);
			}
		}
		return new Splitted<>(firsts, seconds);
	}

	public static <E> boolean notContains(Collection<E> collection, E value) {
		return !collection.contains(value);
	}

	public static <E> Collection<E> emptyIfNull(Collection<E> collection) {
		return collection == null ? Collections.emptyList() : collection;
	}

	// ----------------------------
	// Rekurzivní funkce
	// ----------------------------

	/**
	 * Vrací stream položek včetně všech jejich (i vnořených) podpoložek.
	 */
	public static <T> Stream<T> nestedBrowseExt(Stream<? extends T> objects, Function<? super T, Stream<? extends T>> getChildren) {
		// The children graph must not contain cycles, because each child is expanded again without
		// any visited check. Parents come before their descendants (depth-first, pre-order).
		return objects.flatMap(object -> Stream.concat(Stream.of(object), nestedBrowseExt(getChildren.apply(object), getChildren)));
	}

	/** Distinct by regular objects, does not use references matching */
	public static <T> List<T> removeDuplicates(List<T> list) {
		// Equality is decided by equals and hashCode, and the order of first occurrence is kept.
		// The result is unmodifiable.
		return list.stream().distinct().toList();
	}

	public static <T> List<T> toReversed(List<T> list) {
		ArrayList<T> reversed = new ArrayList<>(list);
		java.util.Collections.reverse(reversed);
		return reversed;
	}

	public static <T> T getFirst(Collection<T> list) {
		if (list.isEmpty()) {
			throw new NoSuchElementException();
		}
		return list.iterator().next();
	}

	public static <T> T getSingle(Collection<T> list) {
		// Empty and multi-element collections throw different exception types, so callers can tell
		// the two cases apart.
		if (list.isEmpty()) {
			throw new NoSuchElementException("Collection is empty, but expected exactly one element");
		}
		if (list.size() > 1) {
			throw new IllegalArgumentException("Collection contains more than one element");
		}
		return list.iterator().next();
	}

	public static <T> T getLast(List<T> list) {
		if (list.isEmpty()) {
			throw new NoSuchElementException();
		}
		return list.getLast();
	}

	/** Obalí stream tak, že při prvním čtení prázdného streamu vyhodí výjimku z dodaného supplieru */
	public static <T> Stream<T> nonEmptyStream(Stream<T> stream, Supplier<RuntimeException> e) {
		// Taking the spliterator consumes the given stream, so the caller must not use it again.
		// Only the returned stream may be read.
		Spliterator<T> it = stream.spliterator();
		return StreamSupport.stream(new Spliterator<T>() {
			boolean seen = false;

			@Override
			public boolean tryAdvance(Consumer<? super T> action) {
				// The error is raised lazily, on the first read that finds nothing. An empty
				// stream that is never consumed never throws. Once one element has been delivered,
				// reaching the end is a normal end of stream.
				boolean remainingExists = it.tryAdvance(action);
				if (!seen && !remainingExists) {
					throw e.get();
				}
				seen = true;
				return remainingExists;
			}

			@Override
			public Spliterator<T> trySplit() {
				// Returning null means the stream cannot be split. This keeps the single "seen"
				// flag correct, because a split would let a second part hit its end without ever
				// seeing an element. Parallel processing is therefore sequential.
				return null;
			}

			@Override
			public long estimateSize() {
				return it.estimateSize();
			}

			@Override
			public int characteristics() {
				return it.characteristics();
			}
		}, false);
	}

	public static <OLDK, V, NEWK> Map<NEWK, V> convertMapKeys(@NonNull Map<OLDK, V> origMap, @NonNull Function<OLDK, NEWK> keyMapper) {
		if (origMap.isEmpty()) {
			return Map.of();
		}
		HashMap<NEWK, V> result = new HashMap<>(origMap.size());
		for (Map.Entry<OLDK, V> entry : origMap.entrySet()) {
			OLDK oldKey = entry.getKey();
			NEWK newKey = keyMapper.apply(oldKey);
			// When two old keys map to the same new key, only one entry survives. Which one
			// survives depends on the HashMap iteration order. The result map is mutable, except
			// for the empty case, which returns an immutable Map.of().
			result.put(newKey, entry.getValue());
		}
		return result;
	}

	public static <K, OLDV, NEWV> Map<K, NEWV> convertMapValues(@NonNull Map<K, OLDV> origMap, @NonNull Function<OLDV, NEWV> valueMapper) {
		if (origMap.isEmpty()) {
			return Map.of();
		}
		HashMap<K, NEWV> result = new HashMap<>(origMap.size());
		for (Map.Entry<K, OLDV> entry : origMap.entrySet()) {
			OLDV oldValue = entry.getValue();
			NEWV newValue = valueMapper.apply(oldValue);
			// The result is a mutable HashMap, except for an empty input, which returns an
			// immutable Map.of().
			result.put(entry.getKey(), newValue);
		}
		return result;
	}

}
