/*
 * Holds a worker's personal core data copied from a PersonDto, including nationality and education
 * as this package's code enums. fromPracovnik builds one by passing each DTO component straight
 * through, with no conversion or defaulting.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.users;

import java.time.LocalDate;

import lombok.NonNull;

public record PracovnikCoreData(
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
        String extension
) {

    /**
     * Arguments are positional and most are Strings, so their order must match the record
     * components exactly; swapping firstName and lastName would still compile. Only elementId is
     * marked non-null, so null names, dates or enums pass through unchanged.
     */
    public static PracovnikCoreData fromPracovnik(PersonDto personDto) {
        return new PracovnikCoreData(
                personDto.elementId(),
                personDto.firstName(),
                personDto.lastName(),
                personDto.firstName2(),
                personDto.lastName2(),
                personDto.degreeBefore(),
                personDto.degreeAfter(),
                personDto.birthDate(),
                personDto.birthPlace(),
                personDto.personalIdentificationNumber(),
                personDto.nationality(),
                personDto.educationLevel(),
                personDto.educationInstitution(),
                personDto.gender(),
                personDto.extension()
        );
    }
}
