package cz.sollania.portaro.loan.availability.appserver;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.time.LocalDate;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Tělo volání appserveru {@code over_reze} pro celý dokument.
 *
 * @param userId id žadatele, jen u evidovaných uživatelů
 * @param date den, ke kterému se dostupnost zjišťuje (den, kdy by žadatel výpůjčku obdržel)
 */
@JacksonXmlRootElement(localName = "over_reze")
@JsonInclude(JsonInclude.Include.NON_NULL)
public record DocumentAvailabilityAppserverRequest(
        @JacksonXmlProperty(localName = "RECORD_ID") @NonNull UUID recordId,
        @JacksonXmlProperty(localName = "USER_ID") @Nullable Integer userId,
        @JacksonXmlProperty(localName = "DEPARTMENT_ID") @NonNull Integer departmentId,
        @JacksonXmlProperty(localName = "DATE") @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "d.M.yyyy") @NonNull LocalDate date
) {}
