/*
 * Holds a fixed set of functions, each turning an exemplar into one string value for an export
 * column, either by reading a property or by formatting it. Fields read through the small private
 * helpers return null when their value is absent. The other fields dereference nested objects such
 * as location, status, fond or department directly, so those objects must be present. Dates are
 * printed as day.month.year in the zone given by CoreConstants.CZECH_TIME_ZONE_ID.
 */
package cz.sollania.portaro.exemplar.export.cpk;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.finance.Price;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.function.Function;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public class ExemplarFunctions {

    /**
     * Single-letter day and month fields drop zero padding, so day 5 of month 3 prints as 5.3
     * followed by the four-digit year. The zone is needed because an Instant carries none, and
     * formatting its date fields without one fails.
     */
    public static final DateTimeFormatter LOCAL_DATE_FORMATTER = DateTimeFormatter
            .ofPattern("d.M.yyyy")
            .withZone(CoreConstants.CZECH_TIME_ZONE_ID);

    /**
     * Gives null for every exemplar, for a column that is always left empty.
     */
    public static Function<Exemplar, String> NULL =  (exemplar) -> null;
    /**
     * Not null-guarded: if the id is missing, this throws NullPointerException instead of yielding
     * null.
     */
    public static Function<Exemplar, String> EXEMPLAR_ID = (exemplar) -> exemplar.getId().toString();
    public static Function<Exemplar, String> DOCUMENT_ID = (exemplar) -> exemplar.getDocumentId().toString();
    public static Function<Exemplar, String> BAR_CODE = Exemplar::getBarCode;
    public static Function<Exemplar, String> ACCESS_NUMBER = Exemplar::getAccessNumber;
    public static Function<Exemplar, String> SIGNATURE = Exemplar::getSignature;
    public static Function<Exemplar, String> LOCATION_NAME = (exemplar) -> exemplar.getLocation().getName();
    public static Function<Exemplar, String> LOCATION_CODE = (exemplar) -> exemplar.getLocation().getCode();
    public static Function<Exemplar, String> LOAN_CATEGORY_ID = (exemplar) -> exemplar.getLoanCategory().getId();
    public static Function<Exemplar, String> THEMATIC_GROUP_ID = (exemplar) -> exemplar.getThematicGroup().getId();
    public static Function<Exemplar, String> ACQUISITION_WAY_ID = (exemplar) -> exemplar.getAcquisitionWay().getId();
    public static Function<Exemplar, String> STATUS_ID = (exemplar) -> exemplar.getStatus().getId().toString();
    public static Function<Exemplar, String> CREATION_DATE = (exemplar) -> date(exemplar.getCreationDate());
    public static Function<Exemplar, String> FOND_ID = (exemplar) -> exemplar.getFond().getId().toString();
    public static Function<Exemplar, String> INVOICE_NUMBER = Exemplar::getInvoiceNumber;
    /**
     * The invoice item is optional, so nullSafeObj turns a missing one into null rather than the
     * text "null".
     */
    public static Function<Exemplar, String> INVOICE_ITEM = (exemplar) -> nullSafeObj(exemplar.getInvoiceItem());
    public static Function<Exemplar, String> DISCARDION_ID = (exemplar) -> nullSafeObj(exemplar.getDiscardionId());
    public static Function<Exemplar, String> NOTE = Exemplar::getNote;
    public static Function<Exemplar, String> ATTACHMENTS = Exemplar::getAttachments;
    public static Function<Exemplar, String> ORDER = (exemplar) -> nullSafeObj(exemplar.getOrder());
    public static Function<Exemplar, String> SUPPLIER = Exemplar::getSupplier;
    public static Function<Exemplar, String> OWNER = Exemplar::getOwner;
    /**
     * nullSafeId reads the id of an Identified object, so a missing custom value yields null
     * instead of failing.
     */
    public static Function<Exemplar, String> CUSTOM_VALUE_ID = (exemplar) -> nullSafeId(exemplar.getCustomValue());
    /**
     * The amount without its currency, in plain form (e.g. 120.50).
     */
    public static Function<Exemplar, String> PRICE = (exemplar) -> currency(exemplar.getPrice());
    public static Function<Exemplar, String> ACQUISITION_YEAR = (exemplar) -> nullSafeObj(exemplar.getAcquisitionYear());
    public static Function<Exemplar, String> TYPE_ID = (exemplar) -> exemplar.getType().getId().toString();
    public static Function<Exemplar, String> QUANTITY = (exemplar) -> exemplar.getQuantity().toString();
    public static Function<Exemplar, String> BUNDLED_VOLUME_NUMBER = Exemplar::getBundledVolumeNumber;
    public static Function<Exemplar, String> BUNDLED_VOLUME_YEAR = Exemplar::getBundledVolumeYear;
    public static Function<Exemplar, String> BUNDLED_VOLUME_ISSUE_RANGE = Exemplar::getBundledVolumeIssueRange;
    /**
     * date() rejects a null instant, so exemplars without a last modification date cannot be
     * exported through this function.
     */
    public static Function<Exemplar, String> LAST_MODIFICATION_DATE = (exemplar) -> date(exemplar.getLastModificationDate());
    public static Function<Exemplar, String> ACCOUNT_ID = (exemplar) -> nullSafeId(exemplar.getAccount());
    public static Function<Exemplar, String> DEPARTMENT_ID =  (exemplar) -> exemplar.getDepartment().getId().toString();
    public static Function<Exemplar, String> DEPARTMENT_NAME =  (exemplar) -> exemplar.getDepartment().getName();


    /**
     * Keeps absence as a real null, whereas String.valueOf would give the text "null".
     */
    private static String nullSafeObj(@Nullable Object value) {
        return value == null ? null : value.toString();
    }

    private static String nullSafeId(@Nullable Identified<?> value) {
        return value == null ? null : value.getId().toString();
    }

    private static String date(@NonNull Instant date) {
        return LOCAL_DATE_FORMATTER.format(date);
    }

    /**
     * toPlainString never uses exponent notation, so an amount held as 1E+3 prints as 1000.
     */
    private static String currency(@Nullable Price value) {
        return value == null ? null : value.amount().toPlainString();
    }
}
