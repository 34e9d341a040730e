package cz.sollania.portaro.user.registration;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.NonNull;

/**
 * XML body of the registration extension query sent to the appserver (POST /registrace); the
 * reply carries the new period and fee (DAT_REG, KON_REG, CASTKA).
 */
@JacksonXmlRootElement(localName = "registration_extension")
public record RegistrationPeriodExtensionRequestAppserverDto(
        @JacksonXmlProperty(localName = "user_id") @NonNull Long userId
) {
}
