/*
 * Holds a person's name parts, academic degrees and identifiers, copied from a PersonDto. Unlike
 * JobData, which is built from the same DTO, it has no validity range.
 */
package cz.sollania.portaro.ext.sutin.businessdatatypes.users;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PersonDto;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record PersonData(
        @NonNull String rowId,
        @NotBlank String elementId,
        @NullableNotBlank String firstName,
        @NullableNotBlank String firstName2,
        @NullableNotBlank String lastName,
        @NullableNotBlank String lastName2,
        @NullableNotBlank String prefixDegree,
        @NullableNotBlank String suffixDegree,

        @NullableNotBlank String extension,
        String pohodaId) {

    /**
     * Copies fields one to one, with no trimming or checks. The DTO's degreeBefore and degreeAfter
     * become prefixDegree and suffixDegree. Arguments follow the component order by position, so
     * adjacent String fields must not be swapped.
     */
    public static PersonData fromPersonDto(@NonNull PersonDto personDto) {
        return new PersonData(
                personDto.rowId(),
                personDto.elementId(),
                personDto.firstName(),
                personDto.firstName2(),
                personDto.lastName(),
                personDto.lastName2(),
                personDto.degreeBefore(),
                personDto.degreeAfter(),
                personDto.extension(),
                personDto.pohodaId()
        );

    }

}
