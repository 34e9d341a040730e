/*
 * Immutable snapshot of a subticket with its document, optional exemplar, status, fees,
 * condition-A terms, workflow dates and message counters. It fulfils the ZiskejSubticket contract,
 * so code typed against that interface can receive it.
 */
package cz.sollania.portaro.ext.ziskej.model;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.validation.uppercase.Uppercase;
import cz.sollania.portaro.ext.ziskej.json.ConditionReasonZiskejRequestResponse;
import cz.sollania.portaro.finance.Price;

import jakarta.annotation.Nullable;

import java.time.Instant;
import java.time.LocalDate;

import lombok.NonNull;

/**
 * Workflow dates are day-precision LocalDate and may be null, while createDate and lastUpdateDate
 * are required Instant timestamps. The open and snailMail flags are primitives, so they default to
 * false and cannot be null; statusLabel and open are deprecated.
 */
public record ZiskejZkSubticket(
        @NonNull String id,
        @NonNull String ticketId,
        @NonNull String ziskejUiUrl,
        @NonNull Integer humanReadableId,
        @Uppercase @NonNull String siglaDk,
        @NonNull ZiskejDocument document,
        @Nullable ZiskejExemplar exemplar,
        @NonNull ZiskejSubticketStatus status,
        @Deprecated @NonNull String statusLabel,
        @Deprecated boolean open,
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
        @Nullable LocalDate providerSendDate,
        @Nullable LocalDate returnToSupplierDeadlineDate,
        @Nullable LocalDate sendToProviderDate,
        @Nullable LocalDate closeDate,
        @NonNull Integer messagesCount,
        @NonNull Integer unreadMessagesCount,
        @NonNull Instant createDate,
        @NonNull Instant lastUpdateDate
) implements ZiskejSubticket {
}
