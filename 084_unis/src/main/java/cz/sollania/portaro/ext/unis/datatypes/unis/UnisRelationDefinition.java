/*
 * Lists the relation keys a person can have in the UNIS system, each pairing a numeric id with a
 * Czech description, and registers every constant in a static codebook for lookup by id.
 */
package cz.sollania.portaro.ext.unis.datatypes.unis;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

// klíče definic vztahů osoby v systému UNIS
@Getter
@RequiredArgsConstructor
public enum UnisRelationDefinition implements Identified<Integer> {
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

	/**
	 * Built from values(), so the codebook covers all eighteen constants, whose ids run 0 to 17
	 * without gaps or duplicates.
	 */
	public static final Codebook<UnisRelationDefinition, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

	/**
	 * Lombok's NonNull makes the generated constructor reject a null id or description.
	 */
	@NonNull
	private final Integer id;
	@NonNull
	private final String description;
}
