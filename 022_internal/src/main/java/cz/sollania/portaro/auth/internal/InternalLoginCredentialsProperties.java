/*
 * Describes which one or two fields an internal login uses. The field names come from a
 * configuration value such as "BC-BirthYear", which is split into a required first property name
 * and an optional second one, and the constants list the recognized names. Lombok @Data supplies
 * equals over both fields, which is() relies on.
 */
package cz.sollania.portaro.auth.internal;

import cz.sollania.portaro.commons.convert.ConversionException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

import org.springframework.lang.Nullable;

@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class InternalLoginCredentialsProperties {

    public static final String PROPERTY_USERNAME = "Username";
    public static final String PROPERTY_PASSWORD = "Password";
    public static final String PROPERTY_USERNAME_TRIMMING_EAN8_CHD = "UsernameTrimmingEAN8CheckDigit";
    public static final String PROPERTY_BAR_CODE = "BC";
    public static final String PROPERTY_CARD_NUMBER = "CN";
    public static final String PROPERTY_CARD_NUMBER_OR_BAR_CODE = "CNOrBC";
    public static final String PROPERTY_LAST_NAME = "LastName";
    public static final String PROPERTY_EMAIL = "Email";
    public static final String PROPERTY_BIRTH_YEAR = "BirthYear";

    @NonNull
    private final String firstProperty;
    /**
     * Null means the login uses a single field.
     */
    @Nullable
    private final String secondProperty;

    /**
     * "Username" gives one property and "BC-BirthYear" gives two, while "A-B-C" has three parts
     * and throws ConversionException. String.split drops trailing empty parts, so "BC-" is read as
     * the single property "BC".
     */
    public static InternalLoginCredentialsProperties parse(@NonNull String iniValue) {
        String[] split = iniValue.split("-");
        if(split.length == 1) {
            return ofOneProperty(split[0]);
        }
        if(split.length == 2) {
            return ofTwoProperties(split[0], split[1]);
        }
        throw new ConversionException(String.format("Internal login credentials properties ini value '%s' is invalid", iniValue));
    }

    public static InternalLoginCredentialsProperties ofOneProperty(@NonNull String property) {
        return new InternalLoginCredentialsProperties(property, null);
    }

    public static InternalLoginCredentialsProperties ofTwoProperties(@NonNull String firstProperty, @NonNull String secondProperty) {
        return new InternalLoginCredentialsProperties(firstProperty, secondProperty);
    }

    public boolean is(@NonNull String firstProperty, @Nullable String secondProperty) {
        return new InternalLoginCredentialsProperties(firstProperty, secondProperty).equals(this);
    }

    public boolean hasOnlyFirstProperty() {
        return secondProperty == null;
    }
}
