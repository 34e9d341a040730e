/*
 * Immutable SIP2 item that pairs a document record with a loan; both components are non-null.
 */
package cz.sollania.portaro.sip2.server.impl;

import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;

public record LoanBasedSip2Item(@NonNull Record document, @NonNull Loan loan) implements Sip2Item {

}
