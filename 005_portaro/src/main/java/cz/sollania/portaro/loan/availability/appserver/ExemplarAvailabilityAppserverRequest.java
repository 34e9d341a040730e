package cz.sollania.portaro.loan.availability.appserver;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Tělo volání appserveru {@code over_reze} pro jeden exemplář.
 *
 * @param userId id žadatele, jen u evidovaných uživatelů
 */
@JacksonXmlRootElement(localName = "over_reze")
@JsonInclude(JsonInclude.Include.NON_NULL)
public record ExemplarAvailabilityAppserverRequest(
        @JacksonXmlProperty(localName = "EXEMPLAR_ID") @NonNull Integer exemplarId,
        @JacksonXmlProperty(localName = "USER_ID") @Nullable Integer userId
) {}
