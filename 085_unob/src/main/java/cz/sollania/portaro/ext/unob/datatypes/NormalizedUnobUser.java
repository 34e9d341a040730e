/*
 * Converts a deserialized UnobUser into a normalized record. mapNewUser copies most fields as they
 * are, replaces the raw id with a sync id composed under the "unob" prefix, and turns the two
 * comma-separated phone strings into trimmed lists. Equality and hashing follow the id instead of
 * the record's default comparison of every component.
 */
package cz.sollania.portaro.ext.unob.datatypes;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.sync.SyncUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record NormalizedUnobUser(
        @NonNull String id,
        @NonNull String firstName,
        @NonNull String lastName,
        @NullableNotBlank String degreeBefore,
        @NullableNotBlank String degreeAfter,
        @Nullable LocalDate birthDate,
        @NullableNotBlank String readerCategory,
        @NullableNotBlank String jobTitle,
        @NullableNotBlank String studyType,
        @NullableNotBlank String universityEmail,
        @NullableNotBlank String personalEmail,
        @NonNull List<String> universityPhoneNumbers,
        @NonNull List<String> personalPhoneNumber,
        @NullableNotBlank String residencyCity,
        @NullableNotBlank String residencyStreet,
        @NullableNotBlank String residencyHouseNumber,
        @NullableNotBlank String residencyOrientationHouseNumber,
        @NullableNotBlank String residencyPostalCode,
        @NullableNotBlank String residencyCountryCode,
        @NullableNotBlank String mailingCity,
        @NullableNotBlank String mailingStreet,
        @NullableNotBlank String mailingHouseNumber,
        @NullableNotBlank String mailingOrientationHouseNumber,
        @NullableNotBlank String mailingPostalCode,
        @NullableNotBlank String mailingCountryCode) implements IdentifiedRecord<String> {

    /**
     * Prefix handed to SyncUtil.composeSyncId in mapNewUser, so changing it changes the id of
     * every user mapped afterwards.
     */
    public static final String UNOB_SYNC_ID_PREFIX = "unob";

    /**
     * A null id, first name or last name ends in a NullPointerException from
     * Objects.requireNonNull, as does composeSyncId returning null. The middle argument of
     * composeSyncId is passed as null. Both phone lists come out non-null, though possibly empty.
     */
    public static NormalizedUnobUser mapNewUser(@NonNull UnobUser user) {
        return new NormalizedUnobUser(
                Objects.requireNonNull(SyncUtil.composeSyncId(UNOB_SYNC_ID_PREFIX, null, user.id())),
                Objects.requireNonNull(user.firstName()),
                Objects.requireNonNull(user.lastName()),
                user.degreeBefore(),
                user.degreeAfter(),
                user.birthDate(),
                user.readerCategory(),
                user.jobTitle(),
                user.studyType(),
                user.universityEmail(),
                user.personalEmail(),
                commaDelimitedPhoneNumbersToList(user.universityPhoneNumber()),
                commaDelimitedPhoneNumbersToList(user.personalPhoneNumber()),
                user.residencyCity(),
                user.residencyStreet(),
                user.residencyHouseNumber(),
                user.residencyOrientationHouseNumber(),
                user.residencyPostalCode(),
                user.residencyCountryCode(),
                user.mailingCity(),
                user.mailingStreet(),
                user.mailingHouseNumber(),
                user.mailingOrientationHouseNumber(),
                user.mailingPostalCode(),
                user.mailingCountryCode()
        );
    }

    @NonNull
    private static List<String> commaDelimitedPhoneNumbersToList(String phoneNumberValue) {
        // Example: " 111, 222,,  " splits into " 111", " 222", "" and "  ". hasTrimmedLength drops
        // the two blank pieces, and trim leaves ["111", "222"]. A null value is first passed
        // through StringUtil.notNullString, so split is never called on null. Stream.toList
        // returns an unmodifiable list.
        return Arrays.stream(StringUtil.notNullString(phoneNumberValue).split(","))
                .filter(StringUtil::hasTrimmedLength)
                .map(String::trim)
                .toList();
    }

    /**
     * Replaces the record's component-wise equals with ObjectUtil.equalsIdentified, restricted to
     * NormalizedUnobUser.
     */
    @Override
    public boolean equals(Object o) {
        return ObjectUtil.equalsIdentified(this, o, NormalizedUnobUser.class);
    }

    /**
     * The hash comes from getId() alone, not from the other components.
     */
    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
