/*
 * Codebook of on-call compensation types that maps numeric source ids 1 to 4 to lowercase
 * portaroVal strings, resolved through getId.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.users;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum OnCallCompensationType implements Identified<Integer> {
    NOTHING(1, "nothing"),
    D(2, "d"),
    FA(3, "fa"),
    OF(4, "of");
    @NonNull private final Integer sutorId;
    @Getter @NonNull private final String portaroVal;
    public static final Codebook<OnCallCompensationType, Integer> CODEBOOK = StaticCodebook.ofIdentified(OnCallCompensationType.values());

    @Override
    public Integer getId() {
        // Returns the source id instead of the ordinal, so NOTHING resolves from 1 and not from 0.
        return sutorId;
    }
}
