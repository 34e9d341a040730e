/*
 * Immutable domain record of one reminder on a loan, holding its type, the loan, when it was
 * generated and when it was sent, with the integer id kept by the base class.
 */
package cz.sollania.portaro.loan.reminder;

import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.loan.Loan;

import java.time.Instant;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class LoanReminder extends BasicIdentified<Integer> {

    @NonNull
    private final LoanReminderType type;

    @NonNull
    private final Loan loan;

    @NonNull
    private final Instant generationDate;

    /**
     * The only field that may be null, while Lombok makes the constructor throw
     * NullPointerException for a null type, loan or generation date.
     */
    private final Instant sentDate;

    public LoanReminder(Integer id, @NonNull LoanReminderType type, @NonNull Loan loan, @NonNull Instant generationDate, Instant sentDate) {
        super(id);
        this.type = type;
        this.loan = loan;
        this.generationDate = generationDate;
        this.sentDate = sentDate;
    }

}
