/*
 * Codebook of monthly attendance states that maps source ids 1 to 8 to lowercase portaroVal
 * strings, with getId returning the source id so the codebook can resolve each state.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.users;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum MonthAttendanceState implements Identified<Integer> {
    /**
     * The ids happen to run 1 to 8 in declaration order, but resolution goes through getId and not
     * through the ordinal.
     */
    IN_PROGRESS(1, "inprogress"),
    TO_CHECK(2, "tocheck"),
    RETURNED(3, "returned"),
    CHECKED(4, "checked"),
    CLOSED(5, "closed"),
    RETURNED_CHECKED(6, "returned_checked"),
    TOCHECK_FIXED(7, "tocheck_fixed"),
    CHECKED_FIXED(8, "checked_fixed");
    @NonNull private final Integer sutorId;
    @Getter @NonNull private final String portaroVal;
    public static final Codebook<MonthAttendanceState, Integer> CODEBOOK = StaticCodebook.ofIdentified(MonthAttendanceState.values());

    @Override
    public Integer getId() {
        return sutorId;
    }
}
