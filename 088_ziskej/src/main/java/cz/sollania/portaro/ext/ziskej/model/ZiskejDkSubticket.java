/*
 * Immutable record of one subticket. It carries its own id and its parent ticket id, the
 * requesting sigla, and the document with an optional exemplar. It also holds the current status
 * with an optional refuse reason, the DK fee, condition values, milestone dates, message counters
 * and timestamps. It implements ZiskejSubticket, so code that needs only the fee, the acceptance
 * dates and the condition values can work through that interface.
 */
package cz.sollania.portaro.ext.ziskej.model;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.validation.uppercase.Uppercase;
import cz.sollania.portaro.ext.ziskej.json.ConditionReasonZiskejRequestResponse;
import cz.sollania.portaro.finance.Price;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotBlank;

import java.time.Instant;
import java.time.LocalDate;

import lombok.NonNull;

public record ZiskejDkSubticket(
        @NotBlank @NonNull String id,
        @NotBlank @NonNull String ticketId,
        @NonNull String ziskejUiUrl,
        @NonNull Integer humanReadableId,
        @NonNull @Uppercase String siglaZk,
        @NonNull ZiskejDocument document,
        @Nullable ZiskejExemplar exemplar,
        @NonNull ZiskejSubticketStatus status,
        @Nullable ZiskejRefuseReason refuseReason,
        boolean snailMail,
        @NonNull Price feeDk,
        @Nullable ConditionReasonZiskejRequestResponse condReason,
        @Nullable Price conditionAFee,
        @Nullable LocalDate conditionASendDateValue,
        @NullableNotBlank String conditionAEditionValue,
        @Nullable Integer conditionAReturnDaysValue,
        @Nullable LocalDate fullAcceptDate,
        @Nullable LocalDate condProviderAcceptDate,
        @Nullable LocalDate sendDate,
        @Nullable LocalDate returnToSupplierDeadlineDate,
        @Nullable LocalDate sendToProviderDate,
        @Nullable LocalDate closeDate,
        @NonNull Integer messagesCount,
        @NonNull Integer unreadMessagesCount,
        @NonNull Instant createDate,
        @NonNull Instant lastUpdateDate
) implements ZiskejSubticket {

}
