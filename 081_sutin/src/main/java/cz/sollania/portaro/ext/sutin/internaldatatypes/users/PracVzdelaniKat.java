/*
 * Maps numeric education-level codes to enum constants with a label and imported flag; Lombok's
 * class-level @Getter yields getId, which satisfies Identified and keys CODEBOOK, built from all
 * constants.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.users;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.ext.sutin.ImportIgnorable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor
public enum PracVzdelaniKat implements Identified<Integer>, ImportIgnorable {

    /**
     * Code 2 is unused; NOT_DEFINED and EMPTY are the placeholders with imported false.
     */
    NOT_DEFINED(1, "---", false),
    VYUCEN(3, "vyučen", true),
    SS(4, "střední škola", true),
    VS(5, "vysoká škola", true),
    ZAK(6, "základní", true),
    EMPTY(7, "", false),
    VOS(8, "vyšší odborná škola", true),
    VYUCEN_S_MAT(9, "vyučen s maturitou", true)

    ;

    public static final Codebook<PracVzdelaniKat, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    private final Integer id;
    @NonNull
    private final String value;
    private final boolean imported;

    /**
     * For example, VS yields "5".
     */
    @NonNull
    public String getPortaroVal() {
        return id.toString();
    }
}
