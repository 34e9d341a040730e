/*
 * Wraps a parsed SIP2 patron-status request behind PatronStatusSip2RequestCompatible, the same
 * interface PatronInformationSip2Request implements, so shared code can read the identifier,
 * language and passwords from either one. The patron identifier is blank-checked on each call, and
 * the patron password may be null.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.PatronStatusRequest;
import com.ceridwen.circulation.sip2.types.enumerations.Language;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.Sip2Request;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record PatronStatusSip2Request(
        @NonNull PatronStatusRequest message
) implements Sip2Request<PatronStatusRequest>, PatronStatusSip2RequestCompatible {

    @Override
    @NonNull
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
