package cz.sollania.portaro.user.deletion.exceptions;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

/**
 * Ctenar ma pripravenou (k vyzvednuti) rezervaci nebo objednavku.
 */
@Getter
public class ReaderHasReservationReadyException extends RuntimeException implements UserFriendlyException {

    @NonNull private final Text text = Texts.ofMessageCoded("user.deletion.CtenarMaPripravenouRezervaci");

    public ReaderHasReservationReadyException(String message) {
        super(message);
    }
}
