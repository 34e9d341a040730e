/*
 * Maps numeric codes for which side ended an employment to enum constants with a label and
 * imported flag. Unlike the sibling enums, CODEBOOK is built from an explicit map, so a new
 * constant must also be added to that map to be found by code.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.users;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.ext.sutin.ImportIgnorable;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor
public enum PracVypovedStranaKat implements Identified<Integer>, ImportIgnorable {

    EMPTY1(1, "---", false),
    EMPTY3(3, "", false),
    EMPLOYEE(4, "zaměstnanec", true),
    EMPLOYER(5, "zaměstnavatel", true),
    ;

    /**
     * Map.of rejects duplicate keys, so giving a constant id 6 would make class initialization
     * fail. A lookup of 6 returns EMPLOYEE, whose getId and getPortaroVal still report 4.
     */
    public static final Codebook<PracVypovedStranaKat, Integer> CODEBOOK = StaticCodebook.ofIdentified(Map.of(
            EMPTY1.getId(), EMPTY1,
            EMPTY3.getId(), EMPTY3,
            EMPLOYEE.getId(), EMPLOYEE,
            EMPLOYER.getId(), EMPLOYER,
            6, EMPLOYEE // hodnota 6 se mapuje na zaměstnance
    ));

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

    @NonNull
    public String getPortaroVal() {
        return sutorId.toString();
    }
}
