package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import cz.sollania.portaro.commons.validation.lowercase.Lowercase;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.annotation.Nullable;

import java.time.Instant;
import java.time.LocalDate;

import lombok.NonNull;

/**
 * Subticket object
 */
public record ZkSubticketZiskejResponse(

		/**
		 * Subticket ID
		 */
		@JsonProperty(value = "subticket_id")
		@NonNull
		String subticketId,

		/**
		 * Ticket ID
		 */
		@JsonProperty(value = "ticket_id")
		@NonNull
		String ticketId,

		/**
		 * Library ID (HID according AKS)
		 */
		@JsonProperty(value = "hid")
		@NonNull
		Integer hid,

		/**
		 * Sigla of library
		 */
		@JsonProperty(value = "sigla_dk")
		@NonNull
		@Lowercase
		String siglaDk,

		/**
		 * Subticket URL
		 */
		@JsonProperty(value = "subticket_url")
		@NonNull
		String subticketUrl,

		/**
		 * Subticket type
		 */
		@JsonProperty(value = "subticket_type")
		@NonNull
		TicketTypeZiskejResponse subticketType,

		/**
		 * Bibliographic reference
		 */
		@JsonProperty(value = "bibliographic_reference")
		@NonNull
		String bibliographicReference,

		/**
		 * Doc data C_id ČK
		 */
		@JsonProperty(value = "doc_id")
		@NullableNotBlank
		String docId,

		/**
		 * Doc data sigla
		 */
		@JsonProperty(value = "doc_dk_id")
		@NullableNotBlank
		String docDkId,

		/**
		 * Doc data RFID Kód RFID
		 */
		@JsonProperty(value = "rfid")
		@NullableNotBlank
		String rfid,

		/**
		 * Doc data barcode Čárový kód
		 */
		@JsonProperty(value = "barcode")
		@NullableNotBlank
		String barcode,

		/**
		 * Subticket status
		 */
		@JsonProperty(value = "status")
		@NonNull
		SubticketStatusZiskejResponse status,

		/**
		 * Status label
		 */
		@JsonProperty(value = "status_label")
		@NonNull
		String statusLabel,

		/**
		 * Subticket is open to further status changes
		 */
		@JsonProperty(value = "is_open")
		boolean open,

		/**
		 * Refuse reason
		 */
		@JsonProperty(value = "refuse_reason")
		@Nullable
		@JsonDeserialize(using = RefuseReasonZiskejResponseDeserializer.class)
		RefuseReasonZiskejRequestResponse refuseReason,

		/**
		 * Is Subticketed by snail mail
		 */
		@JsonProperty(value = "is_snail_mail")
		boolean snailMail,

		/**
		 * Calculated fee (according to DK)
		 */
		@JsonProperty(value = "fee_dk")
		@NonNull
		Integer feeDk,

		/**
		 * Condition reason
		 */
		@JsonProperty(value = "cond_reason")
		@Nullable
		ConditionReasonZiskejRequestResponse condReason,

		/**
		 * Condition fee value: a price reduction suggested by the filling library
		 */
		@JsonProperty(value = "cond_a_fee_value")
		@Nullable
		Integer conditionAFeeValue,

		/**
		 * Condition send date value: suggested date when the filling library send the item
		 */
		@JsonProperty(value = "cond_a_send_date_value")
		@Nullable
		LocalDate conditionASendDateValue,

		/**
		 * Condition edition value: suggested requested edition by the filling library
		 */
		@JsonProperty(value = "cond_a_edition_value")
		@NullableNotBlank
		String conditionAEditionValue,

		/**
		 * Condition return date value
		 */
		@JsonProperty(value = "cond_a_return_d_value")
		@Nullable
		Integer conditionAReturnDValue,

		/**
		 * Date, when current subticket has been accepted
		 */
		@JsonProperty(value = "accepted_date")
		@Nullable
		LocalDate acceptedDate,

		/**
		 * Date, when current subticket has been accepted conditionally
		 */
		@JsonProperty(value = "cond_accepted_date")
		@Nullable
		LocalDate condAcceptedDate,

		/**
		 * Date, when current subticket has been sent
		 */
		@JsonProperty(value = "sent_date")
		@Nullable
		LocalDate sentDate,

		/**
		 * Date, when current subticket has been back
		 */
		@JsonProperty(value = "back_date")
		@Nullable
		LocalDate backDate,

		/**
		 * Date, when current subticket has been sent back
		 */
		@JsonProperty(value = "sent_back_date")
		@Nullable
		LocalDate sentBackDate,

		/**
		 * Date, when current subticket has been closed
		 */
		@JsonProperty(value = "closed_date")
		@Nullable
		LocalDate closedDate,

		/**
		 * Count of messages exchanged in ticket thread
		 */
		@JsonProperty(value = "count_messages")
		@NonNull
		Integer countMessages,

		/**
		 * Count of <strong>unread</strong> messages exchanged in ticket thread
		 */
		@JsonProperty(value = "count_messages_unread")
		@NonNull
		Integer countMessagesUnread,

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
