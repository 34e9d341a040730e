/*
 * Contract for finding the sort bin a returned exemplar belongs to in a department, where an empty
 * result means no bin.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.department.Department;

import java.util.Optional;

import lombok.NonNull;

public interface SortBinNumberLoader {

    Optional<Integer> getSortBinNumber(@NonNull Integer returningExemplarId, @NonNull Department department);

}
