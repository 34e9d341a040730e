package cz.sollania.portaro.marcxml.model;

import java.util.List;

/**
 * Datove pole MARC XML: tag (3 znaky), dva indikatory (po jednom znaku, prazdny je mezera) a podpole.
 */
public interface DatafieldMarcDto {

    String tag();

    String ind1();

    String ind2();

    List<? extends SubfieldMarcDto> subfields();

}
