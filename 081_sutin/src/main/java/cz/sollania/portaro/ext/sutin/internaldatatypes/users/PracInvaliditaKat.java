/*
 * Codebook of disability categories keyed by numeric source id. Each constant also holds its
 * source label and an imported flag, which is false only for the placeholder entries NOT_DEFINED
 * and EMPTY.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.users;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.ext.sutin.ImportIgnorable;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum PracInvaliditaKat implements Identified<Integer>, ImportIgnorable {
    NOT_DEFINED(1, "---", false),
    EMPTY(2, "", false),
    PRVNI_STUPEN(3, "i. stupeň", true),
    DRUHY_STUPEN(4, "ii. stupeň", true),
    NE(5, "ne", true),
    DUCHODCE(6, "důchodce", true),
    ZPT(7, "ztp", true),
    TRETI_STUPEN(8, "iii. stupeň", true);
    @NonNull private final Integer sutorId;
    @NonNull private final String value;
    @Getter private final boolean imported;
    public static final Codebook<PracInvaliditaKat, Integer> CODEBOOK = StaticCodebook.ofIdentified(PracInvaliditaKat.values());

    @Override
    public @NonNull Integer getId() {
        return sutorId;
    }

    /**
     * Yields the id as text instead of the label, so DRUHY_STUPEN gives "4" and not "ii. stupeň".
     */
    public @NonNull String portaroVal() {
        return sutorId.toString();
    }
}
