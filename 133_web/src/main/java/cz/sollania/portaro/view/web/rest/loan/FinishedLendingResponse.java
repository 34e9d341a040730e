/*
 * Extends the finished-action response with the lender, document name and due date, so a completed
 * loan reports those details alongside its message.
 */
package cz.sollania.portaro.view.web.rest.loan;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;

import lombok.Getter;
import lombok.NonNull;

public class FinishedLendingResponse extends FinishedActionResponse {

    @NonNull
    @Getter
    private final BasicUser lender;
    
    @NonNull
    @Getter
    private final Text documentName;
    
    @NonNull
    @Getter
    private final Instant dueDate;
    
    public FinishedLendingResponse(@NonNull Text finishedText, @NonNull BasicUser lender, @NonNull Text documentName, @NonNull Instant dueDate) {
        super(finishedText);
        // Sets a distinct response type name, so this reply can be told apart from a plain
        // finished-action response.
        withResponseType("FinishedLendingResponse");
        
        this.documentName = documentName;
        this.dueDate = dueDate;
        this.lender = lender;
    }
}
