package cz.sollania.portaro.loan.mail;

import cz.sollania.portaro.loan.request.LoanRequestItem;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Formular pozadavku na vypujcku e-mailem (predvyplneny, uzivatel ho potvrzuje).
 */
public record MailLoanRequestRequest(
        boolean confirmed,
        @NonNull String subject,
        @Nullable String requesterEmail,
        @Nullable String requesterName,
        @NonNull String message,
        @NonNull List<LoanRequestItem> items
) {
}
