/*
 * Holds the editable fields of one reader account as nullable Optionals, with Lombok generating
 * the accessors and, through FieldNameConstants, constants for the field names. Instances come
 * either empty from ofEmpty or from create, which passes each of its thirteen arguments to the
 * matching setter unchanged. The one plain boolean is hidden from JSON and is switched on only by
 * the last method, together with an expiration date.
 */
package cz.sollania.portaro.user.edit.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.role.reader.PrintType;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.time.LocalDate;
import java.util.Optional;

import javax.annotation.Nullable;

import lombok.Data;
import lombok.experimental.FieldNameConstants;

@Data
@FieldNameConstants
@JsonInclude(JsonInclude.Include.NON_NULL)
@SuppressWarnings("OptionalUsedAsFieldOrParameterType")
public class ReaderAccountEditationRequest {

    /**
     * Each field has three states: null (not edited), Optional.empty() (cleared) and a present
     * value. NON_NULL omits only null fields when serializing.
     */
    private @Nullable Optional<Boolean> deleted;
    private @Nullable Optional<Boolean> blocked;
    private @Nullable Optional<ReaderCategory> readerCategory;
    /**
     * Read and written in JSON as originDepartment, while the Java field and its accessors stay
     * named department.
     */
    @JsonProperty("originDepartment")
    private @Nullable Optional<Department> department;
    private @Nullable Optional<PrintType> reservationsPrintType;
    private @Nullable Optional<PrintType> overdueNoticesPrintType;
    /**
     * The constraint sits on the type argument, so Bean Validation checks the contained string of
     * a present card number, not the Optional itself.
     */
    private @Nullable Optional<@NullableNotBlank String> cardNumber;
    private @Nullable Optional<@NullableNotBlank String> barCode;
    private @Nullable Optional<String> note;
    private @Nullable Optional<@NullableNotBlank String> rfid;
    private @Nullable Optional<LocalDate> registrationDate;
    private @Nullable Optional<LocalDate> registrationExpirationDate;
    private @Nullable Optional<String> librarianMessage;

    /**
     * Every field stays null, so the request marks nothing as edited.
     */
    public static ReaderAccountEditationRequest ofEmpty() {
        return new ReaderAccountEditationRequest();
    }

    /**
     * Arguments are stored as given: a null argument leaves that field unedited, while
     * Optional.empty() clears it.
     */
    public static ReaderAccountEditationRequest create(@Nullable Optional<Boolean> deleted, @Nullable Optional<Boolean> blocked,
                                                       @Nullable Optional<ReaderCategory> readerCategory, @Nullable Optional<Department> department,
                                                       @Nullable Optional<PrintType> reservationsPrintType, @Nullable Optional<PrintType> overdueNoticesPrintType,
                                                       @Nullable Optional<String> cardNumber, @Nullable Optional<String> barCode,
                                                       @Nullable Optional<String> note, @Nullable Optional<String> rfid,
                                                       @Nullable Optional<LocalDate> registrationDate, @Nullable Optional<LocalDate> registrationExpirationDate,
                                                       @Nullable Optional<String> librarianMessage) {
        final ReaderAccountEditationRequest req = new ReaderAccountEditationRequest();
        req.setDeleted(deleted);
        req.setBlocked(blocked);
        req.setReaderCategory(readerCategory);
        req.setDepartment(department);
        req.setReservationsPrintType(reservationsPrintType);
        req.setOverdueNoticesPrintType(overdueNoticesPrintType);
        req.setCardNumber(cardNumber);
        req.setBarCode(barCode);
        req.setNote(note);
        req.setRfid(rfid);
        req.setRegistrationDate(registrationDate);
        req.setRegistrationExpirationDate(registrationExpirationDate);
        req.setLibrarianMessage(librarianMessage);
        return req;
    }

    /**
     * The edited account gets today as its registration date when it has none (syncs).
     */
    @JsonIgnore
    private boolean registrationToNowIfEmpty;

    /**
     * Sets the expiration date and asks for today as the registration date of an account without
     * one; the registration date of an account that has it stays (unless this request sets one).
     */
    public void setRegistrationExpirationDateAndRegistrationToNowIfEmpty(@Nullable Optional<LocalDate> registrationExpirationDate) {
        // The flag is set even when the given expiration is null or empty, so the registration
        // date can still be filled while the expiration is left unedited or cleared.
        setRegistrationExpirationDate(registrationExpirationDate);
        setRegistrationToNowIfEmpty(true);
    }
}
