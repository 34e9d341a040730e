/*
 * Declares, one per nested class, the FieldTypeId constants that name record fields. A top-level
 * id comes from a literal code through FieldTypeId.top. Each subfield id comes from its parent's
 * TYPE_ID plus either a one-letter code or FieldTypes.REFHOLDER_FIELD_CODE, through
 * FieldTypeId.subfield. Groups such as FondCompany or EmploymentStatus carry no id of their own
 * and only namespace their fields. The classes declared straight under the outer class belong to
 * no group. Apart from these static constants and the one field finder in RowId, nothing is
 * computed and no method is declared.
 */
package cz.sollania.portaro.erp;

import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.FieldTypes;
import cz.sollania.portaro.record.detail.RecordFieldFinder;
import cz.sollania.portaro.record.detail.value.StringFieldValue;

/**
 * Field types of the records the SUTIN sync writes, grouped by the fond they belong to. The element id
 * (d3) and the row id (d4) are the fields the sync looks records up by (SutinContants); a nested class
 * of a field is its subfield, a reference subfield is the field's refholder.
 */
public class RecordSutinSpecificFields {

    /**
     * Built from the same code d3 as FondCompany.ElementId, so changing one literal without the
     * other would make the two constants name different fields.
     */
    public static class ElementId {
        public static final FieldTypeId TYPE_ID = FieldTypeId.top("d3");
    }
    /**
     * A plain namespace with no TYPE_ID; its nested classes own the top-level codes d10 to d17. It
     * is a different class from FondSalaryCost.EmploymentStatus, which is itself a field (d37), so
     * references need the outer class name to tell the two apart.
     */
    public static class EmploymentStatus {
        /**
         * Top-level field d10; Name below derives its id from this TYPE_ID, so changing the code
         * here moves the subfield with it.
         */
        public static class Division {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d10");
            /**
             * Reading Name.TYPE_ID initializes Name, and its initializer reads Division.TYPE_ID,
             * which initializes Division first. The parent id is therefore never null when the
             * subfield id is built, and the same holds for every subfield class in this file.
             */
            public static class Name {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Division.TYPE_ID, "a");
            }
        }
        /**
         * Field d11 has the same one-subfield shape as Division: only a name, in subfield a.
         */
        public static class Employer {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d11");
            public static class Name {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Employer.TYPE_ID, "a");
            }
        }
        /**
         * Field d12; not the same as FondPerson.EmploymentData, a separate class on code d29 with
         * its own subfield a.
         */
        public static class EmploymentData {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d12");
            public static class PersonalNumber {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(EmploymentData.TYPE_ID, "a");
            }
        }
        /**
         * Subfields a, b and c go to the nested classes in alphabetical order of their names, as
         * in every multi-subfield field of this file; the literal letter, not the class position,
         * fixes the id.
         */
        public static class EmploymentTermination {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d13");
            public static class InitiatorSide {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(EmploymentTermination.TYPE_ID, "a");
            }
            public static class Reason {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(EmploymentTermination.TYPE_ID, "b");
            }
            public static class Type {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(EmploymentTermination.TYPE_ID, "c");
            }
        }
        /**
         * Field d14 with six subfields a to f. The date subfields ContractDate, JobBeginDate,
         * JobEndDate and TestTimeEndDate take b, d, e and f, interleaved with Category and
         * ContractType by name order.
         */
        public static class JobData {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d14");
            public static class Category {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(JobData.TYPE_ID, "a");
            }
            public static class ContractDate {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(JobData.TYPE_ID, "b");
            }
            public static class ContractType {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(JobData.TYPE_ID, "c");
            }
            public static class JobBeginDate {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(JobData.TYPE_ID, "d");
            }
            public static class JobEndDate {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(JobData.TYPE_ID, "e");
            }
            public static class TestTimeEndDate {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(JobData.TYPE_ID, "f");
            }
        }
        /**
         * Field d15. Validity classes also appear in FondSalaryCost (d38) and FondWorkCatalog
         * (d41); each is a separate top-level code with a TimeValidity subfield a.
         */
        public static class Validity {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d15");
            public static class TimeValidity {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Validity.TYPE_ID, "a");
            }
        }
        public static class WeeklyCommitment {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d16");
            public static class Hours {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(WeeklyCommitment.TYPE_ID, "a");
            }
        }
        public static class WorkPosition {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d17");
            public static class Name {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(WorkPosition.TYPE_ID, "a");
            }
        }
    }
    /**
     * Namespace for eight top-level fields: codes d18 to d24, plus d3. Its ElementId reuses the
     * outer ElementId's code instead of having one of its own.
     */
    public static class FondCompany {
        public static class CenterCode {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d18");
            public static class Name {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(CenterCode.TYPE_ID, "a");
            }
        }
        public static class CenterCustomer {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d19");
            public static class Name {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(CenterCustomer.TYPE_ID, "a");
            }
        }
        /**
         * Field d20 with five subfields a to e; each address part is read or written through its
         * own id, not as one text.
         */
        public static class CompanyAddress {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d20");
            public static class City {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(CompanyAddress.TYPE_ID, "a");
            }
            public static class Description {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(CompanyAddress.TYPE_ID, "b");
            }
            public static class State {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(CompanyAddress.TYPE_ID, "c");
            }
            public static class Street {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(CompanyAddress.TYPE_ID, "d");
            }
            public static class ZipCode {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(CompanyAddress.TYPE_ID, "e");
            }
        }
        /**
         * Field d21 puts four contact subfields, a to d, under one top-level code.
         */
        public static class CompanyContact {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d21");
            public static class BankAccount {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(CompanyContact.TYPE_ID, "a");
            }
            public static class Email {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(CompanyContact.TYPE_ID, "b");
            }
            public static class PhoneNumber {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(CompanyContact.TYPE_ID, "c");
            }
            public static class Website {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(CompanyContact.TYPE_ID, "d");
            }
        }
        public static class CompanyData {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d22");
            public static class CompanyIdNumber {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(CompanyData.TYPE_ID, "a");
            }
            public static class TaxIdNumber {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(CompanyData.TYPE_ID, "b");
            }
        }
        public static class CompanyName {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d23");
            public static class Name {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(CompanyName.TYPE_ID, "a");
            }
        }
        /**
         * Same code d3 as the outer ElementId, reachable here through FondCompany alongside the
         * company's other fields.
         */
        public static class ElementId {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d3");
        }
        /**
         * Field d24 holds the parent company as a name in subfield a, not as a refholder link.
         */
        public static class ParentCompany {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d24");
            public static class Name {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(ParentCompany.TYPE_ID, "a");
            }
        }
    }
    /**
     * Namespace for four top-level fields, d25 to d28.
     */
    public static class FondJobFile {
        /**
         * Field d25 has seven subfields, a to g. JobFile and PersonalData have seven too, and no
         * field in this file has more.
         */
        public static class AdditionalData {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d25");
            public static class ClaimedChildren {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(AdditionalData.TYPE_ID, "a");
            }
            public static class Foreclosure {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(AdditionalData.TYPE_ID, "b");
            }
            public static class MaternityBeginDate {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(AdditionalData.TYPE_ID, "c");
            }
            public static class MaternityEndDate {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(AdditionalData.TYPE_ID, "d");
            }
            public static class ParentalBeginDate {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(AdditionalData.TYPE_ID, "e");
            }
            public static class ParentalEndDate {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(AdditionalData.TYPE_ID, "f");
            }
            public static class UnclaimedChildren {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(AdditionalData.TYPE_ID, "g");
            }
        }
        /**
         * Field d26; IdentificationCardNumber (c) and IdentityCardNumber (d) are separate
         * subfields, so a value written under one is not found under the other.
         */
        public static class JobFile {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d26");
            public static class Handicap {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(JobFile.TYPE_ID, "a");
            }
            public static class HealthInsuranceCode {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(JobFile.TYPE_ID, "b");
            }
            public static class IdentificationCardNumber {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(JobFile.TYPE_ID, "c");
            }
            public static class IdentityCardNumber {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(JobFile.TYPE_ID, "d");
            }
            public static class IdentityCardValidity {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(JobFile.TYPE_ID, "e");
            }
            public static class JobPlace {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(JobFile.TYPE_ID, "f");
            }
            public static class WorkPlacementValidity {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(JobFile.TYPE_ID, "g");
            }
        }
        /**
         * The other Validity fields carry only TimeValidity in a, but this one also has a Validity
         * subfield b.
         */
        public static class JobFileValidity {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d27");
            public static class TimeValidity {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(JobFileValidity.TYPE_ID, "a");
            }
            public static class Validity {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(JobFileValidity.TYPE_ID, "b");
            }
        }
        /**
         * Letters are fixed literals. Adding a class alphabetically between existing ones does not
         * renumber them, so a new subfield here needs an unused letter such as h.
         */
        public static class PersonalData {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d28");
            public static class BirthDate {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(PersonalData.TYPE_ID, "a");
            }
            public static class BirthPlace {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(PersonalData.TYPE_ID, "b");
            }
            public static class EducationInstitution {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(PersonalData.TYPE_ID, "c");
            }
            public static class EducationLevel {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(PersonalData.TYPE_ID, "d");
            }
            public static class Gender {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(PersonalData.TYPE_ID, "e");
            }
            public static class Nationality {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(PersonalData.TYPE_ID, "f");
            }
            public static class PersonalIdentificationNumber {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(PersonalData.TYPE_ID, "g");
            }
        }
    }
    /**
     * Namespace for two top-level fields, d29 and d30.
     */
    public static class FondPerson {
        /**
         * Field d29, distinct from EmploymentStatus.EmploymentData (d12) despite the shared simple
         * name.
         */
        public static class EmploymentData {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d29");
            public static class PohodaId {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(EmploymentData.TYPE_ID, "a");
            }
        }
        /**
         * Field d30 holds the name parts in four subfields, a to d. It is a different class and
         * code from FondWorkCatalog.Person (d39), which is a refholder link.
         */
        public static class Person {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d30");
            public static class Degree {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Person.TYPE_ID, "a");
            }
            public static class Extension {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Person.TYPE_ID, "b");
            }
            public static class FirstName {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Person.TYPE_ID, "c");
            }
            public static class LastName {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Person.TYPE_ID, "d");
            }
        }
    }
    /**
     * Namespace for six top-level fields, d31 to d36. Only DeviceGroup is a refholder link; the
     * others hold values in letter subfields.
     */
    public static class FondProperty {
        public static class DeviceGroup {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d31");
            public static class Refholder {
                /**
                 * The subfield code comes from FieldTypes.REFHOLDER_FIELD_CODE instead of a
                 * letter, as in every Refholder class here, so all of them follow that one
                 * constant.
                 */
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DeviceGroup.TYPE_ID, FieldTypes.REFHOLDER_FIELD_CODE);
            }
        }
        /**
         * Field d32. MonthlyAttendanceFond.Note (d48) is a separate code, and its text subfield is
         * named Text rather than NoteText.
         */
        public static class Note {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d32");
            public static class NoteText {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Note.TYPE_ID, "a");
            }
        }
        public static class Operator {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d33");
            public static class Name {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Operator.TYPE_ID, "a");
            }
        }
        public static class ProductionRegistrationData {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d34");
            public static class SerialNumber {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(ProductionRegistrationData.TYPE_ID, "a");
            }
        }
        public static class PropertyData {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d35");
            public static class Label {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(PropertyData.TYPE_ID, "a");
            }
            public static class LiquidationDate {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(PropertyData.TYPE_ID, "b");
            }
            public static class PurchaseDate {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(PropertyData.TYPE_ID, "c");
            }
            public static class RegistrationNumber {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(PropertyData.TYPE_ID, "d");
            }
        }
        public static class PropertyName {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d36");
            public static class Name {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(PropertyName.TYPE_ID, "a");
            }
        }
    }
    /**
     * Namespace for two fields: a refholder link on d37 and a validity on d38.
     */
    public static class FondSalaryCost {
        /**
         * Field d37 is a link through its refholder subfield. Its id has nothing to do with the
         * EmploymentStatus namespace above, which has no TYPE_ID.
         */
        public static class EmploymentStatus {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d37");
            public static class Refholder {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(EmploymentStatus.TYPE_ID, FieldTypes.REFHOLDER_FIELD_CODE);
            }
        }
        public static class Validity {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d38");
            public static class TimeValidity {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Validity.TYPE_ID, "a");
            }
        }
    }
    /**
     * Namespace for six top-level fields, d39 to d44. Person, WorkPersonCatalog and
     * WorkPropertyCatalog are refholder links, while Property keeps a plain name in subfield a.
     */
    public static class FondWorkCatalog {
        public static class Person {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d39");
            public static class Refholder {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Person.TYPE_ID, FieldTypes.REFHOLDER_FIELD_CODE);
            }
        }
        public static class Property {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d40");
            public static class Name {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Property.TYPE_ID, "a");
            }
        }
        public static class Validity {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d41");
            public static class TimeValidity {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Validity.TYPE_ID, "a");
            }
        }
        /**
         * Fields d42 and d43 have the same refholder shape but separate top-level codes, so a link
         * stored under one is not found under the other.
         */
        public static class WorkPersonCatalog {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d42");
            public static class Refholder {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(WorkPersonCatalog.TYPE_ID, FieldTypes.REFHOLDER_FIELD_CODE);
            }
        }
        public static class WorkPropertyCatalog {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d43");
            public static class Refholder {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(WorkPropertyCatalog.TYPE_ID, FieldTypes.REFHOLDER_FIELD_CODE);
            }
        }
        public static class WorkType {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d44");
            public static class Type {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(WorkType.TYPE_ID, "a");
            }
        }
    }
    /**
     * Namespace for six top-level fields, d45 to d50.
     */
    public static class MonthlyAttendanceFond {
        /**
         * Field d45 splits approved overtime across three subfields: Bank a, Weekend b and Workday
         * c. There is no subfield for their total.
         */
        public static class ApprovedOvertime {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d45");
            public static class Bank {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(ApprovedOvertime.TYPE_ID, "a");
            }
            public static class Weekend {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(ApprovedOvertime.TYPE_ID, "b");
            }
            public static class Workday {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(ApprovedOvertime.TYPE_ID, "c");
            }
        }
        public static class ApprovementState {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d46");
            public static class State {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(ApprovementState.TYPE_ID, "a");
            }
        }
        /**
         * Field d47. Its OnCall subfield b has a different id from the top-level OnCall field d49
         * below, though the two classes share a simple name.
         */
        public static class Compensation {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d47");
            public static class Idp {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Compensation.TYPE_ID, "a");
            }
            public static class OnCall {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Compensation.TYPE_ID, "b");
            }
            public static class Overtime {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Compensation.TYPE_ID, "c");
            }
        }
        public static class Note {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d48");
            public static class Text {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Note.TYPE_ID, "a");
            }
        }
        public static class OnCall {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d49");
            public static class Days {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(OnCall.TYPE_ID, "a");
            }
            public static class Weeks {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(OnCall.TYPE_ID, "b");
            }
        }
        public static class Period {
            public static final FieldTypeId TYPE_ID = FieldTypeId.top("d50");
            public static class Id {
                public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Period.TYPE_ID, "a");
            }
        }
    }
    /**
     * Declared straight under the outer class, like Problem, RowId and SalaryLink, rather than
     * inside a group; a refholder link field on d51.
     */
    public static class PersonLink {
        public static final FieldTypeId TYPE_ID = FieldTypeId.top("d51");
        public static class Refholder {
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(PersonLink.TYPE_ID, FieldTypes.REFHOLDER_FIELD_CODE);
        }
    }
    public static class Problem {
        public static final FieldTypeId TYPE_ID = FieldTypeId.top("d52");
        public static class Text {
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Problem.TYPE_ID, "a");
        }
    }
    /**
     * Field d4, and the only class here that also declares a RecordFieldFinder.
     */
    public static class RowId {
        public static final FieldTypeId TYPE_ID = FieldTypeId.top("d4");
        /**
         * Must stay below TYPE_ID, because naming TYPE_ID in an initializer before its declaration
         * is an illegal forward reference and would not compile. The finder is built once, by
         * RecordFieldFinder.byDeepTypeId, from TYPE_ID and StringFieldValue::extract.
         */
        public static final RecordFieldFinder<StringFieldValue, String> FIELD_FINDER = RecordFieldFinder.byDeepTypeId(TYPE_ID, StringFieldValue::extract);
    }
    /**
     * Field d53, a refholder link shaped like PersonLink but under its own code.
     */
    public static class SalaryLink {
        public static final FieldTypeId TYPE_ID = FieldTypeId.top("d53");
        public static class Refholder {
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(SalaryLink.TYPE_ID, FieldTypes.REFHOLDER_FIELD_CODE);
        }
    }

}
