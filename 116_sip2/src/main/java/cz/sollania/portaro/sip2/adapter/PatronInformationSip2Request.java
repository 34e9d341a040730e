/*
 * Wraps a parsed SIP2 patron-information message behind PatronStatusSip2RequestCompatible, so code
 * written for that interface handles this request and PatronStatusSip2Request alike. The patron
 * identifier goes through a blank check on each call. The terminal and patron passwords are passed
 * through and may be null.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.PatronInformation;
import com.ceridwen.circulation.sip2.types.enumerations.Language;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.Sip2Request;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record PatronInformationSip2Request(
        @NonNull PatronInformation message
) implements Sip2Request<PatronInformation>, PatronStatusSip2RequestCompatible {

    @Override
    @Nullable
    public String getTerminalPassword() {
        return message.getTerminalPassword();
    }

    @Override
    @NotBlank
    @NonNull
    public String getPatronIdentifier() {
        return StringUtil.requireNotBlank(
                message.getPatronIdentifier(),
                "Patron identifier cannot be empty"
        );
    }

    @Override
    @NonNull
    public Language getLanguage() {
        return message.getLanguage();
    }

    @Override
    @Nullable
    public String getPatronPassword() {
        return message.getPatronPassword();
    }

}
