/*
 * Maps numeric health-insurer codes to enum constants with a label and imported flag; CODEBOOK is
 * built from all constants via StaticCodebook.ofIdentified and keyed by getId.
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
public enum PracZdravPojistovnaKat implements Identified<Integer>, ImportIgnorable {

    /**
     * Codes 2 to 10 have no constant; NOT_DEFINED and EMPTY are the placeholders with imported
     * false.
     */
    NOT_DEFINED(1, "---", false),
    EMPTY(11, "", false),
    VZP(12, "vzp", true),
    CPZP(13, "čpzp", true),
    ZPMV(14, "zp mv čr", true),
    OZP(15, "ozp", true),
    VOZP(16, "vozp", true),
    RBP(17, "rbp", true),
    PMV(18, "pmv", true),
    ;

    public static final Codebook<PracZdravPojistovnaKat, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    private final Integer sutorId;
    @NonNull
    private final String value;

    @Getter
    private final boolean imported;

    @Override
    @NonNull
    public Integer getId() {
        return sutorId;
    }

    /**
     * Returns the code as decimal text, so VZP gives "12".
     */
    @NonNull
    public String portaroVal() {
        return sutorId.toString();
    }
}
