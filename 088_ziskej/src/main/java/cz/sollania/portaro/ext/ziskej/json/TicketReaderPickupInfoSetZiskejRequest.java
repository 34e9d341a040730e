package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotBlank;

import java.time.LocalDate;

import lombok.NonNull;

/**
 * Ziskej JSON request
 */

public record TicketReaderPickupInfoSetZiskejRequest(
    @NonNull
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    @JsonProperty("reader_from_date")
    LocalDate readerFromDate,

    @NonNull
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    @JsonProperty("reader_to_date")
    LocalDate readerToDate,

    @SuppressWarnings("NullableProblems")
    @Nullable
    @JsonProperty("is_reader_free")
    Boolean isReaderFree,

    @NonNull
    @JsonProperty("reader_note")
    String readerNote,

    @NotBlank
    @NonNull
    @JsonProperty("reader_place")
    String readerPlace
) {
}
