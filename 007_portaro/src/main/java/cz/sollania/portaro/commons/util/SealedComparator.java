/*
 * Orders objects first by a rank registered for their exact runtime class and then, within one
 * class, by that class's registered comparator. Lookups use getClass(), so a subclass of a
 * registered type is not matched. Unregistered classes rank at Integer.MAX_VALUE, after all
 * registered ones. Two objects of the same unregistered class throw.
 */
package cz.sollania.portaro.commons.util;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class SealedComparator<T> implements Comparator<T> {

  @NonNull
  private final Map<Class<? extends T>, Integer> classOrder = new HashMap<>();

  @NonNull
  private final Map<Class<? extends T>, Comparator<? extends T>> typeComparators = new HashMap<>();

  /**
   * Registering the same type again replaces both its rank and its comparator. Returns this for
   * chaining.
   */
  public <ST extends T> SealedComparator<T> registerSubtypeComparator(@NonNull Class<ST> type, int order, @NonNull Comparator<ST> comparator) {
    classOrder.put(type, order);
    typeComparators.put(type, comparator);
    return this;
  }

  @Override
  public int compare(T o1, T o2) {
    var class1 = o1.getClass();
    var class2 = o2.getClass();

    if (!class1.equals(class2)) {
      Integer order1 = classOrder.getOrDefault(class1, Integer.MAX_VALUE);
      Integer order2 = classOrder.getOrDefault(class2, Integer.MAX_VALUE);
      // Integer.compareTo avoids subtraction overflow with MAX_VALUE. Example: A at rank 1 sorts
      // before B at rank 2. Two different unregistered classes compare as equal.
      return order1.compareTo(order2);
    } else {
      Comparator typeComparator = typeComparators.get(class1);

      if (typeComparator != null) {
        // Předpokládáme, že oba objekty mají stejný typ a můžete bezpečně použít příslušný komparátor
        return typeComparator.compare(o1, o2);
      } else {
        // Pokud nemáte definovaný komparátor pro tento podtyp, můžete vhodně reagovat, například vyhodit výjimku
        throw new UnsupportedOperationException("No comparator defined for sealed subclass: " + class1);
      }
    }
  }
}
