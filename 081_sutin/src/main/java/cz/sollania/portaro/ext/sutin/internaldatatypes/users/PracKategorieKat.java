/*
 * Codebook of work categories keyed by numeric source id, where each constant holds its label and
 * an imported flag that is false only for NOT_DEFINED and EMPTY.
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
public enum PracKategorieKat implements Identified<Integer>, ImportIgnorable {
    NOT_DEFINED(1, "---", false),
    EMPTY(4, "", false),
    D(5, "d", true),
    T(6, "t", true),
    EXT_D(7, "ext. - d", true),
    EXT_T(8, "ext. - t", true),
    BOZP(9, "vedoucí oddělení bozp", true);
    /**
     * Lombok also generates getSutorId, which returns the same value as getId.
     */
    @Getter @NonNull private final Integer sutorId;
    @Getter @NonNull private final String value;
    @Getter private final boolean imported;
    public static final Codebook<PracKategorieKat, Integer> CODEBOOK = StaticCodebook.ofIdentified(PracKategorieKat.values());

    @Override
    public @NonNull Integer getId() {
        return sutorId;
    }

    /**
     * Returns the id as a string, so EXT_T gives "8" and not its label.
     */
    public @NonNull String portaroVal() {
        return sutorId.toString();
    }
}
