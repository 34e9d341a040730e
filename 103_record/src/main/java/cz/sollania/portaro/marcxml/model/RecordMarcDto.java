package cz.sollania.portaro.marcxml.model;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Zaznam v MARC XML: leader, kontrolni pole a datova pole v poradi, v jakem jsou v XML.
 */
public interface RecordMarcDto {

    @Nullable
    String leader();

    List<? extends ControlfieldMarcDto> controlfields();

    List<? extends DatafieldMarcDto> datafields();

}
