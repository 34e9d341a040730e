package cz.sollania.portaro.conversation;

import cz.sollania.portaro.commons.localization.Text;

/**
 * Finished response carrying a text for the user. Implementations give the text either as
 * {@code text()} (records) or as {@code getText()}; each delegates to the other, so an
 * implementation must override at least one of them.
 */
public interface ActionResponseWithText extends ActionResponse {

    default Text text() {
        return getText();
    }

    default Text getText() {
        return text();
    }

    /**
     * Response type for the client; by default the simple class name.
     */
    default String responseType() {
        return getClass().getSimpleName();
    }

    @Override
    default String getResponseType() {
        return responseType();
    }

    @Override
    default boolean isFinished() {
        return true;
    }
}
