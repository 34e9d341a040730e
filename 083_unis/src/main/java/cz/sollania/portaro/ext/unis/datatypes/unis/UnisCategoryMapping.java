/*
 * Chooses a library reader category code for a person's relation to the university by scoring that
 * relation against an ordered rule list built once in the static initializer. Each rule names a
 * category plus seven criteria. getBestReaderCategoryMatch rates every rule through
 * getRuleMatchRating, which calls checkMatch once per criterion. A rule is rejected outright when
 * any criterion it pins to an exact value differs, and otherwise earns one point per pinned
 * criterion, so the most specific matching rule wins. The rule list is filled only in the static
 * block, so lookups need no setup call.
 */
package cz.sollania.portaro.ext.unis.datatypes.unis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class UnisCategoryMapping {

	/**
	 * One category code per relation type, empty where a type has none; the scoring below works
	 * from the rule list instead.
	 */
	@Deprecated
	private final static Map<UnisRelationDefinition, String> unisRelationReaderCategoryMap = new HashMap<>();

	/**
	 * Order matters: on equal ratings the rule added first keeps the win, because the search only
	 * replaces its choice on a strictly higher score.
	 */
	private final static List<UnisRelationRule> unisRelationRules = new ArrayList<>();

	static {
		// readerCategory, relationType, orgUnitAbbrev, studyResidency, studyTypeCode, studyFormCode, courseCode, courseTypeId
		unisRelationRules.add(new UnisRelationRule("IDO", UnisRelationDefinition.STUDENT, "", "", "D", "P", "", "*"));
		unisRelationRules.add(new UnisRelationRule("IZA", UnisRelationDefinition.EMPLOYEE, "", "", "", "", "", ""));
		unisRelationRules.add(new UnisRelationRule("IZA", UnisRelationDefinition.ACADEMIC_EMERITUS, "", "", "", "", "", ""));
		// A STUDENT with studyResidency "true" fails this rule (-1 on residency) but scores 2 on
		// the ISTA rule below; with "false", studyTypeCode "D" and studyFormCode "P", the IDO rule
		// scores 3 and beats this rule's 2.
		unisRelationRules.add(new UnisRelationRule("IST", UnisRelationDefinition.STUDENT, "", "false", "", "", "", "*"));
		unisRelationRules.add(new UnisRelationRule("IDU", UnisRelationDefinition.PENSIONER, "9530", "", "", "", "", ""));
		unisRelationRules.add(new UnisRelationRule("ISTA", UnisRelationDefinition.STUDENT, "", "true", "", "", "", ""));
		unisRelationRules.add(new UnisRelationRule("EXA", UnisRelationDefinition.GRADUATE_WITH_ID, "9920", "", "", "", "", ""));
		// Two rules for one category let either orgUnitAbbrev value qualify, since each criterion
		// holds a single exact value.
		unisRelationRules.add(new UnisRelationRule("EXS", UnisRelationDefinition.EXTERNAL_STUDENT, "9830", "", "", "", "", "*"));
		unisRelationRules.add(new UnisRelationRule("EXS", UnisRelationDefinition.EXTERNAL_STUDENT, "OSU", "", "", "", "", "*"));
		unisRelationRules.add(new UnisRelationRule("EXU", UnisRelationDefinition.EXTERNAL_USER, "", "", "", "", "", ""));
		unisRelationRules.add(new UnisRelationRule("EXU", UnisRelationDefinition.HOSTING_PROFESSOR, "", "", "", "", "", ""));
		unisRelationRules.add(new UnisRelationRule("EXU", UnisRelationDefinition.EXTERNAL_READER, "9830", "", "", "", "", "*"));
		unisRelationRules.add(new UnisRelationRule("EZU", UnisRelationDefinition.EXTERNAL_READER, "ZINST", "", "", "", "", "*"));
		unisRelationRules.add(new UnisRelationRule("HOST", UnisRelationDefinition.INTERNAL, "9830", "", "", "", "", "*"));

		// MBA
		unisRelationRules.add(new UnisRelationRule("MBA", UnisRelationDefinition.MBA_STUDENT, "", "", "", "", "CZV_MUK_001", "*"));
		unisRelationRules.add(new UnisRelationRule("MBA", UnisRelationDefinition.MBA_STUDENT, "", "", "", "", "CZV_MUK_002", "*"));
		unisRelationRules.add(new UnisRelationRule("MBA", UnisRelationDefinition.MBA_STUDENT, "", "", "", "", "CZV_ZAK_025", "*"));
		unisRelationRules.add(new UnisRelationRule("MBA", UnisRelationDefinition.MBA_STUDENT, "", "", "", "", "CZV_ZAK_029", "*"));
		// The "*" course code scores nothing, so this rule wins only for MBA_STUDENT relations
		// whose courseTypeId is exactly "1" and whose course code none of the MBA rules above
		// names.
		unisRelationRules.add(new UnisRelationRule("EXS", UnisRelationDefinition.MBA_STUDENT, "", "", "", "", "*", "1"));


		unisRelationReaderCategoryMap.put(UnisRelationDefinition.UNDEFINED, "");
		unisRelationReaderCategoryMap.put(UnisRelationDefinition.EMPLOYEE, "IZA");
		unisRelationReaderCategoryMap.put(UnisRelationDefinition.NO_NETWORK_ACCESS, "");
		unisRelationReaderCategoryMap.put(UnisRelationDefinition.STUDENT, "IST");
		unisRelationReaderCategoryMap.put(UnisRelationDefinition.APPLICANT, "");
		unisRelationReaderCategoryMap.put(UnisRelationDefinition.CANDIDATE, "");
		unisRelationReaderCategoryMap.put(UnisRelationDefinition.EXTERNAL_USER, "EXU");
		unisRelationReaderCategoryMap.put(UnisRelationDefinition.EXTERNAL_STUDENT, "EXS");
		unisRelationReaderCategoryMap.put(UnisRelationDefinition.ACADEMIC_EMERITUS, "IZA");
		unisRelationReaderCategoryMap.put(UnisRelationDefinition.HOSTING_PROFESSOR, "HOST");
		unisRelationReaderCategoryMap.put(UnisRelationDefinition.EXTERNAL_READER, "EZU");
		unisRelationReaderCategoryMap.put(UnisRelationDefinition.PENSIONER, "IDU");
		unisRelationReaderCategoryMap.put(UnisRelationDefinition.INTERNAL, "HOST");
		unisRelationReaderCategoryMap.put(UnisRelationDefinition.GRADUATE_SHORT_TERM, "");
		unisRelationReaderCategoryMap.put(UnisRelationDefinition.GRADUATE_WITH_ID, "EXA");
		unisRelationReaderCategoryMap.put(UnisRelationDefinition.UNDEFINED_15, "");
		unisRelationReaderCategoryMap.put(UnisRelationDefinition.MBA_STUDENT, "MBA");
	}

	/**
	 * The best score starts at 0, so a rule must pin and match at least one criterion to be
	 * chosen; if none does, the result is empty. Example: an EMPLOYEE input scores 1 on the IZA
	 * rule and is rejected by the rules for other relation types, giving "IZA".
	 */
	public static Optional<String> getBestReaderCategoryMatch(UnisRelationDefinition relationType, String orgUnitAbbrev, String studyResidency,
															  String studyTypeCode, String studyFormCode, String courseCode, String courseTypeId) {
		int maxRating = 0;
		Optional<String> categoryName = Optional.empty();
		for (UnisRelationRule rule : unisRelationRules) {
			int actRating = getRuleMatchRating(rule, relationType, orgUnitAbbrev, studyResidency, studyTypeCode, studyFormCode, courseCode, courseTypeId);
			if (actRating > maxRating) {
				maxRating = actRating;
				categoryName = Optional.of(rule.getReaderCategoryCode());
			}
		}

		return categoryName;
	}

	private static Integer getRuleMatchRating(UnisRelationRule rule, UnisRelationDefinition relationType, String orgUnitAbbrev, String studyResidency,
										   String studyTypeCode, String studyFormCode, String courseCode, String courseTypeId) {

		int rating = 0;

		// Relation types are compared through the string form of their ids; a null relationType
		// throws NullPointerException here.
		int partCheck = checkMatch(rule.getRelationType().getId().toString(), relationType.getId().toString());
		// A negative check returns at once, so later criteria are not evaluated and the rating
		// stays below the starting maximum of 0.
		if (partCheck < 0) return partCheck;
		rating += partCheck;

		partCheck = checkMatch(rule.getOrgUnitAbbrev(), orgUnitAbbrev);
		if (partCheck < 0) return partCheck;
		rating += partCheck;

		partCheck = checkMatch(rule.getStudyResidency(), studyResidency);
		if (partCheck < 0) return partCheck;
		rating += partCheck;

		partCheck = checkMatch(rule.getStudyTypeCode(), studyTypeCode);
		if (partCheck < 0) return partCheck;
		rating += partCheck;

		partCheck = checkMatch(rule.getStudyFormCode(), studyFormCode);
		if (partCheck < 0) return partCheck;
		rating += partCheck;

		partCheck = checkMatch(rule.getCourseCode(), courseCode);
		if (partCheck < 0) return partCheck;
		rating += partCheck;

		partCheck = checkMatch(rule.getCourseTypeIdString(), courseTypeId);
		if (partCheck < 0) return partCheck;
		rating += partCheck;

		// The result counts the criteria the rule pins and the input matches, from 0 to 7.
		return rating;
	}

	/**
	 * An empty rule value, or one containing "*" anywhere (so "CZV*" is a full wildcard, not a
	 * prefix), accepts any input for 0 points; otherwise an input equal case-sensitively scores 1,
	 * and anything else, null included, scores -1.
	 */
	private static Integer checkMatch(String rule, String check) {
		int match = 0;

		if (!rule.contains("*") && !rule.isEmpty()) {
			if (rule.equals(check)) {
				match = 1;
			} else {
				match = -1;
			}
		}


		return match;
	}

}
