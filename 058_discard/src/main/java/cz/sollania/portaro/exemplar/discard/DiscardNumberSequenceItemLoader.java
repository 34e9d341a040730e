package cz.sollania.portaro.exemplar.discard;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sequence.SequenceItem;

import java.util.List;

/**
 * Next discard numbers to offer for the given departments.
 */
public interface DiscardNumberSequenceItemLoader<E extends SequenceItem> {

    List<E> get(List<Department> departments);

}
