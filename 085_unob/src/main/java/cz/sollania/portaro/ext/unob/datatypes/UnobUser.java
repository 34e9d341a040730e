/*
 * Jackson-bound form of one user as read from JSON, with each component tied to its source key by
 * @JsonProperty. birthDate is parsed from a yyyy-MM-dd string. The degree, job and study fields go
 * through EmptyAsNullStringJsonDeserializer, while the other optional text fields are read as
 * given. NormalizedUnobUser.mapNewUser consumes these records, splitting the phone strings and
 * prefixing the id.
 */
package cz.sollania.portaro.ext.unob.datatypes;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import cz.sollania.portaro.commons.json.EmptyAsNullStringJsonDeserializer;
import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import java.time.LocalDate;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * Each phone field holds a single comma-separated string here. NormalizedUnobUser splits it into a
 * list, so this record keeps the text raw.
 */
public record UnobUser(
        @JsonProperty("uco") @NonNull String id,
        @JsonProperty("jmeno") @NonNull String firstName,
        @JsonProperty("prijmeni") @NonNull String lastName,
        @JsonDeserialize(using = EmptyAsNullStringJsonDeserializer.class) @JsonProperty("titulPred") @NullableNotBlank String degreeBefore,
        @JsonDeserialize(using = EmptyAsNullStringJsonDeserializer.class) @JsonProperty("titulZa") @NullableNotBlank String degreeAfter,
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd") @JsonProperty("datumNarozeni") @Nullable LocalDate birthDate,
        @JsonProperty("kategorie") @NullableNotBlank String readerCategory,
        @JsonDeserialize(using = EmptyAsNullStringJsonDeserializer.class) @JsonProperty("pracovniZarazeni") @NullableNotBlank String jobTitle,
        @JsonDeserialize(using = EmptyAsNullStringJsonDeserializer.class) @JsonProperty("studium") @NullableNotBlank String studyType,
        @JsonProperty("emailUO") @NullableNotBlank String universityEmail,
        @JsonProperty("email") @NullableNotBlank String personalEmail,
        @JsonProperty("telefonUO") @NullableNotBlank String universityPhoneNumber,
        @JsonProperty("telefon") @NullableNotBlank String personalPhoneNumber,
        @JsonProperty("trvalaAdresaMesto") @NullableNotBlank String residencyCity ,
        @JsonProperty("trvalaAdresaUlice") @NullableNotBlank String residencyStreet,
        @JsonProperty("trvalaAdresaCP") @NullableNotBlank String residencyHouseNumber,
        @JsonProperty("trvalaAdresaCO") @NullableNotBlank String residencyOrientationHouseNumber,
        @JsonProperty("trvalaAdresaPSC") @NullableNotBlank String residencyPostalCode,
        @JsonProperty("trvalaAdresaStat") @NullableNotBlank String residencyCountryCode,
        @JsonProperty("dorucovaciAdresaMesto") @NullableNotBlank String mailingCity,
        @JsonProperty("dorucovaciAdresaUlice") @NullableNotBlank String mailingStreet,
        @JsonProperty("dorucovaciAdresaCP") @NullableNotBlank String mailingHouseNumber,
        @JsonProperty("dorucovaciAdresaCO") @NullableNotBlank String mailingOrientationHouseNumber,
        @JsonProperty("dorucovaciAdresaPSC") @NullableNotBlank String mailingPostalCode,
        @JsonProperty("dorucovaciAdresaStat") @NullableNotBlank String mailingCountryCode
) implements IdentifiedRecord<String> {
    // Equality is delegated to ObjectUtil.equalsIdentified with UnobUser.class, in place of
    // component-wise record equality.
    @Override
    public boolean equals(Object o) {
        return ObjectUtil.equalsIdentified(this, o, UnobUser.class);
    }

    // The hash is built from getId() only, not from names, addresses or contacts.
    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
