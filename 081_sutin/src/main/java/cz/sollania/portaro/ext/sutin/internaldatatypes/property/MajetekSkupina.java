/*
 * Fixed codebook of property groups in which each constant pairs a numeric id with a Czech display
 * label, exposed through the shared codebook for lookup.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.property;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum MajetekSkupina implements Identified<Integer> {
    NOT_DEFINED(1, "---"),
    CAR(2, "Osobní automobil"),
    BUILDING(3, "Budova"),
    VAN(4, "Dodávka"),
    TOOL(5, "Elektrický stroj, nářadí"),
    SCAFFOLDING(6, "Lešení"),
    LINEAR_STRUCTURES(7, "Liniové stavby"),
    PROPERTY(8, "Majetek"),
    TRUCK(9, "Nákladní vozidla"),
    ROAD(10, "Komunikace, plot"),
    WAGON(11, "Valník"),
    /**
     * The ids are not contiguous: after 11 they jump to 17 and 18, so groups must be resolved by
     * id and not by ordinal.
     */
    CAR_RENTAL(17, "Auta pronájem"),
    HIDDEN(18, "Skryté");
    public static final Codebook<MajetekSkupina, Integer> CODEBOOK = StaticCodebook.ofIdentified(MajetekSkupina.values());
    @Getter @NonNull private final Integer id;
    @Getter @NonNull private final String value;
}
