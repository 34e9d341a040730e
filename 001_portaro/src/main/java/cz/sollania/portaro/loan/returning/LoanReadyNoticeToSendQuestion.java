/*
 * Question-type response about a reader waiting for a returned loan. It keeps only labeled ids of
 * the loan and exemplar, a localized text built from the waiting user's printable name and id, a
 * fixed responseType string, and finished set to false so the exchange is marked as still open.
 * The waiting user is held privately and is exposed only through its reservations print type.
 */
package cz.sollania.portaro.loan.returning;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.conversation.ActionResponseWithText;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanId;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.PrintType;

import lombok.Getter;
import lombok.NonNull;

public class LoanReadyNoticeToSendQuestion implements ActionResponseWithText {

    @Getter
    @NonNull
    private final LabeledIdentified<LoanId> loan;
    @Getter
    @NonNull
    private final LabeledIdentified<Integer> exemplar;
    @Getter
    @NonNull
    private final Text text;
    @Getter
    @NonNull
    private final String responseType = "LoanReadyNoticeToSendQuestion";
    @Getter
    private final boolean finished = false;
    @NonNull
    private final User waitingUser;

    public LoanReadyNoticeToSendQuestion(@NonNull User waitingUser, @NonNull Loan loan, @NonNull Exemplar exemplar) {
        this.text = Texts.ofArgumentedMessageCoded("loan.VypujckaBylaVracenaADalsiRezervaceCtenaremXIdY",
                waitingUser.getPrintableName(), waitingUser.getId());
        this.waitingUser = waitingUser;
        // LabeledId keeps just the id and display text of the loan and exemplar, so the response
        // does not carry the full domain objects.
        this.loan = new LabeledId<>(loan.getId(), loan.getText());
        this.exemplar = new LabeledId<>(exemplar.getId(), exemplar.getText());
    }

    /**
     * Reads the print type from the first reader account of the waiting user, so it assumes the
     * user has at least one reader account.
     */
    public PrintType getUserReservationsPrintType() {
        return waitingUser.getReaderAccounts().getFirst().getReservationsPrintType();
    }
}
