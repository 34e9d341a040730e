/*
 * Enumerates the relation categories a person can hold, each pairing an integer id with a Czech
 * label. Exposes them through a static codebook, and UnisPersonRelation uses it for its
 * relationType field.
 */
package cz.sollania.portaro.ext.unis.datatypes.unis;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@Getter
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true) @RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"id", "description"})))
public enum UnisRelationDefinition implements Identified<Integer> {

    // Ids run 0 to 17 with no gaps or repeats. Entries 0 and 15 carry an empty label.
    UNDEFINED(0, ""),
    EMPLOYEE(1, "zaměstnanec"),
    NO_NETWORK_ACCESS(2, "osoba bez přístupu do sítě"),
    STUDENT(3, "student"),
    APPLICANT(4, "zájemce"),
    CANDIDATE(5, "uchazeč"),
    EXTERNAL_USER(6, "externí uživatel"),
    EXTERNAL_STUDENT(7, "externí student"),
    ACADEMIC_EMERITUS(8, "emeritní akademický pracovník"),
    HOSTING_PROFESSOR(9, "hostující profesor"),
    EXTERNAL_READER(10, "externí čtenář"),
    PENSIONER(11, "důchodce"),
    INTERNAL(12, "interní"),
    GRADUATE_SHORT_TERM(13, "abslovent (krátkodobý) - ZRUSENO"),
    GRADUATE_WITH_ID(14, "absolvent (s kartou)"),
    UNDEFINED_15(15, ""),
    MBA_STUDENT(16, "mba student"),
    NEW(17, "nový");

    // Built from values() at class initialisation, so it holds every constant, including any added
    // later.
    public static final Codebook<UnisRelationDefinition, Integer> CODEBOOK = new StaticCodebook<>(UnisRelationDefinition.values());

    // Lombok's NonNull makes the constructor reject a null id or description.
    @NonNull Integer id;
    @NonNull String description;

}
