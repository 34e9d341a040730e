package cz.sollania.portaro.loan;

import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Radek tabulky vypuc2 (vypujcka, rezervace, objednavka nebo misto v poradniku).
 *
 * @param cisReze             stav (0 vypujceno, 1-50 poradi v poradniku, 51-54 objednavky a rezervace)
 * @param lendDate            dat_vyp: kdy bylo vypujceno
 * @param endDate             dat_prol: do kdy je vypujceno (resp. plati pozadavek)
 * @param returnDate          dat_vr: kdy bylo vraceno, u aktivnich null
 * @param overdueNoticesCount pocet upominek (tabulka upominky)
 * @param timeslotted         vypujcka ma rezervovany cas (tabulka vypuc_timeslot)
 */
public record ActiveLoanEntity(
        @NonNull Integer id,
        @Nullable UUID recordId,
        @Nullable Integer exemplarId,
        @NonNull Integer readerId,
        @Nullable Integer departmentId,
        @NonNull Integer cisReze,
        @Nullable Instant lendDate,
        @Nullable Instant endDate,
        @Nullable Instant returnDate,
        int renewalsCount,
        int overdueNoticesCount,
        boolean timeslotted
) {
}
