/*
 * Enumerates contact channel types, each with a numeric id from 1 to 10 and a display label.
 * CODEBOOK resolves an id to its constant.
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
public enum KontaktTypKat implements Identified<Integer> {
    EMAIL(1, "e-mail"),
    TELEFON(2, "telefon"),
    DATOVKA(3, "datová schránka"),
    INSTAGRAM(4, "instagram"),
    WEB(5, "WEB"),
    UCET(6, "Bankovní účet"),
    FAX(7, "FAX"),
    SKYPE(8, "skype"),
    GPS(9, "GPS"),
    DATABOX(10, "databox");

    /**
     * It is filled from values(), so any constant added above can be found by its id.
     */
    public static final Codebook<KontaktTypKat, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    private final Integer id;
    @NonNull
    private final String value;

}
