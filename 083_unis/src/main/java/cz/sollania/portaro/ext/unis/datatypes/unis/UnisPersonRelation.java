/*
 * Immutable value object for one entry of a person's relations collection, filled from XML by
 * Jackson, where each final field comes from the element named in its JacksonXmlProperty. Lombok
 * generates the getters, toString, equals/hashCode and one constructor over all fields. That
 * constructor takes the fields in declaration order, and the ConstructorProperties list names them
 * in the same order. Adding, removing or moving a field therefore needs the same change in that
 * list.
 */
package cz.sollania.portaro.ext.unis.datatypes.unis;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.beans.ConstructorProperties;
import java.time.LocalDate;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.springframework.lang.Nullable;

/**
 * Reprezentuje jeden vztah z kolekce relations pro kategorie typy osob
 */
@Getter
@ToString
@EqualsAndHashCode
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true) @RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"relationId", "relationType", "beginDate", "endDate", "orgUnitAbbrev", "orgUnitTitle", "workplaceAbbrev", "employeeSubgroupCode", "employeeStatusCode", "workContractTypeCode", "studyTypeId", "studyTypeCode", "studyFormId", "studyFormCode", "studyProgrammeCode", "studyProgrammeTitle", "studyBranchCode", "studyBranchTitle", "studyResidency", "studyActive", "studyInterruption", "courseId", "courseCode", "courseTypeId", "courseTypeCode"})))
public class UnisPersonRelation {

    @Nullable
    @JacksonXmlProperty(localName = "relationId")
    String relationId;

    // Filled from the relationTypeId element, not relationType, and typed as
    // UnisRelationDefinition, so the person's category reaches callers as one of that enum's
    // constants.
    @Nullable
    @JacksonXmlProperty(localName = "relationTypeId")
    UnisRelationDefinition relationType;

    // Both dates are read and written as text in yyyy-MM-dd form: a four-digit year, two-digit
    // month and two-digit day joined by hyphens. Text in any other layout fails to parse.
    @Nullable
    @JacksonXmlProperty(localName = "beginDate")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    LocalDate beginDate;

    @Nullable
    @JacksonXmlProperty(localName = "endDate")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    LocalDate endDate;

    // Organisational unit, workplace and employee values stay plain strings, with no lookup
    // against a codebook.
    @Nullable
    @JacksonXmlProperty(localName = "orgUnitAbbrev")
    String orgUnitAbbrev;

    @Nullable
    @JacksonXmlProperty(localName = "orgUnitTitle")
    String orgUnitTitle;

    @Nullable
    @JacksonXmlProperty(localName = "workplaceAbbrev")
    String workplaceAbbrev;

    @Nullable
    @JacksonXmlProperty(localName = "employeeSubgroupCode")
    String employeeSubgroupCode;

    @Nullable
    @JacksonXmlProperty(localName = "employeeStatusCode")
    String employeeStatusCode;

    @Nullable
    @JacksonXmlProperty(localName = "workContractTypeCode")
    String workContractTypeCode;

    // Study type and study form each arrive twice, as a separate id and code string, and both are
    // kept.
    @Nullable
    @JacksonXmlProperty(localName = "studyTypeId")
    String studyTypeId;

    @Nullable
    @JacksonXmlProperty(localName = "studyTypeCode")
    String studyTypeCode;

    @Nullable
    @JacksonXmlProperty(localName = "studyFormId")
    String studyFormId;

    @Nullable
    @JacksonXmlProperty(localName = "studyFormCode")
    String studyFormCode;

    @Nullable
    @JacksonXmlProperty(localName = "studyProgrammeCode")
    String studyProgrammeCode;

    @Nullable
    @JacksonXmlProperty(localName = "studyProgrammeTitle")
    String studyProgrammeTitle;

    @Nullable
    @JacksonXmlProperty(localName = "studyBranchCode")
    String studyBranchCode;

    @Nullable
    @JacksonXmlProperty(localName = "studyBranchTitle")
    String studyBranchTitle;

    @Nullable
    @JacksonXmlProperty(localName = "studyResidency")
    String studyResidency;

    // A primitive boolean, so it never holds null despite the annotation, and Lombok names its
    // getter isStudyActive.
    @Nullable
    @JacksonXmlProperty(localName = "studyActive")
    boolean studyActive;

    @Nullable
    @JacksonXmlProperty(localName = "studyInterruption")
    String studyInterruption;

    // The course fields also keep ids and codes as separate strings.
    @Nullable
    @JacksonXmlProperty(localName = "courseId")
    String courseId;

    @Nullable
    @JacksonXmlProperty(localName = "courseCode")
    String courseCode;

    @Nullable
    @JacksonXmlProperty(localName = "courseTypeId")
    String courseTypeId;

    @Nullable
    @JacksonXmlProperty(localName = "courseTypeCode")
    String courseTypeCode;
}
