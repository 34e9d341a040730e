/*
 * Holds a list of finished responses as one composite response, whose text comes only from the
 * last entry in the list.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.ActionResponseWithText;

import java.util.List;

import lombok.Value;

@Value
public class FinishedProcessedLoanCompositeResponse implements ActionResponseWithText {

    private final List<ActionResponse> finishedResponses;
    private final String responseType = "FinishedProcessedLoanCompositeResponse";


    @Override
    public Text getText() {
        ActionResponse actionResponse = ListUtil.lastOrNull(finishedResponses);
        if (actionResponse instanceof ActionResponseWithText actionResponseWithText) {
            return actionResponseWithText.getText();
        }
        return null;
    }

}
