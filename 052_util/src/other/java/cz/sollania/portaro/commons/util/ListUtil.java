package cz.sollania.portaro.commons.util;

import cz.sollania.portaro.commons.convert.ConversionException;
import cz.sollania.portaro.commons.convert.ItemToIdConverter;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.annotation.Nullable;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

/**
 * Static helpers for lists and collections. Methods that build a new list leave their input
 * unchanged; retainItems, replaceById, mergeOrAppend and addIfNotContains change the list passed
 * in.
 */
public class ListUtil {

  public static <E> List<E> singletonListOrEmptyIfNull(E item) {
    if (item == null) {
      return List.of();
    }
    return List.of(item);
  }

  @Nullable
  public static <E> List<E> notEmptyList(@Nullable List<E> list) {
    if (list == null || isNullOrEmpty(list)) {
      return null;
    }
    return list;
  }

  public static <E> List<E> notNullList(List<E> list) {
    if (list == null) {
      return List.of();
    }
    return list;
  }

  public static <E> List<E> notNullModifiableList(List<E> list) {
    if (list == null) {
      return new ArrayList<>();
    }
    return new ArrayList<>(list);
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

  public static <S, T> T convertSingle(@NonNull S source, @NonNull Converter<List<? extends S>, List<T>> listConverter) {
    var converted = listConverter.convert(List.of(source));
    // Throws NoSuchElementException when the converter returns an empty list, or a list whose
    // first item is null.
    return firstOrEmptyOptional(converted).orElseThrow();
  }

  public static <E> Stream<E> iteratorToStream(Iterator<E> iterator) {
    // The Iterable hands out the same iterator every time, so the resulting stream can be consumed
    // only once and shares its position with the caller.
    Iterable<E> iterable = () -> iterator;
    return StreamSupport.stream(iterable.spliterator(), false);
  }

  public static <E, F> List<F> convertIterable(Iterable<E> iterable, Converter<List<? extends E>, List<F>> listConverter) {
    var collect = StreamSupport.stream(iterable.spliterator(), false).collect(Collectors.toList());
    return listConverter.convert(collect);
  }

  public static <E, F> List<F> convert(Iterable<? extends E> list, Converter<E, F> modifier) {
    return convert(list, modifier, true, false, true);
  }

  /**
   * @param allowNullSourceValues Aby byla vyvolána {@link ConversionException}, pokud je ve zdrojovém seznamu nulová hodnota
   *                              <br><code>false</code> - Pokud je ve zdrojovem seznamu
   *                              nulová hodnota, dojde k vyvůlání {@link ConversionException}
   *                              <br><code>true</code> - Nulove hodnoty ve zdrojovem seznamu jsou povoleny
   * @param allowNullTargetValues Aby byla vyvolána {@link ConversionException}, pokud je hodnota ve výsledné v cílovém seznamu nulová
   *                              <br><code>false</code> - Pokud je v cílovém seznamu
   *                              nulová hodnota, dojde k vyvůlání {@link ConversionException}
   *                              <br><code>true</code> - Nulove hodnoty v cílovém seznamu jsou povoleny
   * @param preserveNullTargetValues Zda se mají hodnoty {@code null} z konvertoru zachovat i na výstupu.
   */
  @Nullable
  public static <E, F> List<F> convert(
      @Nullable Iterable<? extends E> list,
      Converter<E, F> modifier,
      boolean allowNullSourceValues, boolean preserveNullTargetValues, boolean allowNullTargetValues
  )
      throws ConversionException {
    // A null source yields null rather than an empty list. Callers such as getListOfIdsNullable
    // rely on this.
    if (list == null) return null;
    // Pre-sizes the result when the size is known. A plain Iterable has no size, so it starts with
    // the default capacity.
    var result = list instanceof Collection
        ? new ArrayList<F>(((Collection<?>) list).size())
        : new ArrayList<F>();
    for (E sourceItem : list) {
      // Null source items still reach the converter when they are allowed, so the converter must
      // accept null.
      if (sourceItem == null && !allowNullSourceValues) {
        throw new ConversionException(String.format("Source item cannot be null (list %s)", list));
      }
      var convertedValue = modifier.convert(sourceItem);
      // This check comes before the preserve check, so allowNullTargetValues=false always throws,
      // whatever preserveNullTargetValues says. With the defaults (true, false, true), null
      // results are silently dropped, so the output can be shorter than the input.
      if (convertedValue == null && !allowNullTargetValues) {
        throw new ConversionException(String.format("Converted item cannot be null (converted from: %s)", sourceItem));
      }

      if (convertedValue == null && !preserveNullTargetValues) {
        continue;
      }

      result.add(convertedValue);
    }
    return result;
  }

  public static <E extends Identified<ID>, ID> @NonNull List<ID> getListOfIds(@NonNull Collection<? extends E> list) {
    return convert(list, new ItemToIdConverter());
  }

  @Nullable
  public static <E extends Identified<ID>, ID> List<ID> getListOfIdsNullable(@Nullable Collection<? extends E> list) {
    return convert(list, new ItemToIdConverter());
  }

  public static <E extends Identified<ID>, ID> E getById(Collection<E> list, ID id) {
    return getByIdOrNull(list, id);
  }

  public static <E extends Identified<ID>, ID> E getByIdOrNull(Collection<E> list, ID id) {
    return findById(list, id).orElse(null);
  }

  public static <E extends Identified<ID>, ID> E getByIdOrThrow(Collection<E> list, ID id) {
    return findById(list, id).orElseThrow(() -> new NoSuchElementException("No element by id %s in list %s".formatted(id, list)));
  }

  public static <E extends Identified<ID>, ID> Optional<E> findById(Collection<E> list, ID id) {
    // Throws NullPointerException if an element's id is null. A null id argument simply matches
    // nothing.
    return list.stream()
        .filter(e -> e.getId().equals(id))
        .findFirst();
  }

  public static boolean isNullOrEmpty(Collection<?> list) {
    return list == null || list.isEmpty();
  }

  public static boolean isNullOrEmpty(Map<?, ?> map) {
    return map == null || map.isEmpty();
  }

  public static boolean hasLength(Collection<?> list) {
    return !isNullOrEmpty(list);
  }

  public static boolean hasLength(Map<?, ?> map) {
    return map != null && !map.isEmpty();
  }

  public static <E extends Identified> E replaceById(List<E> list, E obj) {
    return replaceById(list, obj, Identified::getId);
  }

  public static <E, ID> E replaceById(List<E> list, E obj, Converter<E, ID> entityToIdEidConverter) {
    for (int i = 0; i < list.size(); i++) {
      // Both ids must be non-null or NullPointerException is thrown. The id of obj is recomputed
      // on every iteration.
      ID listItemId = Objects.requireNonNull(entityToIdEidConverter.convert(list.get(i)));
      ID objId = Objects.requireNonNull(entityToIdEidConverter.convert(obj));
      if (listItemId.equals(objId)) {
        // Only the first element with a matching id is replaced, and the replaced element is
        // returned. Null means nothing matched and the list is unchanged.
        return list.set(i, obj);
      }
    }
    return null;
  }

  public static <E> void mergeOrAppend(List<E> list, Predicate<E> itemMergeablePredicate, E appendedObject, Function<E, E> mergeFunction) {
    Integer indexOfMergable = null;
    // The loop does not stop early, so when several items match, the last one is merged.
    // appendedObject is ignored when a merge happens.
    for (int i = 0; i < list.size(); i++) {
      if (itemMergeablePredicate.test(list.get(i))) {
        indexOfMergable = i;
      }
    }
    if (indexOfMergable != null) {
      E existing = list.get(indexOfMergable);
      E merged = mergeFunction.apply(existing);
      list.set(indexOfMergable, merged);
    } else {
      list.add(appendedObject);
    }
  }

  /**
   * Filtruje seznam podle zadaného predikátu.
   * Pracuje nad kopií seznamu, není destruktivní.
   *
   * @param inputList Seznam, který se má filtrovat.
   * @return Výsledný nemodifikovatelný seznam položek odpovídajících predikátu.
   */
  public static <E> List<E> filter(@NonNull Collection<? extends E> inputList, @NonNull Predicate<? super E> filter) {
    return inputList.stream().filter(filter).collect(Collectors.toUnmodifiableList());
  }

  /**
   * Vrátí první položku seznamu odpovídající zadanému predikátu.
   * Není destruktivní.
   */
  public static <E> Optional<? extends E> getFirstMatching(@NonNull Collection<? extends E> inputList, @NonNull Predicate<E> filter) {
    return inputList.stream().filter(filter).findFirst();
  }

  public static <E> E getFirstMatchingOrThrow(
      @NonNull Collection<? extends E> inputList, @NonNull Predicate<E> filter, Object desiredItemType, Object desiredItemIdentifier) {
    return getFirstMatching(inputList, filter)
        .orElseThrow(() -> new ItemNotFoundException(desiredItemType, desiredItemIdentifier));
  }

  /**
   * Odstraní ze seznamu položky, které neodpovídají zadanému predikátu.
   * Pracuje nad seznamem, je destruktivní.
   */
  public static <E> void retainItems(Collection<E> inputList, Predicate<E> filter) {
    // Requires a modifiable collection, otherwise removeIf throws.
    inputList.removeIf(filter.negate());
  }

  public static <E> List<E> removeAll(@NonNull Collection<E> inputList, @NonNull Collection<E> itemsToRemove) {
    List<E> list = new ArrayList<>(inputList);
    // Removes every occurrence of each item, not just one.
    list.removeAll(itemsToRemove);
    return list;
  }

  /**
   * Odfiltruje ze seznamu všechny hodnoty {@code null}.
   * Pracuje nad kopií seznamu, není destruktivní.
   *
   * @param inputList Seznam, ze kterého se mají odstraňovat položky s hodnotou {@code null}.
   * @return Výsledný seznam neobsahující žádné hodnoty {@code null}.
   */
  public static <E> List<E> filterNulls(Collection<E> inputList) {
    return filter(inputList, Objects::nonNull);
  }

  public static <E> List<E> sort(@NonNull Collection<E> inputList, @NonNull Comparator<? super E> comparator) {
    List<E> result; // tato konstrukce nám zaručí, že bude výsledný list jistě modifikovatelný
    result = new ArrayList<>(inputList);

    // Lists of size 0 or 1 are returned without sorting. They are still a fresh ArrayList copy.
    if (result.size() <= 1) {
      return result;
    }
    result.sort(comparator);
    return result;
  }

  /**
   * Vytvoří {@link Comparator}, který řadí prvky podle zadaného pravidla.
   * <br>Pravidlo určuje pořadí seznamu, kterým se bude řadit:
   * Seznam, čily pravidlo pro položky {1, 2, 3, 4, 5}
   * <span style="font-family: 'Courier New'">{3, 2, 5, 1, 4}</span> vytvoří toto pořadí:
   * <br>Položka č.: <span style="font-family: 'Courier New'">3 → 2 → 5 → 1 → 4;</span>
   * <br>Hodnota položky: <span style="font-family: 'Courier New'">'c' → 'b' → 'e' → 'a' → 'd';</span>
   * <br>Pořadí mezi sebou: <span style="font-family: 'Courier New'">2. → 3. → 1. → 5. → 4.</span>
   *
   * @param rule Pravidlo řazení. Položky vyskytující se v tomtu seznamu budou seřazeny v pořadí
   *             daném tímto seznamem. Položky, které se v tomto prvku nenachází (včetně {@code null} hodnot)
   *             budou na konci
   */
  public static <E> Comparator<E> createByRuleComparator(@NonNull List<E> rule) {
    return (at1, at2) -> { // vracíme comparator
      // Unlisted items, including null, get index rule.size() and so sort after all listed items.
      // Example: with rule [c, a], the indexes are c=0, a=1 and x=2, so x comes last. Each
      // comparison scans the rule, so the cost is linear in its length.
      int i1 = rule.contains(at1) ? rule.indexOf(at1) : rule.size();
      int i2 = rule.contains(at2) ? rule.indexOf(at2) : rule.size();
      // The subtraction cannot overflow because both indexes lie between 0 and rule.size().
      return i1 - i2;
    };
  }

  /**
   * Odfiltruje ze seznamu všechny hodnoty, které nejsou přítomny v zadaném pravidle a seřadí je
   * podle zadaného pravidla.
   * Pracuje nad kopií seznamu, není destruktivní.
   *
   * @param <R>       Typ řadící položky
   * @param inputList Seznam, ze kterého se mají odstraňovat nežádoucí položky a řadit podle zadaného pravidla.
   * @param rule      Pravidlo řazení. Položky vyskytující se v tomtu seznamu budou seřazeny v pořadí
   *                  daném tímto seznamem. Položky, které se v tomto prvku nenachází (včetně {@code null} hodnot)
   *                  nebudou zařazeny do výsledného seznamu
   * @return Výsledný seznam neobsahující žádné hodnoty {@code null}.
   * @see #filterAndSortByRule(Collection, Collection, Converter)
   */
  public static <E extends Identified<ID>, ID> List<E> filterAndSortByRule(
      Collection<E> inputList,
      Collection<ID> rule) {
    return filterAndSortByRule(inputList, rule, new ItemToIdConverter());
  }

  /**
   * Odfiltruje ze seznamu {@code inputList} všechny hodnoty, které nejsou přítomny v zadaném pravidle a seřadí je
   * podle zadaného pravidla.
   * Pracuje nad kopií seznamu {@code inputList}, není destruktivní.
   *
   * @param inputList Seznam, ze kterého se mají odstraňovat nežádoucí položky a řadit podle zadaného pravidla.
   * @param rule      Pravidlo řazení. Položky vyskytující se v tomtu seznamu budou seřazeny v pořadí
   *                  daném tímto seznamem. Položky, které se v tomto prvku nenachází (včetně {@code null} hodnot)
   *                  nebudou zařazeny do výsledného seznamu
   * @param objectToComparableConverter {@link Converter<E, R>}, který pro zadanou hodnotu typu {@code <E>}
   *      vytrvoří hodnotu, která bude použita pro pozdější porovnávání s položkami pravidla.
   *      V definici třídy je porovnávaný objekt označen symbolem {@code <R>}!
   *
   * @see #filterAndSortByRule(Collection, Collection)
   *
   * @param <E> Typ výstupních položek. Prvky tohoto typu bude mít seznam při návratu
   * @param <R> Typ řadící položky
   */
  public static <E, R> List<E> filterAndSortByRule(
      @NonNull Collection<E> inputList,
      @NonNull Collection<R> rule,
      @NonNull Converter<E, R> objectToComparableConverter) {

    List<E> result = new ArrayList<>();

    // The outer loop runs over the rule, so the output follows rule order. Input items with equal
    // keys keep their input order. If the rule has duplicates, matching items are added again. The
    // converter must not return null, or equals throws NullPointerException.
    for (var r : rule) {
      for (var e : inputList) {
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
   * Metóda vrátí nový list s přidanou hodnotou {@code item}, pokud list ještě hodnotu {@code item} neobsahuje.
   * Zdrojový list {@code list} zůstane nezměněn
   */
  public static <E> List<E> createWithAddedIfNotContains(List<E> list, E item) {
    var newList = new ArrayList<>(list);
    addIfNotContains(newList, item);
    return newList;
  }



  public static List<String> toList(String s, String delimiter) {
    if (StringUtil.isNullOrEmpty(s)) {
      return List.of();
    }
    // The delimiter is a regular expression. Trailing empty tokens are dropped by String.split.
    // The returned list is fixed-size, so adding to it throws.
    String[] tokens = s.split(delimiter);
    for (int t = 0; t < tokens.length; t++) {
      tokens[t] = tokens[t].trim();
    }
    return Arrays.asList(tokens);
  }

  public static Stream<String> toStream(String s, String delimiter) {
    return toList(s, delimiter).stream();
  }



  /**
   * Zjistí, zda všechny hodnoty v zadaném seznamu mají nastaven zaškrtávací příznak na hodnotu {@code true}.<br>
   * Pokud je <code>items</code> prázdný seznam, je vždy navrácená hodnota <code>false</code>
   * @param items Seznam položek obsahujích položky obsahující zaškrtávací příznak
   * @param booleanFieldProvider funkce vracející hodnotu příznaku pro danou položku
   * @return <code>true</code>, pokud seznam <code>items</code> není prázdný a všechny položky mají nastaven
   *     příznak na hodnotu {@code true}
   */
  public static <E> boolean isAllTrue(@NonNull List<? extends E> items, @NonNull Converter<E, Boolean> booleanFieldProvider) {
    // An empty list gives false here, unlike a plain allMatch, which would give true. A null flag
    // causes a NullPointerException on unboxing.
    if (items.isEmpty()) return false;
    return items.stream().allMatch(booleanFieldProvider::convert);
  }

  /**
   * Zjistí, zda alespoň jedna z hodnot v zadaném seznamu má nastaven zaškrtávací příznak na hodnotu {@code true}
   * @param items Seznam položek obsahujích položky obsahující zaškrtávací příznak
   * @param booleanFieldProvider funkce vracející hodnotu příznaku pro danou položku
   * @return <code>true</code>, pokud je alespoň jedna položka seznamu <code>items</code> má nastaven
   *     příznak na hodnotu {@code true}
   */
  public static <E> boolean isAnyTrue(@NonNull List<E> items, @NonNull Converter<E, Boolean> booleanFieldProvider) {
    return items.stream().anyMatch(booleanFieldProvider::convert);
  }

  public static <E> boolean hasAny(@NonNull Collection<E> list, E... items) {
    // An empty varargs array is rejected with IllegalArgumentException instead of returning the
    // vacuous result.
    Assert.notEmpty(items, "Items in hasAny(...) function cannot be empty array");
    return Arrays.stream(items).anyMatch(list::contains);
  }

  public static <E> boolean hasAll(@NonNull Collection<E> list, E... items) {
    Assert.notEmpty(items, "Items in hasAll(...) function cannot be empty array");
    return Arrays.stream(items).allMatch(list::contains);
  }

  public static <E> E firstOrNull(Collection<E> items) {
    if (hasLength(items)) {
      // For a collection without a defined order, "first" is whatever its iterator returns first.
      return items.iterator().next();
    }
    return null;
  }

  /**
   * Pokud je zadaný seznam není prázdný, je v navráceném {@link Optional} první hodnota seznamu, v opačném případě je vráceno prázdné {@link Optional}
   */
  public static <E> Optional<E> firstOrEmptyOptional(Collection<E> items) {
    // An empty result also occurs when the first element is itself null.
    return Optional.ofNullable(firstOrNull(items));
  }

  public static <E> E lastOrNull(List<E> items) {
    if (hasLength(items)) {
      return items.get(items.size() - 1);
    }
    return null;
  }


  public static <E> boolean hasIntersection(Collection<? extends E> list1, Collection<? extends E> list2) {
    // Cost is size1 × size2 unless list2 has a fast contains, such as a Set.
    return list1.stream().anyMatch(list2::contains);
  }

  /**
   * Množinový průnik dvou sad
   */
  public static <E> List<E> intersection(Collection<? extends E> list1, Collection<? extends E> list2) {
    // Duplicates in list1 are kept, so the result is not strictly a set.
    return list1.stream().filter(list2::contains).collect(Collectors.toUnmodifiableList());
  }

  /**
   * Množinové sjednocení sad kolekcí
   */
  @SafeVarargs
  public static <E> List<E> union(Collection<? extends E>... lists) {
    List<E> res = new ArrayList<>();
    // Null collections are skipped, and duplicates are removed by a linear contains check, so the
    // cost grows quadratically with the total size. First-occurrence order is kept.
    Arrays.stream(lists).filter(Objects::nonNull).flatMap(Collection::stream).forEach(item -> addIfNotContains(res, item));
    return res;
  }

  /**
   * Nový list se vloženou hodnotou na 0. index
   */
  public static <E> List<E> createNewListPrepending(E item, List<? extends E> list) {
    var res = new ArrayList<E>();
    res.add(item);
    res.addAll(list);
    return res;
  }

  /**
   * Nový list s přidanou zadanou(ými) hodnotou(ami) na konec původního seznamu {@code list}
   */
  @SafeVarargs
  public static <E> List<E> createNewListAppending(Collection<? extends E> list, E... items) {
    var res = new ArrayList<E>(list);
    res.addAll(Arrays.asList(items));
    return res;
  }

  public static <K, V> Map<K, V> createNewMapAppending(Map<K, V> original, K key, V value) {
    var map = new HashMap<>(original);
    map.put(key, value);
    // The original map is copied, not changed. The result is unmodifiable.
    return Collections.unmodifiableMap(map);
  }



  /**
   * Přetypuje položky kolekce na třídu {@code <T>}, položka jiného typu vyvolá výjimku.
   */
  public static <S, T> Stream<T> castItems(Collection<S> collection, Class<T> targetClass) {
    return collection.stream().map(item -> {
      // Null items fail this assertion, so every item must be non-null.
      Assert.isInstanceOf(targetClass, item);
      return targetClass.cast(item);
    });
  }

  /**
   * Umožnuje aby transofrmace jednoho list položek typu {@code <S>} na list položek typu {@code <T>} mohla vrátit více objektů
   * Pracuje stejně jako {@link #convert(Iterable, Converter)}, ale počet prvků výstupního seznamu (listu)
   * může být jiný než objektů v seznamu vstupním.
   * @param function Pro vstupní objekt vrátí více výstupních objektů
   * @return finální (plochý) list složený z všech prvků vrácených z funkce {@code function}
   */
  public static <S, T> List<T> flattenList(Collection<S> list, Function<S, List<T>> function) {
    return list
        .stream()
        .flatMap(item -> function.apply(item).stream())
        .toList();
  }

  public static <T> Stream<List<T>> chunks(List<T> source, int length) {
    if (length <= 0)
      throw new IllegalArgumentException("Chunk size cannot be %s".formatted(length));
    if (source.isEmpty())
      return Stream.empty();
    int size = source.size();
    // This is the index of the last chunk, which may be partial. Example: size 10 and length 3
    // give (10-1)/3=3, so there are chunks 0..3 sized 3, 3, 3, 1. Size 9 gives 2, so there are 3
    // full chunks. A large n*length can overflow int.
    int fullChunks = (size - 1) / length;

    return IntStream.range(0, fullChunks + 1).mapToObj(
        n -> new ArrayList<>(source.subList(
            n * length, n == fullChunks ? size : (n + 1) * length)));
  }

  public static <T> Stream<T> toStream(Iterator<T> sourceIterator, boolean parallel) {
    Iterable<T> iterable = () -> sourceIterator;
    return StreamSupport.stream(iterable.spliterator(), parallel);
  }


  public static <T, U, V> List<V> zip(@NonNull List<T> source1, @NonNull List<U> source2, @NonNull BiFunction<T, U, V> modifier) {
    // Only lists of equal size are accepted. The result is unmodifiable.
    if (source1.size() != source2.size()) {
      throw new IllegalArgumentException("List of different lengths can not be zipped");
    }
    return IntStream.range(0, source1.size())
                    .mapToObj(index -> modifier.apply(source1.get(index), source2.get(index)))
                    .toList();
  }

  public static <E> Stream<E> nestedSearch(Collection<E> list, Predicate<E> acceptFunction, Function<E, Collection<E>> nestedElementsFunction, boolean returnOnFirstMatch) {
    Stream<E> foundElements = Stream.empty();
    // The search is depth-first. An element's own match comes before matches among its nested
    // elements.
    for(E e: list) {
      if (acceptFunction.test(e)) {
        foundElements = Stream.concat(foundElements, Stream.of(e));
        if (returnOnFirstMatch) {
          // This return ends only the current level of the search. A parent call keeps scanning
          // its remaining siblings, so more than one match can still come out when the match is
          // nested.
          return foundElements;
        }
      }
      // The function must return a non-null collection. A cyclic structure recurses until the
      // stack overflows.
      Collection<E> nesteds = nestedElementsFunction.apply(e);
      Stream<E> foundNesteds = nestedSearch(nesteds, acceptFunction, nestedElementsFunction, returnOnFirstMatch);
      foundElements = Stream.concat(foundElements, foundNesteds);
    }
    return foundElements;
  }

}
