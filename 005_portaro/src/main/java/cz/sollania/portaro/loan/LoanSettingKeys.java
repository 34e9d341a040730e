/*
 * Declares the typed keys under which loan settings are read. Each SettingKey combines one of the
 * three section names with a key name, and its type parameter fixes the value type a lookup
 * yields: Boolean switches, Integer days, a Double limit, String type numbers, Integer lists and
 * one nullable String. The Java grouping comments are only visual, since the lending checks and
 * the management keys share the VYPUC section.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.setting.SettingKey;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Klice nastaveni vypujcek (ini_keys): OPAC_LOAN pro vypujcky ctenaru v katalogu, VYPUC pro
 * vypujcni pult (kontroly pujceni a vraceni), EXT_ZDROJE pro e-vypujcky.
 */
public class LoanSettingKeys {

    /**
     * These strings are the section part of every key below. Changing one moves all keys of that
     * section to a different place in the stored settings, and the key name strings are matched
     * the same way.
     */
    public static final String SECTION_OPAC_LOAN = "OPAC_LOAN";
    public static final String SECTION_VYPUC = "VYPUC";
    public static final String SECTION_EXT_ZDROJE = "EXT_ZDROJE";

    // vypujcni procedury
    public static final SettingKey<@NonNull Boolean> LOANS_ENABLED = new SettingKey<>(SECTION_OPAC_LOAN, "LoansEnabled");
    /** Typ objednavani, cislo jako text. */
    public static final SettingKey<@NonNull String> ORDERING_TYPE = new SettingKey<>(SECTION_OPAC_LOAN, "OrderingType");
    /** Typ rezervovani, cislo jako text. */
    public static final SettingKey<@NonNull String> RESERVING_TYPE = new SettingKey<>(SECTION_OPAC_LOAN, "ReservingType");
    /**
     * The renewal switches are separate Boolean keys. The delayed-loans, debtor and expired-reader
     * variants are each read on their own and are not derived from RENEWAL_ENABLED by this class.
     */
    public static final SettingKey<@NonNull Boolean> RENEWAL_ENABLED = new SettingKey<>(SECTION_OPAC_LOAN, "RenewalEnabled");
    public static final SettingKey<@NonNull Boolean> DELAYED_LOANS_RENEWAL_ENABLED = new SettingKey<>(SECTION_OPAC_LOAN, "DelayedLoansRenewalEnabled");
    public static final SettingKey<@NonNull Boolean> DEBTOR_LOANS_RENEWAL_BY_READER_ENABLED = new SettingKey<>(SECTION_OPAC_LOAN, "DebtorLoansRenewalByReaderEnabled");
    public static final SettingKey<@NonNull Boolean> EXPIRED_READER_LOANS_RENEWAL_BY_READER_ENABLED = new SettingKey<>(SECTION_OPAC_LOAN, "ExpiredReaderLoansRenewalByReaderEnabled");
    /**
     * These cancelling switches are named after the LoanState values PROCESSED_ORDER and
     * SENT_RESERVATION.
     */
    public static final SettingKey<@NonNull Boolean> PROCESSED_ORDERS_CANCELLING_ENABLED = new SettingKey<>(SECTION_OPAC_LOAN, "ProcessedOrdersCancellingEnabled");
    public static final SettingKey<@NonNull Boolean> SENT_RESERVATIONS_CANCELLING_ENABLED = new SettingKey<>(SECTION_OPAC_LOAN, "SentReservationsCancellingEnabled");
    /**
     * Integer-valued, unlike ORDERING_TYPE and RESERVING_TYPE, whose numbers are stored as String.
     */
    public static final SettingKey<@NonNull Integer> DEFAULT_LOAN_REQUEST_INTEREST_DAYS = new SettingKey<>(SECTION_OPAC_LOAN, "DefaultLoanRequestInterestDays");
    public static final SettingKey<@NonNull Boolean> RESERVATION_DATE_TO_REQUIRED = new SettingKey<>(SECTION_OPAC_LOAN, "ReservationDateToRequired");
    public static final SettingKey<@Nullable String> ORDERS_RECIPIENT_EMAIL = new SettingKey<>(SECTION_OPAC_LOAN, "OrdersRecipientEmail");
    public static final SettingKey<@NonNull Boolean> LOAN_MIGRATION_ENABLED = new SettingKey<>(SECTION_OPAC_LOAN, "LoanMigrationEnabled");

    // sprava vypujcek
    public static final SettingKey<@NonNull Boolean> LENDER_READER_VERIFYING_ENABLED = new SettingKey<>(SECTION_VYPUC, "LenderReaderVerifyingEnabled");
    /**
     * These are display-related VYPUC switches. LOANS_PROVIDED_TO_DEPARTMENTS is the one
     * list-valued key of this group, with Integer elements.
     */
    public static final SettingKey<@NonNull Boolean> EDITABLE_SUBDEPARTMENTS_ONLY_LOANS_SHOW_ENABLED = new SettingKey<>(SECTION_VYPUC, "EditableSubdepartmentsOnlyLoansShowEnabled");
    public static final SettingKey<@NonNull List<Integer>> LOANS_PROVIDED_TO_DEPARTMENTS = new SettingKey<>(SECTION_VYPUC, "LoansProvidedToDepartments");
    public static final SettingKey<@NonNull Boolean> SHOW_LIBRARIAN_MESSAGE = new SettingKey<>(SECTION_VYPUC, "ShowLibrarianMessage");

    // vypujcni kontroly
    public static final SettingKey<@NonNull Boolean> LENDING_CHECK_DIFFERENT_DEPARTMENT = new SettingKey<>(SECTION_VYPUC, "LendingCheckDifferentDepartment");
    /**
     * Lending and returning each have their own department and location checks, so enabling one
     * side leaves the other unchanged.
     */
    public static final SettingKey<@NonNull Boolean> LENDING_CHECK_DIFFERENT_LOCATION = new SettingKey<>(SECTION_VYPUC, "LendingCheckDifferentLocation");
    public static final SettingKey<@NonNull Boolean> LENDING_CHECK_USER_HAS_DEBT = new SettingKey<>(SECTION_VYPUC, "LendingCheckUserHasDebt");
    public static final SettingKey<@NonNull Boolean> RETURNING_CHECK_DIFFERENT_DEPARTMENT = new SettingKey<>(SECTION_VYPUC, "ReturningCheckDifferentDepartment");
    public static final SettingKey<@NonNull Boolean> RETURNING_CHECK_DIFFERENT_LOCATION = new SettingKey<>(SECTION_VYPUC, "ReturningCheckDifferentLocation");
    /**
     * The relaxed debt limit is split over two keys, a Double value and a List of Integer amount
     * types, and each is read separately.
     */
    public static final SettingKey<@NonNull Double> LENDING_RELAXED_DEBT_LIMIT_VALUE = new SettingKey<>(SECTION_VYPUC, "LendingRelaxedDebtLimitValue");
    public static final SettingKey<@NonNull List<Integer>> LENDING_RELAXED_DEBT_LIMIT_AMOUNT_TYPES = new SettingKey<>(SECTION_VYPUC, "LendingRelaxedDebtLimitAmountTypes");
    /**
     * The warning and the non-librarian variants of the one-exemplar-per-record rule are
     * independent Boolean keys.
     */
    public static final SettingKey<@NonNull Boolean> LENDING_WARN_MAX_ONE_EXEMPLAR_OF_SAME_RECORD = new SettingKey<>(SECTION_VYPUC, "LendingWarnMaxOneExemplarOfSameRecord");
    public static final SettingKey<@NonNull Boolean> LENDING_MAX_ONE_PHYSICAL_EXEMPLAR_OF_ONE_RECORD_BY_NON_LIBRARIAN = new SettingKey<>(SECTION_VYPUC, "LendingMaxOnePhysicalExemplarOfOneRecordByNonLibrarian");

    // e-vypujcky
    public static final SettingKey<@NonNull Boolean> PALMKNIHY_ENABLED = new SettingKey<>(SECTION_EXT_ZDROJE, "PalmknihyEnabled");
    /**
     * The PDF and audio switches of the first e-book provider are keys of their own, next to its
     * general switch.
     */
    public static final SettingKey<@NonNull Boolean> PALMKNIHY_PDF_ENABLED = new SettingKey<>(SECTION_EXT_ZDROJE, "PalmknihyPdfEnabled");
    public static final SettingKey<@NonNull Boolean> PALMKNIHY_AUDIO_ENABLED = new SettingKey<>(SECTION_EXT_ZDROJE, "PalmknihyAudioEnabled");
    public static final SettingKey<@NonNull Boolean> LEVNAKNIHOVNA_ENABLED = new SettingKey<>(SECTION_EXT_ZDROJE, "LevnaknihovnaEnabled");
    public static final SettingKey<@NonNull Boolean> FLEXIBOOKS_ENABLED = new SettingKey<>(SECTION_EXT_ZDROJE, "FlexibooksEnabled");
    /**
     * Debt checking for external loans lives in EXT_ZDROJE, apart from LENDING_CHECK_USER_HAS_DEBT
     * in VYPUC.
     */
    public static final SettingKey<@NonNull Boolean> EXT_LOANS_CHECK_DEBTS = new SettingKey<>(SECTION_EXT_ZDROJE, "ExtLoansCheckDebts");
}
