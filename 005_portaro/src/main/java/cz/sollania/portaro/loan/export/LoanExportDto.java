package cz.sollania.portaro.loan.export;

import cz.sollania.portaro.loan.LoanState;

import java.time.Instant;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Vypujcka zplostela pro exporty (CSV, XLS) a tiskove sablony.
 */
public record LoanExportDto(
        @NonNull String id,
        @NonNull LoanState state,
        @Nullable String documentName,
        @Nullable String exemplarBarCode,
        @Nullable String exemplarSignature,
        @Nullable String exemplarAccessNumber,
        @NonNull Integer lenderId,
        @Nullable Instant lendDate,
        @Nullable Instant dueDate,
        int renewalsCount
) {
}
