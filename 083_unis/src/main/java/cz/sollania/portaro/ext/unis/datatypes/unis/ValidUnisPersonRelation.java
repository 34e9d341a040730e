/*
 * Holds one relation record as an immutable value. Lombok's @Value generates private final fields,
 * a constructor taking every field in declared order, getters, equals, hashCode and toString.
 */
package cz.sollania.portaro.ext.unis.datatypes.unis;

import java.time.LocalDate;

import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;

@Value
public class ValidUnisPersonRelation {

    @Nullable String relationId;
    @Nullable UnisRelationDefinition relationType;

    @Nullable LocalDate beginDate;
    @NonNull LocalDate endDate;

    @Nullable String orgUnitAbbrev;
    @Nullable String orgUnitTitle;
    @Nullable String workplaceAbbrev;

    @Nullable String employeeSubgroupCode;
    @Nullable String employeeStatusCode;
    @Nullable String workContractTypeCode;
    
    @Nullable String studyTypeId;
    @Nullable String studyTypeCode;
    @Nullable String studyFormId;
    @Nullable String studyFormCode;
    @Nullable String studyProgrammeCode;
    @Nullable String studyProgrammeTitle;
    @Nullable String studyBranchCode;
    @Nullable String studyBranchTitle;
    @Nullable String studyResidency;
    @Nullable boolean studyActive;
    @Nullable String studyInterruption;

    @Nullable String courseId;
    @Nullable String courseCode;
    @Nullable String courseTypeId;
    @Nullable String courseTypeCode;
    
}
