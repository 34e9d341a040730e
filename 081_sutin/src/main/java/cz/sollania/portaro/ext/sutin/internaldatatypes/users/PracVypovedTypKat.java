/*
 * Maps numeric codes for how an employment ended to enum constants with a label and imported flag;
 * CODEBOOK is built from all constants via StaticCodebook.ofIdentified and keyed through getId.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.users;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.ext.sutin.ImportIgnorable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor
public enum PracVypovedTypKat implements Identified<Integer>, ImportIgnorable {

    /**
     * Code 2 has no constant; EMPTY1 and EMPTY3 are placeholders with imported false.
     */
    EMPTY1(1, "---", false),
    EMPTY3(3, "", false),
    DOHODA(4, "dohoda", true),
    DOBA_URCITA(5, "doba určitá", true),
    ZKUSEBKA(6, "ve zkušební době", true),
    VYPOVED(7, "výpověď", true),
    ZRUSENI_SMLOUVY(8, "zrušení smlouvy", true),

    ;

    public static final Codebook<PracVypovedTypKat, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    private final Integer sutorId;
    @NonNull
    private final String value;

    @Getter
    private final boolean imported;

    @Override
    public Integer getId() {
        return sutorId;
    }

    /**
     * Returns the code as text, for example VYPOVED gives "7".
     */
    @NonNull
    public String getPortaroVal() {
        return sutorId.toString();
    }
}
