/*
 * Carries the provider identity, a flag for whether the full registration choice is offered, and
 * every localized text the frontend needs to draw the account pairing dialog. The texts are
 * grouped into sections for pairing, linking with a library account, creating a new account and
 * cancelling. As an ActionResponse it joins the conversation flow: the type string identifies this
 * response, and isFinished keeps the conversation open.
 */
package cz.sollania.portaro.auth.pairing;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.conversation.ActionResponse;

import lombok.NonNull;

/** Data obsahující texty pro frontend a informaci o samotném providerovi ověřování */
public record AuthPairingResponse(@NonNull LabeledIdentified<String> provider,
                                  boolean showFullRegistration,
                                  @NonNull Text pairingTitle,
                                  @NonNull Text pairingFirstParagraph,
                                  @NonNull Text pairingSecondParagraph,
                                  @NonNull Text linkingWithLibraryAccountTitle,
                                  @NonNull Text linkingWithLibraryAccountFirstParagraph,
                                  @NonNull Text linkingWithLibraryAccountSecondParagraph,
                                  @NonNull Text linkingWithLibraryAccountButtonText,
                                  @NonNull Text newAccountTitle,
                                  @NonNull Text newAccountFirstParagraph,
                                  @NonNull Text newAccountSecondParagraph,
                                  @NonNull Text newAccountThirdParagraph,
                                  @NonNull Text newAccountButtonText,
                                  @NonNull Text cancelActionTitle,
                                  @NonNull Text cancelActionParagraph,
                                  @NonNull Text cancelActionButtonText
) implements ActionResponse {

    @Override
    public @NonNull String getResponseType() {
        // The same constant is returned for every instance, so whatever consumes ActionResponse
        // tells this response apart only by this string, and renaming it changes how it is
        // recognized.
        return "authPairingResponse";
    }

    /** Dialog waits for the user's choice (pair, new account, cancel). */
    @Override
    public boolean isFinished() {
        return false;
    }

}
