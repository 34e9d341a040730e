/*
 * Unchecked exception raised when a fond's worksheet is empty. Its user-facing text is a coded
 * localized message that takes the fond's own text as its argument, while the constructor message
 * serves only the exception itself.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.record.fond.Fond;

import lombok.NonNull;

public class EmptyWorksheetException extends RuntimeException implements SeveritedException, UserFriendlyException {

    @NonNull
    private final Fond fond;

    public EmptyWorksheetException(@NonNull String message, @NonNull Fond fond) {
        super(message);
        this.fond = fond;
    }


    @Override
    public Text getText() {
        // The fond's localized text fills the message argument, so the user sees which fond was
        // affected; Lombok rejects a null fond at construction.
        return Texts.ofMessageCodedWithLocalizedArgs("record.PracovniListProFondXJePrazdny", fond.getText());
    }

    @Override
    public int getSeverity() {
        return 2;
    }
}
