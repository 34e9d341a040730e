/*
 * Immutable Lombok value carrying a loan request mailed to the library: the requester's address,
 * an optional name, the subject, the message body and the requested items.
 */
package cz.sollania.portaro.loan.mail;

import cz.sollania.portaro.loan.request.LoanRequestItem;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Pozadavek na vypujcku poslany e-mailem knihovne (od zadatele).
 */
@Value
public class MailLoanRequestCommand {

    @NonNull String requesterEmail;

    @Nullable String requesterName;

    @NonNull String subject;

    @NonNull String message;

    @NonNull List<LoanRequestItem> items;
}
