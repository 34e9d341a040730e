package cz.sollania.portaro.user.role.reader;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.UserRole;

import java.time.LocalDate;
import java.util.Optional;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Ctenarske konto uzivatele (radek tabulky ctenari).
 */
public interface ReaderRole extends UserRole {

    @Nullable String getCardNumber();

    void setCardNumber(@Nullable String cardNumber);

    @Nullable String getBarCode();

    void setBarCode(@Nullable String barCode);

    @Nullable LocalDate getRegistrationDate();

    void setRegistrationDate(@Nullable LocalDate registrationDate);

    Optional<LocalDate> getRegistrationExpirationDate();

    void setRegistrationExpirationDate(@NonNull Optional<LocalDate> registrationExpirationDate);

    default void setRegistrationExpirationDate(@Nullable LocalDate registrationExpirationDate) {
        setRegistrationExpirationDate(Optional.ofNullable(registrationExpirationDate));
    }

    @NonNull ReaderCategory getReaderCategory();

    void setReaderCategory(@NonNull ReaderCategory readerCategory);

    @NonNull Department getDepartment();

    void setDepartment(@NonNull Department department);

    @NonNull Boolean getDeleted();

    void setDeleted(@NonNull Boolean deleted);

    @NonNull Boolean getBlocked();

    void setBlocked(@NonNull Boolean blocked);

    @Nullable String getNote();

    void setNote(@Nullable String note);

    @Nullable String getLibrarianMessage();

    void setLibrarianMessage(@Nullable String librarianMessage);

    @Nullable String getRfid();

    void setRfid(@Nullable String rfid);

    @NonNull PrintType getOverdueNoticesPrintType();

    void setOverdueNoticesPrintType(@NonNull PrintType printType);

    @NonNull PrintType getReservationsPrintType();

    void setReservationsPrintType(@NonNull PrintType printType);

    /**
     * Registrace vyprsela, kdyz ma konto datum konce registrace a to je pred dneskem (v den konce
     * registrace je jeste platna).
     */
    default boolean isRegistrationExpired() {
        return getRegistrationExpirationDate().map(date -> date.isBefore(LocalDate.now())).orElse(false);
    }

    /**
     * Platna registrace: konto neni smazane, registrace probehla (ma datum registrace) a
     * nevyprsela.
     */
    default boolean hasValidRegistration() {
        return !getDeleted() && getRegistrationDate() != null && !isRegistrationExpired();
    }

    /**
     * Uzivatel ma aspon jedno ctenarske konto a vsechna jeho ctenarska konta maji platnou
     * registraci.
     */
    static boolean hasValidRegistration(@NonNull User user) {
        return !user.getReaderAccounts().isEmpty() && user.getReaderAccounts().stream().allMatch(ReaderRole::hasValidRegistration);
    }

    /**
     * Uzivatel ma ctenarske konto s vyprselou registraci.
     */
    static boolean isRegistrationExpired(@NonNull User user) {
        return user.getReaderAccounts().stream().anyMatch(ReaderRole::isRegistrationExpired);
    }

    /**
     * Uzivatel ma ctenarske konto, ktere jeste nebylo zaregistrovano (nema datum registrace).
     */
    static boolean isRegistrationNonExisting(@NonNull User user) {
        return user.getReaderAccounts().stream().anyMatch(account -> account.getRegistrationDate() == null);
    }

    /**
     * Uzivatel ma ctenarske konto dane kategorie.
     */
    static boolean hasCategory(@NonNull User user, @NonNull ReaderCategory readerCategory) {
        return user.getReaderAccounts().stream().anyMatch(account -> readerCategory.equals(account.getReaderCategory()));
    }
}
