/*
 * Raised when a holding still has exemplars. Spring maps it to HTTP 400, it is logged only at
 * debug level, and besides its English exception message it exposes a localized user-facing text.
 */
package cz.sollania.portaro.record.discardation;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.logging.LogOnlyAsDebug;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
@LogOnlyAsDebug
public class RecordHoldingHasExemplarsException extends RuntimeException implements UserFriendlyException {

    public RecordHoldingHasExemplarsException() {
        super("Cannot discard record holding, because it has exemplars. Discard exemplars first.");
    }

    /**
     * Lombok generates getText here, which supplies the text UserFriendlyException asks for; the
     * value is fixed when the field is initialized.
     */
    @NonNull
    @Getter
    private final Text text = Texts.ofNative("Nelze vyřadit záznam, protože k němu existují exemlář(e). Nejprve vyřaďte jednotlivé exempláře.");

}
