package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.department.Department;

import java.util.Optional;

import lombok.NonNull;

/**
 * Loads sort bin ID (knihovní označení)
 * <p>
 * TODO consider charging department to knihovni oznaceni for multitenancy
 */
public interface SortBinIdLoader {
    /**
     * An empty result means the returned exemplar has no sort bin.
     */
    Optional<Integer> getSortBinId(@NonNull Integer returningExemplarId, @NonNull Department department);
}
