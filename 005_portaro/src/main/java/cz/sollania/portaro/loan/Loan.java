package cz.sollania.portaro.loan;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.Date;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Vypujcka (aktivni radek vypuc2): vypujcena, cekajici ve fronte, objednana nebo rezervovana.
 */
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
public class Loan implements Identified<LoanId> {

    @NonNull LoanId id;

    @NonNull LoanType loanType;

    @NonNull LoanState state;

    @NonNull Record document;

    /**
     * Exemplar, u cekajicich vypujcek (rezervaci ve fronte) zatim zadny.
     */
    @Setter
    @Nullable Exemplar exemplar;

    @NonNull BasicUser user;

    /**
     * Oddeleni, ve kterem byla vypujcka vytvorena.
     */
    @Nullable Department department;

    /**
     * Oznaceni vypujcene jednotky (carovy kod exemplare), null pokud neni.
     */
    @Nullable String designation;

    @Nullable Instant lendDate;

    @Getter(AccessLevel.NONE)
    @Nullable Instant dueDate;

    @Getter(AccessLevel.NONE)
    @Nullable Instant requestDate;

    @Getter(AccessLevel.NONE)
    @Nullable Instant orderDate;

    @Getter(AccessLevel.NONE)
    @Nullable Instant reservationDate;

    @Getter(AccessLevel.NONE)
    @Nullable Date estimatedAvailableDate;

    /**
     * Hodnota cis_reze: 0 u vypujcenych, poradi ve fronte u cekajicich.
     */
    @NonNull Integer queueNumber;

    /**
     * Poradi ve fronte cekajicich na dokument (1 = prvni), u ostatnich stavu null.
     */
    @Nullable Integer queueOrder;

    /**
     * Pocet jiz zaslanych upominek (cis_upom).
     */
    int overdueNoticesCount;

    int renewalsCount;

    /**
     * Kopie jine vypujcky (pro dekoratory jako {@link LoanFrontendProxy}).
     */
    protected Loan(@NonNull Loan source) {
        this(source.id, source.loanType, source.state, source.document, source.exemplar, source.user, source.department,
                source.designation, source.lendDate, source.dueDate, source.requestDate, source.orderDate, source.reservationDate,
                source.estimatedAvailableDate, source.queueNumber, source.queueOrder, source.overdueNoticesCount, source.renewalsCount);
    }

    public Integer getLoanRealizationId() {
        return id.loanRealizationId();
    }

    public Optional<Instant> getDueDate() {
        return Optional.ofNullable(dueDate);
    }

    public Optional<Instant> getRequestDate() {
        return Optional.ofNullable(requestDate);
    }

    public Optional<Instant> getOrderDate() {
        return Optional.ofNullable(orderDate);
    }

    public Optional<Instant> getReservationDate() {
        return Optional.ofNullable(reservationDate);
    }

    public Optional<Date> getEstimatedAvailableDate() {
        return Optional.ofNullable(estimatedAvailableDate);
    }

    public Text getStateText() {
        return state.getText();
    }

    /**
     * Vypujcka po terminu vraceni (jen vypujcene).
     */
    public boolean isExpiredLoan() {
        return state == LoanState.LENT && dueDate != null && dueDate.isBefore(Instant.now());
    }

    public Text getText() {
        return designation != null ? Texts.ofNative(designation) : Texts.ofNative(String.valueOf(id));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Loan other && id.equals(other.id));
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "Loan " + id + " (" + state + ")";
    }
}
