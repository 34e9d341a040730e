/*
 * Converts a whole list of records into MARC DTOs keyed by UUID, as a Spring Converter.
 */
package cz.sollania.portaro.record.export.marc;

import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.marcxml.model.StrictRecordMarcDto;
import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Konvertor, který převádí seznam katalogizačních záznamů
 * na seznam export-příbuzných marc objektů
 *
 */
public interface RecordsToMarcDtosConverter extends Converter<List<? extends Record>, List<IdentifiedValue<UUID, StrictRecordMarcDto>>> {

    /**
     * Narrows Spring's generic convert to this list type and marks the record list as non-null.
     */
    @Override
    List<IdentifiedValue<UUID, StrictRecordMarcDto>> convert(@NonNull List<? extends Record> records);
}
