package cz.sollania.portaro.loan;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Date;
import java.util.Optional;
import java.util.function.Predicate;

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

    /**
     * Datum vraceni vypujcky, ktera ho ma (napr. prave pujcene).
     */
    public Instant existingDueDate() {
        return getDueDate().orElseThrow(() -> new IllegalStateException("Loan %s has no due date".formatted(id)));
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
     * Vypujcka po terminu vraceni (jen vypujcene): po dni terminu (v casove zone knihovny), v den terminu jeste ne.
     */
    public boolean isExpiredLoan() {
        return state == LoanState.LENT && dueDate != null && dueDate.atZone(CoreConstants.CZECH_TIME_ZONE_ID).toLocalDate().isBefore(java.time.LocalDate.now(CoreConstants.CZECH_TIME_ZONE_ID));
    }

    public Text getText() {
        return designation != null ? Texts.ofNative(designation) : Texts.ofNative(String.valueOf(id));
    }

    public static Predicate<Loan> getActiveLoanPredicate() {
        return loan -> loan.getState() == LoanState.LENT;
    }

    public static Predicate<Loan> getExpiredLoanPredicate() {
        return Loan::isExpiredLoan;
    }

    /**
     * Vypujcky, ke kterym uz byla zaslana upominka.
     */
    public static Predicate<Loan> getOverdueNoticedLoanPredicate() {
        return loan -> loan.getOverdueNoticesCount() > 0;
    }

    /**
     * Cekajici pozadavky, ktere jeste nejsou pripravene k vyzvednuti.
     */
    public static Predicate<Loan> getNotReadyWaitingLoanPredicate() {
        return loan -> LoanState.waiting().contains(loan.getState());
    }

    /**
     * Pozadavky pripravene k vyzvednuti.
     */
    public static Predicate<Loan> getReadyWaitingLoanPredicate() {
        return loan -> LoanState.readyToPickup().contains(loan.getState());
    }

    public static Predicate<Loan> getRenewableStatusLoanPredicate() {
        return loan -> LoanState.renewable().contains(loan.getState());
    }

    /**
     * Vypujcky prodlouzene dnes (v dane casove zone). Vypujcka nenese datum sveho posledniho
     * prodlouzeni, takze se za dnes prodlouzenou nepocita zadna.
     */
    public static Predicate<Loan> getTodayRenewedLoanPredicate(@NonNull ZoneId timeZone) {
        return loan -> false;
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
