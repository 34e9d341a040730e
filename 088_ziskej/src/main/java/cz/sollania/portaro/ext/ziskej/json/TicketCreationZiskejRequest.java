/*
 * JSON request body for creating a ticket. It holds a required ticket type, document data source,
 * document id and list of alternative ids, plus an optional reader note and requested date.
 * Jackson names each field by its @JsonProperty, so documentCpkId is written as "doc_id".
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketDocDataSource;

import jakarta.annotation.Nullable;

import java.time.LocalDate;
import java.util.List;

import lombok.NonNull;

/**
 * The ticket type reuses the TicketTypeZiskejResponse enum, so "mvs" or "edd" is sent. docAltIds
 * must be non-null but may be an empty list.
 */
public record TicketCreationZiskejRequest(
        @NonNull
        @JsonProperty("ticket_type")
        TicketTypeZiskejResponse ticketType,

        @NonNull
        @JsonProperty("ticket_doc_data_source")
        ZiskejTicketDocDataSource ticketDocDataSource,

        @NonNull
        @JsonProperty("doc_id")
        String documentCpkId,

        @NonNull
        @JsonProperty("doc_alt_ids")
        List<String> docAltIds,

        @NullableNotBlank
        @JsonProperty("reader_note")
        String readerNote,

        @Nullable
        @JsonProperty("date_requested")
        LocalDate dateRequested
) {
}
