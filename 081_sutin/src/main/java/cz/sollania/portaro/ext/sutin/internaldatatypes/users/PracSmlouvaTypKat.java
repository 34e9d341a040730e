/*
 * Maps numeric codes for kinds of employment contract to enum constants, each with a label and an
 * imported flag; CODEBOOK is built from every constant through StaticCodebook.ofIdentified, and
 * getId returns the numeric code.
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
public enum PracSmlouvaTypKat implements Identified<Integer>, ImportIgnorable {

    /**
     * Code 2 has no constant, and this placeholder row is the only one with imported false.
     */
    NOT_DEFINED(1, "---", false),
    HPP_NEURCITA(3, "hpp neurčitá", true),
    HPP_URCITA(4, "hpp určitá", true),
    ZIVNOST(5, "živnost", true),
    SUBDODAVATEL(6, "subdodavatel", true),
    TMA(7, "tma", true),
    DPP(8, "dpp", true),
    DPC(9, "dpč", true),
    PRAXE(10, "praxe", true);


    public static final Codebook<PracSmlouvaTypKat, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    private final Integer sutorId;
    @NonNull
    private final String value;

    private final boolean imported;

    @Override
    @NonNull
    public Integer getId() {
        return sutorId;
    }

    /**
     * Returns the code as a decimal string, so HPP_URCITA gives "4".
     */
    @NonNull
    public String portaroVal() {
        return sutorId.toString();
    }
}
