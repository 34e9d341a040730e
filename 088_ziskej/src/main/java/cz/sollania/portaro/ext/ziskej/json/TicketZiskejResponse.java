package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import cz.sollania.portaro.commons.json.BlankAsNullStringJsonDeserializer;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.validation.uppercase.Uppercase;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketDocDataSource;

import jakarta.annotation.Nullable;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;

import lombok.NonNull;

public record TicketZiskejResponse(

		/**
		 * Ticket ID
		 */
		@JsonProperty(value = "ticket_id")
		@NonNull
		String ticketId,

		/**
		 * Ticket type
		 */
		@JsonProperty(value = "ticket_type")
		@NonNull
		TicketTypeZiskejResponse ticketType,

		/**
		 * Data source
		 */
		@JsonProperty(value = "ticket_doc_data_source")
		@NonNull
		ZiskejTicketDocDataSource ticketDocDataSource,

		/**
		 * Manually selected library
		 */
		@JsonProperty(value = "lb_manual_library")
		@NullableNotBlank
		@Uppercase
		String lbManualLibrary,

		/**
		 * Pokud je žádost o výpůjčku vybrána manuálně, pak zde může být tato volba
		 */
		@JsonProperty(value = "lb_manual_library_sent")
		@Nullable
		LibrarySentTypeZiskejRequest lbManualLibrarySent,

		/**
		 * Doc order
		 */
		@JsonProperty(value = "doc_order")
		@Nullable
		List<TicketAutoSuggestedLibrarySelectionZiskejResponse> docOrder,

		/**
		 * Obsluhující knihovna (hid)
		 */
		@JsonProperty(value = "hid")
		@NonNull
		Integer hid,

		/**
		 * Čtenář (LID)
		 */
		@JsonProperty(value = "reader_lid")
		@NonNull
		String readerLid,

		/**
		 * Čtenář (rid)
		 */
		@JsonProperty(value = "reader_id")
		@Nullable
		String readerId,

		/**
		 * EPPN
		 */
		@JsonProperty(value = "eppn")
		@NullableNotBlank
		@JsonDeserialize(using = BlankAsNullStringJsonDeserializer.class)
		String eppn,

		/**
		 * ID uživatele podle AKS
		 */
		@JsonProperty(value = "reader_aks_id")
		@NullableNotBlank
		@JsonDeserialize(using = BlankAsNullStringJsonDeserializer.class)
		String readerAksId,

		/**
		 * ID knihovny podle AKS
		 */
		@JsonProperty(value = "reader_library_id")
		@Nullable
		String readerLibraryId,

		/**
		 * Ticket URL
		 */
		@JsonProperty(value = "ticket_url")
		@NonNull
		String ticketUrl,

		/**
		 * Bibliographic reference
		 */
		@JsonProperty(value = "bibliographic_reference")
		@NonNull
		String bibliographicReference,

		/**
		 * Doc data C_id
		 */
		@JsonProperty(value = "doc_id")
		@NullableNotBlank
		@JsonDeserialize(using = BlankAsNullStringJsonDeserializer.class)
		String docId,

		/**
		 * Doc data sigla
		 */
		@JsonProperty(value = "doc_dk_id")
		@NullableNotBlank
		@JsonDeserialize(using = BlankAsNullStringJsonDeserializer.class)
		String docDkId,

		/**
		 * Doc data RFID
		 */
		@JsonProperty(value = "rfid")
		@NullableNotBlank
		@JsonDeserialize(using = BlankAsNullStringJsonDeserializer.class)
		String rfid,

		/**
		 * Doc data barcode
		 */
		@JsonProperty(value = "barcode")
		@NullableNotBlank
		@JsonDeserialize(using = BlankAsNullStringJsonDeserializer.class)
		String barcode,

		/**
		 * Status
		 */
		@JsonProperty(value = "status")
		@NonNull
		TicketStatusZiskejResponse status,

		/**
		 * Status label Popisek k textovému statusu
		 */
		@JsonProperty(value = "status_label")
		@NonNull
		String statusLabel,

		/**
		 * Is open Zda je ticket "otevřen" pro interakci
		 */
		@JsonProperty(value = "is_open")
		boolean open,

		/**
		 * Subticket ID
		 */
		@JsonProperty(value = "subticket_id")
		@Nullable
		String subticketId,

		/**
		 * Subticket IDs
		 */
		@JsonProperty(value = "subticket_ids")
		@NonNull
		List<String> subticketIds,

		/**
		 * Date requested
		 */
		@JsonProperty(value = "date_requested")
		@Nullable
		LocalDate dateRequested,

		/**
		 * Reader from date
		 */
		@JsonProperty(value = "reader_from_date")
		@Nullable
		LocalDate readerFromDate,

		/**
		 * Reader to date
		 */
		@JsonProperty(value = "reader_to_date")
		@Nullable
		LocalDate readerToDate,

		/**
		 * Reader note
		 */
		@JsonProperty(value = "reader_note")
		@NullableNotBlank
		@JsonDeserialize(using = BlankAsNullStringJsonDeserializer.class)
		String readerNote,

		/**
		 * Reader place
		 */
		@JsonProperty(value = "reader_place")
		@NullableNotBlank
		String readerPlace,

		/**
		 * Objednávka vznikla
		 */
		@JsonProperty(value = "created_datetime")
		@NonNull
		Instant createdDatetime,

		/**
		 * Poslední modifikace
		 */
		@JsonProperty(value = "updated_datetime")
		@NonNull
		Instant updatedDatetime

) implements ExemplarableZiskejResponse {
}
