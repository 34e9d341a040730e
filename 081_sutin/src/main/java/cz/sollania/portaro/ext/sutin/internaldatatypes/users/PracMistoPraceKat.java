/*
 * Codebook of work places keyed by numeric source id, where each constant keeps its source label
 * and an imported flag.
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
public enum PracMistoPraceKat implements Identified<Integer>, ImportIgnorable {
    /**
     * Only CHEMICKA, KOPISTY, RUZODOL and ZALUZI are flagged as imported. The other five entries,
     * including the one with an empty label, are flagged false.
     */
    EMPTY(1, "---", false),
    EMPTY4(4, "#ODKAZ!", false),
    EMPTY5(5, "#NENÍ_K_DISPOZICI!", false),
    CHEMICKA(6, "chemička", true),
    KOPISTY(7, "kopisty", true),
    EMPTY8(8, "", false),
    RUZODOL(9, "růžodol", true),
    EMPTY10(10, "00.01.1900", false),
    ZALUZI(11, "záluží", true);
    @Getter @NonNull private final Integer sutorId;
    @Getter @NonNull private final String value;
    @Getter private final boolean imported;
    public static final Codebook<PracMistoPraceKat, Integer> CODEBOOK = StaticCodebook.ofIdentified(PracMistoPraceKat.values());

    @Override
    public @NonNull Integer getId() {
        return sutorId;
    }

    /**
     * Gives the id as text, so RUZODOL yields "9".
     */
    public @NonNull String portaroVal() {
        return sutorId.toString();
    }
}
