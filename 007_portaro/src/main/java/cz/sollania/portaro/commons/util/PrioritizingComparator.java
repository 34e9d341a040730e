/*
 * Elements found in priorities (located with equals via indexOf) sort by their list position and
 * come before all unlisted elements. Unlisted elements compare as equal among themselves.
 */
package cz.sollania.portaro.commons.util;

import java.util.Comparator;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PrioritizingComparator<E> implements Comparator<E> {

  @NonNull
  private final List<E> priorities;

  @Override
  public int compare(E s1, E s2) {
    int index1 = priorities.indexOf(s1);
    int index2 = priorities.indexOf(s2);

    if (index1 >= 0 && index2 >= 0) {
      return Integer.compare(index1, index2);
    } else if (index1 >= 0) {
      return -1;
    } else if (index2 >= 0) {
      return 1;
    } else {
      return 0;
    }
  }
}
