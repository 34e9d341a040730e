/*
 * Signals that auto-suggested donors could not be fetched for a ticket; both constructors put the
 * ticket's id and status into the message, followed by a reason.
 */
package cz.sollania.portaro.ext.ziskej.client;

import cz.sollania.portaro.ext.ziskej.model.ZiskejTicket;

import lombok.NonNull;

/**
 * Thrown when automatic suggestion of DKs cannot be obtained for a {@link ZiskejTicket}.
 */
public class CannotGetAutoSuggestionException extends RuntimeException
{
    public CannotGetAutoSuggestionException(@NonNull ZiskejTicket ziskejTicket, String cause) {
        super("Cannot get auto-suggestion for ticket %s (in state %s): %s".formatted(ziskejTicket.id(), ziskejTicket.status(), cause));
    }

    public CannotGetAutoSuggestionException(@NonNull ZiskejTicket ziskejTicket, Throwable cause) {
        // The cause's own message is added to the text, and the cause is also kept as the chained
        // exception.
        super("Cannot get auto-suggestion for ticket %s (in state %s): %s".formatted(ziskejTicket.id(), ziskejTicket.status(), cause.getMessage()), cause);
    }
}
