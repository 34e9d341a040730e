/*
 * Immutable Lombok value carrying a person's identity, contact, address and relation data; only
 * the three Lombok-checked identity strings are enforced at construction.
 */
package cz.sollania.portaro.ext.unis.datatypes.unis;

import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;

import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;

@Value
public class ValidUnisPerson {
    @NonNull
    String id;
    @NonNull
    String firstName;
    @NonNull
    String lastName;
    @Nullable
    String degreeBefore;
    @Nullable
    String degreeAfter;
    @Nullable
    LocalDate birthDate;
    @Nullable
    String citizenshipCode;
    @Nullable
    String privateEmail;
    @Nullable
    String privatePhone;
    @Nullable
    String email;
    @Nullable
    String chipNum1;
    @Nullable
    UnisAddress residencyAddress;
    @Nullable
    UnisAddress mailingAddress;
    @NotNull
    ValidUnisPersonRelation relation;
}
