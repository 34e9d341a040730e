/*
 * Immutable record of a user's reader account, keyed by userId: card and barcode, registration
 * dates, category, department, flags and print settings.
 */
package cz.sollania.portaro.user.entity;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.PastOrPresent;

import java.time.LocalDate;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record ReaderAccountEntity(
        @NonNull @Min(1) Integer userId,
        @NullableNotBlank String cardNumber,
        @NullableNotBlank String barCode,
        @Nullable @PastOrPresent LocalDate registrationDate,
        @Nullable LocalDate registrationExpirationDate,
        @NonNull String readerCategoryId,
        @NonNull @Min(0) Integer departmentId,
        @NonNull Boolean deleted,
        @NonNull Boolean blocked,
        @NullableNotBlank String note,
        @NullableNotBlank String librarianMessage,
        @NullableNotBlank String rfid,
        @NonNull @Min(0) Integer overdueNoticesPrintTypeId,
        @NonNull @Min(0) Integer reservationsPrintTypeId
) {

}
