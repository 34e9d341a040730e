/*
 * Represents the item a SIP2 exchange refers to, always bound to a document record, as one of
 * exactly two permitted record types, exemplar-based or loan-based. The static factories build
 * each kind, and callers can switch over the sealed type.
 */
package cz.sollania.portaro.sip2.server.impl;

import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;

/**
 * Základná položka v SIP2 komunikací
 * Musí byt' navázána k dokumentu (= záznamu).
 *
 */
public sealed interface Sip2Item permits ExemplarBasedSip2Item, LoanBasedSip2Item {

	public static Sip2Item ofExemplar(@NonNull Record document, @NonNull Exemplar exemplar) {
		return new ExemplarBasedSip2Item(document, exemplar);
	}
	
	public static Sip2Item ofLoan(@NonNull Record document, @NonNull Loan loan) {
		return new LoanBasedSip2Item(document, loan);
	}
	
	Record document();
	
}
