/*
 * Immutable record of one person's row from the source system, combining identity, education,
 * employment, contract, termination, insurance, parental leave and child data. Categorical fields
 * are typed with the codebook enums of this package rather than raw ids. Lombok null checks
 * require rowId and elementId at construction, while most other fields may be null.
 * isSutinCurrentActive derives the active state from the single-character valid flag, and it is
 * the record's only behaviour beyond its accessors.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.users;

import java.time.LocalDate;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record PersonDto(
        @NonNull String rowId,
        @NonNull String elementId,
        String firstName,
        String lastName,
        String firstName2,
        String lastName2,
        String degreeBefore,
        String degreeAfter,
        LocalDate birthDate,
        String birthPlace,
        String personalIdentificationNumber,
        PracStatniPrislusnostKat nationality,
        PracVzdelaniKat educationLevel,
        String educationInstitution,
        Gender gender,
        String extension,
        String pohodaId,
        String personalNumber,
        Integer professionId,
        LocalDate jobBeginDate,
        LocalDate testTime,
        LocalDate jobEndDate,
        @Nullable PracSmlouvaTypKat contractType,
        Integer workPositionId,
        @Nullable String superiorPersonId,
        @Nullable PracKategorieKat workCategory,
        PracVypovedStranaKat employmentTerminationSide,
        PracVypovedTypKat employmentTerminationType,
        String employmentTerminationReason,
        String identityCardNumber,
        LocalDate identityCardValidity,
        @Nullable PracMistoPraceKat jobPlace,
        String employerId,
        LocalDate contractDate,
        String vat,
        Integer employmentOrder,
        String identificationCardNumber,
        @Nullable LocalDate jobFileValidFrom,
        LocalDate jobFileValidTo,
        String divisionId,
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
        Character valid
) {

    /**
     * Zda je záznam aktivní dle pole valid ('A' = aktivní)
     */
    public boolean isSutinCurrentActive() {
        // Compares against a boxed 'A', so a null flag gives false without an exception, and a
        // lowercase 'a' or any other letter also gives false.
        return valid != null && valid.equals('A');
    }
}
