/*
 * Response to one successful renewal. Its message is a localized "renewed until" text showing the
 * return date without time. It exposes the document text as the action label, along with the day
 * count, the renewal count and the return date.
 */
package cz.sollania.portaro.loan.renewal;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponseWithActionLabel;
import cz.sollania.portaro.conversation.FinishedActionResponse;

import java.time.Instant;

import lombok.Getter;
import lombok.NonNull;

/**
 * Odpoved na uspesne prodlouzeni jedne vypujcky.
 */
@Getter
public class RenewalResponse extends FinishedActionResponse implements ActionResponseWithActionLabel {

    @NonNull private final Text actionLabel;
    private final int numberOfDays;
    private final int renewalsCount;
    @NonNull private final Instant returnDate;

    public RenewalResponse(@NonNull Text documentText, int numberOfDays, int renewalsCount, @NonNull Instant returnDate) {
        super(Texts.ofMessageCodedWithLocalizedArgs("loan.ProdlouzenoDo", Texts.ofDateWithoutTime(returnDate)));
        withResponseType("RenewalResponse");
        // The document text passed to the constructor becomes the action label.
        this.actionLabel = documentText;
        this.numberOfDays = numberOfDays;
        this.renewalsCount = renewalsCount;
        this.returnDate = returnDate;
    }
}
