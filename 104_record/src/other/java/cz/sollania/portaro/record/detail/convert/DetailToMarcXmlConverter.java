/*
 * Contract for serialising a record's field container, together with its ids, fond, active flag,
 * status and optional source authority fond, into a MARC XML string.
 */
package cz.sollania.portaro.record.detail.convert;

import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.fond.Fond;

import java.util.UUID;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public interface DetailToMarcXmlConverter {

    /**
     * In StringBuilderDetailToMarcXmlConverter, forAuthority only changes which status id goes
     * into the status attribute.
     */
    String convert(boolean forAuthority, @NonNull FieldContainer<Field<?, ?>> detail, Fond fond, @Nullable Integer recordKindedId, @NonNull UUID recordId, boolean active, RecordStatus status, @Nullable Fond sourceRecordAuthorityFond);

}
