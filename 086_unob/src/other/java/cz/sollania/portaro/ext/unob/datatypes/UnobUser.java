/*
 * Maps one user entry of a JSON payload, keyed by the property names given, into an immutable
 * record of identity, names, degrees, birth date, category, job, study, contact details and two
 * addresses. Only the id, first name and last name are marked non-null, and every other component
 * may be absent. Equality is by identity, not content: equals compares only through the id
 * accessor and hashCode hashes only the identifier. So two entries with the same id but different
 * details count as one in sets and maps.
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

public record UnobUser (
        @JsonProperty("uco") @NonNull String id,
        @JsonProperty("jmeno") @NonNull String firstName,
        @JsonProperty("prijmeni") @NonNull String lastName,
        @JsonProperty("titulPred") @JsonDeserialize(using = EmptyAsNullStringJsonDeserializer.class) @NullableNotBlank String degreeBefore,
        @JsonProperty("titulZa") @JsonDeserialize(using = EmptyAsNullStringJsonDeserializer.class) @NullableNotBlank String degreeAfter,
        @JsonProperty("datumNarozeni") @Nullable @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd") LocalDate birthDate,

        @JsonProperty("kategorie") @NullableNotBlank String readerCategory,
        @JsonProperty("pracovniZarazeni") @JsonDeserialize(using = EmptyAsNullStringJsonDeserializer.class) @NullableNotBlank String jobTitle,
        @JsonProperty("studium") @JsonDeserialize(using = EmptyAsNullStringJsonDeserializer.class) @NullableNotBlank String studyType,

        @JsonProperty("emailUO") @NullableNotBlank String universityEmail,
        @JsonProperty("email") @NullableNotBlank String personalEmail,
        @JsonProperty("telefonUO") @NullableNotBlank String universityPhoneNumber,
        @JsonProperty("telefon") @NullableNotBlank String personalPhoneNumber,

        @JsonProperty("trvalaAdresaMesto") @NullableNotBlank String residencyCity,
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

    @Override
    public boolean equals(Object o) {
        // Passes the class and the id accessor to ObjectUtil.equals, so the other components take
        // no part in the comparison that the record would otherwise make field by field.
        return ObjectUtil.equals(this, o, UnobUser.class, UnobUser::id);
    }

    @Override
    public int hashCode() {
        // Hashes only the identifier, matching equals. It calls getId() from IdentifiedRecord
        // rather than the id component directly.
        return getId().hashCode();
    }

}
