/*
 * Adds values that depend on the current user to a loan by copying all of its fields through
 * Loan's protected copy constructor. Equality and hashCode are inherited and compare only the id,
 * so a proxy equals the loan it wraps. Renewability may be null; Lombok checks the other three
 * arguments for null.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.loan.cancellation.Cancelability;
import cz.sollania.portaro.loan.renewal.Renewability;
import cz.sollania.portaro.loan.timeslot.TimeslotOccupationResponse;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Vypujcka doplnena o udaje zavisle na aktualnim uzivateli (pro frontend).
 */
@Getter
public class LoanFrontendProxy extends Loan {

    @Nullable private final Renewability renewability;
    @NonNull private final Cancelability cancelability;
    @NonNull private final Integer quantity;
    @NonNull private final List<TimeslotOccupationResponse> timeslotsOccupation;

    public LoanFrontendProxy(@NonNull Loan loan, @Nullable Renewability renewability, @NonNull Cancelability cancelability, @NonNull Integer quantity, @NonNull List<TimeslotOccupationResponse> timeslotsOccupation) {
        super(loan);
        this.renewability = renewability;
        this.cancelability = cancelability;
        this.quantity = quantity;
        this.timeslotsOccupation = timeslotsOccupation;
    }
}
