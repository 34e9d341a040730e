/*
 * Enumerates address type categories, each with a numeric id and a display label. CODEBOOK indexes
 * every constant by id for lookup.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.contacts;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum AdresaTypKat implements Identified<Integer> {
    SIDLO(1, "Sídlo"),
    FAKTURACNI(2, "Fakturační"),
    DORUCOVACI(3, "Doručovací"),
    /**
     * Id 4 is not used here, so the ids are not contiguous.
     */
    TRVALE_BYDLISTE(5, "Trvalé bydliště");

    /**
     * It is built from values(), so a new constant joins the codebook without further changes.
     */
    public static final Codebook<AdresaTypKat, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    private final Integer id;
    @NonNull
    private final String value;

}
