/*
 * Builds the finished-action message for a return by layering message codes: the plain returned
 * text, replaced by the penalty text when there is a penalty, then wrapped with the waiting reader
 * when another loan waits.
 */
package cz.sollania.portaro.loan.returning.webapi;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.returning.ReturningResult;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Odpoved na vraceni: potvrzeni, pripadne zpozdne a ctenar cekajici na vraceny dokument.
 */
@RequiredArgsConstructor
public class ReturningResultToResponseConverter implements ContextualFunction<@NonNull ReturningResult, @NonNull Department, @NonNull ActionResponse> {

    @NonNull
    private final UserLoader userLoader;

    @Override
    public @NonNull ActionResponse getOn(@NonNull ReturningResult result, @NonNull Department ctx) {
        Text text = Texts.ofMessageCoded("loan.Vraceno");
        if (result.penalty() != null) {
            // Replaces the plain text rather than wrapping it, so only the penalty variant
            // remains.
            text = Texts.ofMessageCodedWithLocalizedArgs("loan.VracenoSeZpozdnym", result.penalty().text());
        }
        if (result.waitingLoan() != null) {
            // Loads the waiting reader by the id taken from the waiting loan's user and uses that
            // loaded user's text.
            User waitingUser = userLoader.getById(result.waitingLoan().getUser().getId());
            // Wraps whatever text was built so far; with both a penalty and a waiting loan, the
            // result is the waiting-reader message holding the penalty message as its first
            // argument.
            text = Texts.ofMessageCodedWithLocalizedArgs("loan.VracenoCekaNaNejCtenar", text, waitingUser.getText());
        }
        return new FinishedActionResponse(text);
    }
}
