/*
 * Unchecked exception for a failed agreement confirmation that carries, besides the technical
 * message, a localized Text exposed through UserFriendlyException for display to the user.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import org.springframework.core.NestedRuntimeException;

public class AgreementConfirmationException extends NestedRuntimeException implements UserFriendlyException {
    
    private final Text text;
    
    public AgreementConfirmationException(String msg, Text text) {
        super(msg);
        this.text = text;
    }
    
    /**
     * Same as above, but also keeps the underlying cause in the exception chain.
     */
    public AgreementConfirmationException(String msg, Text text, Throwable cause) {
        super(msg, cause);
        this.text = text;
    }
    
    @Override
    public Text getText() {
        return text;
    }
    
}
