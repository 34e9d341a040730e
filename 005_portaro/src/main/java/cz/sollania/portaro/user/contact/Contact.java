/*
 * A single user contact (an email or a phone) with its type and the source of its data. Factory
 * methods fix the type for the common cases, and the generic phone factory rejects types that are
 * not phones. typeAndValueEquals compares contacts without regard to their owner or source.
 */
package cz.sollania.portaro.user.contact;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Kontakt uzivatele (email, telefon) s druhem a zdrojem, radek tabulky uziv_kontakty.
 */
@Getter
@Setter
@AllArgsConstructor
public class Contact {

    /**
     * May be null.
     */
    @Nullable Integer userId;
    @NonNull ContactType type;
    @NonNull String value;
    @NonNull SourceOfData source;

    /**
     * The value is not checked for being an email address.
     */
    public static Contact createNewEmail(@Nullable Integer userId, @NonNull String value, @NonNull SourceOfData source) {
        return new Contact(userId, ContactType.EMAIL, value, source);
    }

    public static Contact createNewPhone(@Nullable Integer userId, @NonNull ContactType type, @NonNull String value, @NonNull SourceOfData source) {
        // A type whose isPhone is false causes an IllegalArgumentException, so no contact is
        // created.
        if (!type.isPhone()) {
            throw new IllegalArgumentException("Contact type %s is not a phone".formatted(type));
        }
        return new Contact(userId, type, value, source);
    }

    /**
     * Goes through createNewPhone, so it relies on SMS_PHONE passing the isPhone check.
     */
    public static Contact createNewSmsPhone(@Nullable Integer userId, @NonNull String value, @NonNull SourceOfData source) {
        return createNewPhone(userId, ContactType.SMS_PHONE, value, source);
    }

    /**
     * The user id and source are ignored, so the same number from two sources counts as equal. The
     * value comparison is exact and case-sensitive.
     */
    public boolean typeAndValueEquals(@NonNull Contact other) {
        return type == other.type && value.equals(other.value);
    }

    @Override
    public String toString() {
        // Gives the type and value separated by a space.
        return type + " " + value;
    }
}
