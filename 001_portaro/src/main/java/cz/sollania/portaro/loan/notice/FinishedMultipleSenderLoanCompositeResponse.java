/*
 * Wraps the responses collected from several loan-ready notice senders into one response, whose
 * text is taken from the last of them.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.ActionResponseWithText;

import java.util.List;

import lombok.Value;

@Value
public class FinishedMultipleSenderLoanCompositeResponse implements ActionResponseWithText {

    private final List<ActionResponse> sendersResponses;
    private final String responseType = "FinishedMultipleSenderLoanCompositeResponse";

    @Override
    public Text getText() {
        // If the last element carries no text, or lastOrNull gives null, the instanceof check
        // fails and getText returns null.
        ActionResponse actionResponse = ListUtil.lastOrNull(sendersResponses);
        if (actionResponse instanceof ActionResponseWithText actionResponseWithText) {
            return actionResponseWithText.getText();
        }
        return null;
    }

}
