package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.types.enumerations.Language;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * A compatibility interface for requests that contain patron password, like PatronInformation or
 *   PatronStatus requests.
 */
public interface PatronStatusSip2RequestCompatible extends TerminalPasswordedRequest {

    /**
     * Implementations must reject a blank identifier rather than return it, as the patron status
     * and patron information requests do.
     */
    @NotBlank
    @NonNull
    String getPatronIdentifier();

    @NonNull
    Language getLanguage();

    @Nullable
    String getPatronPassword();

}
