/*
 * Moves a waiting order or reservation to its next state by issuing one UPDATE on table vypuc2
 * through the appserver DML service. orderOrReservationStateChange picks the target state from the
 * loan's current one. It writes that state's cis_reze code together with the changing department
 * and, when the loan has an exemplar, the exemplar's id. It then reports the new state to the
 * caller.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanState;

import jakarta.annotation.Nullable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * Mění stav výpůjčky naším specifickým způsobem. Parametr fk_ex je vytažen z exemplar u výpůjčky, pokud exemplar existuje.
 */
@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class ExemplarAwareLoanStateChanger {

    @NonNull
    DmlAppserverService service;

    /**
     * Rows are matched by loan realization id; fk_ex is added only when an exemplar is given, so a
     * null exemplar leaves that column out of the update.
     */
    private void change(Loan loan, Integer cisReze, @Nullable Exemplar exemplar, Department ctx) {
        TableWrite tw = TableWrite.createUpdate("vypuc2")
                .addWhereCol("id_vypuc", loan.getLoanRealizationId())
                .addCol("cis_reze", cisReze)
                .addCol("fk_pujc_zmena", ctx.getId());
        if (exemplar != null) {
            tw.addCol("fk_ex", exemplar.getId());
        }

        service.executeStatement(tw);
    }

    public LoanStateChangeResult orderOrReservationStateChange(Loan loan, Department ctx) {
        switch (loan.getState()) {
            case UNPROCESSED_ORDER -> {
                change(loan, LoanState.PROCESSED_ORDER.toCisReze(), loan.getExemplar(), ctx);
                return new LoanStateChangeResult(LoanState.PROCESSED_ORDER);
            }
            case UNSENT_RESERVATION -> {
                change(loan, LoanState.SENT_RESERVATION.toCisReze(), loan.getExemplar(), ctx);
                return new LoanStateChangeResult(LoanState.SENT_RESERVATION);
            }
            // Any other state, for example an already processed order, throws before anything is
            // written.
            default -> throw new UnsupportedOperationException("Unsupported loan status %s".formatted(loan.getState()));
        }
    }

    public record LoanStateChangeResult(LoanState newState) {
    }


}
