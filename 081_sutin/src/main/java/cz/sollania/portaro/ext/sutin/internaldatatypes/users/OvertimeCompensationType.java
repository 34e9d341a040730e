/*
 * Codebook of overtime compensation types that maps source ids 1 to 4 to lowercase portaroVal
 * strings, resolved through getId.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.users;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum OvertimeCompensationType implements Identified<Integer> {
    NOTHING(1, "nothing"),
    D(2, "d"),
    /**
     * Unlike the on-call and IDP types, id 3 here is OF and there is no FA, so ids cannot be
     * carried from one of these enums to another.
     */
    OF(3, "of"),
    OF_IN_BONUS(4, "of_in_bonus");
    @NonNull private final Integer sutorId;
    @Getter @NonNull private final String portaroVal;
    public static final Codebook<OvertimeCompensationType, Integer> CODEBOOK = StaticCodebook.ofIdentified(OvertimeCompensationType.values());

    @Override
    public Integer getId() {
        return sutorId;
    }
}
