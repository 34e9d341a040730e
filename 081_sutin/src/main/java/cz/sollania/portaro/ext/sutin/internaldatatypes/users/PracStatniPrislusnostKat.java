/*
 * Maps numeric nationality codes 1 to 19 to enum constants carrying a label and an imported flag,
 * with CODEBOOK built from all constants via StaticCodebook.ofIdentified. The getId generated by
 * Lombok's class-level @Getter satisfies Identified, and getPortaroVal turns the same id into
 * text.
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
public enum PracStatniPrislusnostKat implements Identified<Integer>, ImportIgnorable {

    /**
     * NOT_DEFINED and EMPTY are the two constants with imported false; every other constant is a
     * real nationality.
     */
    NOT_DEFINED(1, "---", false),
    CZECH(2, "česká", true),
    SLOVAK(3, "slovenská", true),
    MOLDAVIAN(4, "moldavská", true),
    POLISH(5, "polská", true),
    UKRAINE(6, "ukrajinská", true),
    BULGARIAN(7, "bulharská", true),
    EMPTY(8, "", false),
    ROMANE(9, "rumunská", true),
    RUSSIAN(10, "ruská", true),
    HUNGARIAN(11, "maďarská", true),
    SERBIAN(12, "srbská", true),
    MACEDONIAN(13, "makedonská", true),
    VIETNAMESE(14, "vietnamská", true),
    LITHUANIAN(15, "litevská", true),
    INDIAN(16, "indická", true),
    PHILIPPINE(17, "filipíny", true),
    UZBEK(18, "uzbecká", true),
    GEORGIAN(19, "gruzijská", true),
    ;

    public static final Codebook<PracStatniPrislusnostKat, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    private final Integer id;
    @NonNull
    private final String value;
    private final boolean imported;

    /**
     * Decimal string of the id, so SLOVAK yields "3".
     */
    @NonNull
    public String getPortaroVal() {
        return id.toString();
    }
}
