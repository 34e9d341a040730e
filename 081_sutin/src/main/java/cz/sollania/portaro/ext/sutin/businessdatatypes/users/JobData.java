/*
 * Holds one employment row for a person as an immutable record with a validity range, so it can be
 * placed in a DurationIndex and queried by date. fromPracovniPomer copies the fields of a
 * PersonDto one to one and adds the superior person, which the caller supplies separately. It
 * derives validityRange from the job file's valid-from and valid-to dates. isSutinCurrentActive
 * reads the active flag, and toBriefString gives a short form for logging.
 */
package cz.sollania.portaro.ext.sutin.businessdatatypes.users;

import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.ext.sutin.SutinDateUtils;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.Exekuce;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.Gender;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PersonDto;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracInvaliditaKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracKategorieKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracMistoPraceKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracSmlouvaTypKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracStatniPrislusnostKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracVypovedStranaKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracVypovedTypKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracVzdelaniKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracZdravPojistovnaKat;

import java.time.LocalDate;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * DurationIndex.getValidThrough compares validityRange with touches(). When two rows of one person
 * with overlapping ranges are added to the same index, the collision is only logged, not rejected.
 */
public record JobData(
        @NonNull String rowId,
        String personalNumber,

        LocalDate birthDate,
        @NullableNotBlank String birthPlace,
        @NullableNotBlank String personalIdentificationNumber,

        @Nullable PracVzdelaniKat educationLevel,
        @NullableNotBlank String educationInstitution,
        @Nullable PracStatniPrislusnostKat nationality,
        @Nullable Gender gender,

        LocalDate contractDate,
        LocalDate beginDate,
        LocalDate testTime,
        LocalDate endDate,
        @Nullable PracSmlouvaTypKat contractType,
        Integer workPositionId,
        @Nullable PracKategorieKat workCategory,
        PracVypovedStranaKat employmentTerminationSide,

        PracVypovedTypKat employmentTerminationType,
        String employmentTerminationReason,

        @NullableNotBlank String identityCardNumber,
        LocalDate identityCardValidity,
        @Nullable PracMistoPraceKat jobPlace,
        String superiorPerson,
        String employerId,
        String vat,
        Integer employmentOrder,
        String identificationCardNumber,

        /**
         * Počátek platnosti může být i null.
         */
        @Nullable LocalDate jobFileValidFrom,
        LocalDate jobFileValidTo,

        String divisionId,
        /**
         * Obsahuje - když je hodnota 'A', tak je aktivní.
         */
        Character valid,
        PracZdravPojistovnaKat healthInsuranceCode,
        PracInvaliditaKat handicap,

        LocalDate maternityBeginDate,
        LocalDate maternityEndDate,
        LocalDate parentalBeginDate,
        LocalDate parentalEndDate,

        Integer claimedChildren,
        Integer unclaimedChildren,
        Exekuce foreclosure,
        LocalDate workPlacementEndDate,

        @NonNull DatetimeRange validityRange) implements TimeValidited {

    // The argument order must match the record's component order, because the constructor is
    // positional. Many neighbouring components share the type String or LocalDate, so swapping two
    // such lines would still compile and silently misplace data. Only superiorPerson does not come
    // from the DTO.
    public static JobData fromPracovniPomer(@NonNull PersonDto personDto, String superiorPerson, @NonNull SutinDateUtils sutinDateUtils) {
        // SutinDateUtils builds the validity range from jobFileValidFrom and jobFileValidTo, which
        // are also stored as separate components. jobFileValidFrom may be null, and SutinDateUtils
        // decides how that open start is represented.
        return new JobData(
                personDto.rowId(),

                personDto.personalNumber(),
                personDto.birthDate(),
                personDto.birthPlace(),
                personDto.personalIdentificationNumber(),
                personDto.educationLevel(),
                personDto.educationInstitution(),
                personDto.nationality(),
                personDto.gender(),
                personDto.contractDate(),
                personDto.jobBeginDate(),
                personDto.testTime(),
                personDto.jobEndDate(),
                personDto.contractType(),
                personDto.workPositionId(),
                personDto.workCategory(),
                personDto.employmentTerminationSide(),
                personDto.employmentTerminationType(),
                personDto.employmentTerminationReason(),

                personDto.identityCardNumber(),
                personDto.identityCardValidity(),
                personDto.jobPlace(),
                superiorPerson,
                personDto.employerId(),
                personDto.vat(),
                personDto.employmentOrder(),
                personDto.identificationCardNumber(),
                personDto.jobFileValidFrom(),
                personDto.jobFileValidTo(),
                personDto.divisionId(),
                personDto.valid(),
                personDto.healthInsuranceCode(),
                personDto.handicap(),
                personDto.maternityBeginDate(),
                personDto.maternityEndDate(),
                personDto.parentalBeginDate(),
                personDto.parentalEndDate(),
                personDto.claimedChildren(),
                personDto.unclaimedChildren(),
                personDto.foreclosure(),
                personDto.workPlacementEndDate(),

                sutinDateUtils.validityRange(personDto.jobFileValidFrom(), personDto.jobFileValidTo())
        );
    }

    // Returns true only when the flag is the character 'A'; a null flag or any other character
    // gives false. The flag is independent of validityRange, so a row can fall inside its range
    // and still be inactive.
    public boolean isSutinCurrentActive() {
        return this.valid != null
                && this.valid.equals('A');
    }

    // Prints only rowId and the validity range, so none of the personal components appear in the
    // output.
    @NonNull
    public String toBriefString() {
        return "JobData[rowId=" + rowId + ", valid=" + validityRange + "]";
    }

}
