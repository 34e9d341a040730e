/*
 * Runtime exception for a rejected barcode: the constructor prefixes its argument to form the
 * technical message, getText supplies a localized message code for users, and getSeverity reports
 * level 2.
 */
package cz.sollania.portaro.commons.barcode;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.SeveritedException;

public class InvalidBarCodeException extends RuntimeException implements UserFriendlyException, SeveritedException {

    public InvalidBarCodeException(String barCode) {
        super("Invalid Barcode: %s".formatted(barCode));
    }

    @Override
    public Text getText() {
        return Texts.ofMessageCoded("validation.InvalidBarCode");
    }

    @Override
    public int getSeverity() {
        return 2;
    }
}
