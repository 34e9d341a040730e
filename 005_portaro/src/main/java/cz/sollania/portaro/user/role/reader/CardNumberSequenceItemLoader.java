package cz.sollania.portaro.user.role.reader;

import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.Optional;

public interface CardNumberSequenceItemLoader {

    /**
     * Next free card number of the sequence of the given departments; empty when they have none.
     */
    Optional<CardNumberSequenceItem> getNext(List<Department> departments);
}
