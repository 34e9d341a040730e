/*
 * Declares the named security actions for exemplars and loan categories. Each constant pairs an
 * action name with the type of subject its check receives, and Void marks checks made without any
 * subject.
 */
package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.security.Action;

import lombok.NonNull;

/**
 * Holds only constants; checks refer to these instances, so each name appears once here.
 */
public class ExemplarSecurityActions {

    /**
     * No subject: the exemplars page is allowed or denied as a whole.
     */
    public static final Action<Void> EXEMPLARS_PAGE_SHOW = Action.withoutSubject("ExemplarsPageShow");

    /**
     * The subject is the document record, not an exemplar, so the check can run before any
     * exemplar is loaded.
     */
    public static final Action<Record> EXEMPLARS_SHOW_OF_DOCUMENT = Action.withSubject("ExemplarsShowOfDocument", Record.class);

    public static final Action<Exemplar> EXEMPLAR_SHOW = Action.withSubject("ExemplarShow", Exemplar.class);

    public static final Action<Exemplar> EXEMPLAR_EXPORT = Action.withSubject("ExemplarExport", Exemplar.class);

    public static final Action<Void> EXEMPLAR_ALL_FIELDS_SHOW = Action.withoutSubject("ExemplarAllFieldsShow");

    public static final Action<Exemplar> EXEMPLAR_HOLDER_NAME_SHOW = Action.withSubject("ExemplarHolderNameShow", Exemplar.class);

    /**
     * Creation is checked at three levels of detail: without subject, with the target department,
     * and with the record and department together as RecordAndDepartment.
     */
    public static final Action<Void> EXEMPLAR_CREATE_ANY = Action.withoutSubject("ExemplarCreateAny");

    public static final Action<Department> EXEMPLAR_CREATE_WITH_DEPARTMENT = Action.withSubject("ExemplarCreateWithDepartment", Department.class);

    public static final Action<RecordAndDepartment> EXEMPLAR_CREATE_WITH_RECORD_AND_DEPARTMENT = Action.withSubject("ExemplarCreateWithRecordAndDepartment", RecordAndDepartment.class);

    /**
     * Editing has a subject-less check and a per-exemplar one, like creation's first level.
     */
    public static final Action<Void> EXEMPLAR_EDIT_ANY = Action.withoutSubject("ExemplarEditAny");

    public static final Action<Exemplar> EXEMPLAR_EDIT = Action.withSubject("ExemplarEdit", Exemplar.class);

    public static final Action<Exemplar> EXEMPLAR_DISCARD = Action.withSubject("ExemplarDiscard", Exemplar.class);

    public static final Action<Exemplar> EXEMPLAR_RESTORE = Action.withSubject("ExemplarRestore", Exemplar.class);

    public static final Action<Exemplar> EXEMPLAR_DELETE = Action.withSubject("ExemplarDelete", Exemplar.class);

    /**
     * These actions and the loan category ones below take no subject, so they cannot depend on a
     * particular exemplar.
     */
    public static final Action<Void> EXEMPLAR_FIELD_GENERATE = Action.withoutSubject("ExemplarFieldGenerate");

    public static final Action<Void> IMPORT_EXEMPLARS = Action.withoutSubject("ImportExemplars");

    public static final Action<Void> LOAN_CATEGORIES_SHOW = Action.withoutSubject("LoanCategoriesShow");

    public static final Action<Void> LOAN_CATEGORY_CREATE = Action.withoutSubject("LoanCategoryCreate");

    public static final Action<Void> LOAN_CATEGORY_EDIT = Action.withoutSubject("LoanCategoryEdit");

    public static final Action<Void> LOAN_CATEGORY_DELETE = Action.withoutSubject("LoanCategoryDelete");

    /**
     * Subject of exemplar creation: the record the exemplar is created for and its department.
     */
    public record RecordAndDepartment(@NonNull Record record, @NonNull Department department) {}

}
