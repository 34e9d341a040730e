/*
 * Moves an order or reservation loan to its next state by writing an update to the vypuc2 table
 * through the appserver DML service. The public method picks the target cis_reze code from the
 * loan's current state. It then calls the three-argument change, which reuses the loan's own
 * exemplar and delegates to the four-argument one that builds and executes the write.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanState;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class ExemplarAwareLoanStateChanger {

    private final @NonNull DmlAppserverService service;

    /**
     * Změní stav výpůjčky / rezervace / objednávky na nový; je-li zadán výtisk, nastaví i ten.
     */
    private void change(Loan loan, Integer cisReze, @Nullable Exemplar exemplar, Department ctx) {
        // The row is matched on the loan realization id, and fk_pujc_zmena records the id of the
        // department passed as context.
        TableWrite tableWrite = TableWrite.createUpdate("vypuc2")
                .addWhereCol("id_vypuc", loan.getLoanRealizationId())
                .addCol("cis_reze", cisReze)
                .addCol("fk_pujc_zmena", ctx.getId());

        // With a null exemplar, fk_ex is not added to the write at all, so no exemplar value is
        // written.
        if (exemplar != null) {
            tableWrite.addCol("fk_ex", exemplar.getId());
        }
        service.executeStatement(tableWrite);
    }

    private void change(Loan loan, Integer cisReze, Department ctx) {
        change(loan, cisReze, loan.getExemplar(), ctx);
    }

    public ActionResponse orderOrReservationStateChange(Loan loan, Department ctx) {
        return switch (loan.getState()) {
            case UNPROCESSED_ORDER -> {
                change(loan, LoanState.PROCESSED_ORDER.toCisReze(), ctx);
                yield new FinishedActionResponse(Texts.ofNative("Objednávka změněna na \"vyřízená\""));
            }
            case UNSENT_RESERVATION -> {
                change(loan, LoanState.SENT_RESERVATION.toCisReze(), ctx);
                yield new FinishedActionResponse(Texts.ofNative("Rezervace změněna na \"odeslaná\""));
            }

            // Any other state throws before change is called, so nothing is written for it.
            default ->
                    throw new UnsupportedOperationException("Unsupported loan status %s".formatted(loan.getState()));

        };
    }
}
