/*
 * Signals that a volume cannot be discarded while exemplars still belong to it, and when thrown
 * out of a Spring web handler it is answered with HTTP 400 Bad Request.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.logging.LogOnlyAsDebug;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
@LogOnlyAsDebug
public class VolumeHasExemplarsException extends RuntimeException implements UserFriendlyException {

    public VolumeHasExemplarsException() {
        super("Cannot discard volume, because it has exemplars. Discard exemplars first.");
    }

    @Override
    public Text getText() {
        // Users see this native Czech text, while the English constructor message serves as the
        // exception's own message.
        return Texts.ofNative("Nelze odstranit ročník, protože v něm existují exemlář(e). Nejprve vyřaďte jednotlivé exempláře.");
    }

}
