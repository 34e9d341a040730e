/*
 * Immutable Lombok value grouping a reader category code, a relation definition and study
 * attributes, compared by all fields.
 */
package cz.sollania.portaro.ext.unis.datatypes.unis;

import lombok.Value;

@Value
public class UnisRelationRule {
    String readerCategoryCode;
    UnisRelationDefinition relationType;
    String orgUnitAbbrev;
    String studyResidency;
    String studyTypeCode;
    String studyFormCode;
    String courseCode;
    String courseTypeIdString;
}
