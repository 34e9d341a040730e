package cz.sollania.portaro.marcxml.model;

import org.jspecify.annotations.Nullable;

/**
 * Podpole MARC XML, napr. {@code <subfield code="a">Babicka</subfield>}. V lenient variante muze byt hodnota prazdna (null).
 */
public interface SubfieldMarcDto {

    String code();

    @Nullable
    String value();

    /**
     * Podpole v podobe se vsemi atributy appserveru (odkaz na zaznam, puvod). Podpole bez nich je ma prazdne.
     * Hodnota musi byt vyplnena.
     */
    StrictVerbisSubfieldMarcDto toStrictVerbis();

}
