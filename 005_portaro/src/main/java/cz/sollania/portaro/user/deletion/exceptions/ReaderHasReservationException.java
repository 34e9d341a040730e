package cz.sollania.portaro.user.deletion.exceptions;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

/**
 * Ctenar ma cekajici rezervace nebo objednavky.
 */
@Getter
public class ReaderHasReservationException extends RuntimeException implements UserFriendlyException {

    @NonNull private final Text text = Texts.ofMessageCoded("user.deletion.CtenarMaRezervace");

    public ReaderHasReservationException(String message) {
        super(message);
    }
}
