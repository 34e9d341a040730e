/*
 * Mutable ReaderRole with Lombok getters, setters and an all-arguments constructor in field order,
 * each @NonNull field rejecting null there. The expiration date is kept as a nullable field and
 * exposed as an Optional by the two hand-written accessors; since a one-argument setter of that
 * name exists, Lombok adds no LocalDate setter, and the interface's default LocalDate overload
 * wraps its value and delegates here.
 */
package cz.sollania.portaro.user.role.reader;

import cz.sollania.portaro.department.Department;

import java.time.LocalDate;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

@Getter
@Setter
@AllArgsConstructor
public class ReaderRoleImpl implements ReaderRole {

    @NonNull Integer userId;
    @Nullable String cardNumber;
    @Nullable String barCode;
    @Nullable LocalDate registrationDate;
    @Nullable LocalDate registrationExpirationDate;
    @NonNull ReaderCategory readerCategory;
    @NonNull Department department;
    @NonNull Boolean deleted;
    @NonNull Boolean blocked;
    @Nullable String note;
    @Nullable String librarianMessage;
    @Nullable String rfid;
    @NonNull PrintType overdueNoticesPrintType;
    @NonNull PrintType reservationsPrintType;

    @Override
    public Optional<LocalDate> getRegistrationExpirationDate() {
        return Optional.ofNullable(registrationExpirationDate);
    }

    @Override
    public void setRegistrationExpirationDate(@NonNull Optional<LocalDate> registrationExpirationDate) {
        // An empty Optional clears the date; a null Optional itself throws.
        this.registrationExpirationDate = registrationExpirationDate.orElse(null);
    }

    @Override
    public String toString() {
        return "ReaderRole of user " + userId + " (" + readerCategory.getId() + ")";
    }
}
