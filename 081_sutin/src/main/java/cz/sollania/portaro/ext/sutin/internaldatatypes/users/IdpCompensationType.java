/*
 * Codebook of IDP compensation types that maps numeric source ids 1 to 4 to lowercase portaroVal
 * strings, with getId returning the source id for codebook lookups.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.users;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum IdpCompensationType implements Identified<Integer> {
    /**
     * The constants and ids match OnCallCompensationType one for one, but the two enums are
     * separate types.
     */
    NOTHING(1, "nothing"),
    D(2, "d"),
    FA(3, "fa"),
    OF(4, "of");
    @NonNull private final Integer sutorId;
    @Getter @NonNull private final String portaroVal;
    public static final Codebook<IdpCompensationType, Integer> CODEBOOK = StaticCodebook.ofIdentified(IdpCompensationType.values());

    @Override
    public Integer getId() {
        return sutorId;
    }
}
