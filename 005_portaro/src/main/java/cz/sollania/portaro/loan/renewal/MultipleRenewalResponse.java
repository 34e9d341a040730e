/*
 * Response to a bulk renewal. It holds one action response per loan under a fixed localized
 * completion message and sets its response type to MultipleRenewalResponse.
 */
package cz.sollania.portaro.loan.renewal;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;

/**
 * Odpoved na hromadne prodlouzeni: odpoved za kazdou vypujcku (neuspesne i uspesne).
 */
@Getter
public class MultipleRenewalResponse extends FinishedActionResponse {

    @NonNull private final List<? extends ActionResponse> responses;

    public MultipleRenewalResponse(@NonNull List<? extends ActionResponse> responses) {
        super(Texts.ofMessageCoded("loan.ProdlouzeniDokonceno"));
        withResponseType("MultipleRenewalResponse");
        // The given list is stored as passed in.
        this.responses = responses;
    }
}
