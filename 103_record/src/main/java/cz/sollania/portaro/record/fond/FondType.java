/*
 * Enumerates the kinds of fond, each identified by a lowercase string id taken from the nested
 * Constants class. The static CODEBOOK resolves a kind from that id, and DEFAULT_PROVIDER resolves
 * STANDARD through the same codebook, so both rely on the enum constants being created first.
 * matches tests a Fond's kind by identity, which works because each enum constant is a single
 * instance.
 */
package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.DefaultProvider;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum FondType implements Identified<String> {

    STANDARD(Constants.STANDARD),
    AUTHORITY(Constants.AUTHORITY),
    DOCUMENT(Constants.DOCUMENT),
    ACQUISITION(Constants.ACQUISITION),
    ELOAN(Constants.ELOAN),
    ILL(Constants.ILL),
    SUPPLIER(Constants.SUPPLIER),
    USER_PERSON(Constants.USER_PERSON),
    DAY(Constants.DAY),
    THREAD(Constants.THREAD),
    COMPANY(Constants.COMPANY),
    PROPERTY(Constants.PROPERTY),
    PROPERTY_GROUP(Constants.PROPERTY_GROUP),
    DEPARTMENT(Constants.DEPARTMENT),
    EMPLOYMENT_STATUS(Constants.EMPLOYMENT_STATUS),
    JOB_FILE(Constants.JOB_FILE),
    SALARY(Constants.SALARY),
    MONTHLY_SALARY(Constants.MONTHLY_SALARY),
    HOURLY_SALARY(Constants.HOURLY_SALARY),
    MONTH_ATTENDANCE(Constants.MONTH_ATTENDANCE),
    WORK_POSITION(Constants.WORK_POSITION),
    DIVISION(Constants.DIVISION),
    PERSON_WORK_CATALOG_LINK(Constants.PERSON_WORK_CATALOG_LINK),
    PROPERTY_WORK_CATALOG_LINK(Constants.PROPERTY_WORK_CATALOG_LINK);

    /**
     * Holds the ids as compile-time String constants so other code can use them without the enum,
     * for example AuthorityHoldingDepartmentReplacingRecordHoldingUpserter compares a record's
     * type with Constants.AUTHORITY. Two kinds sharing a value here could not be told apart by the
     * id-based codebook.
     */
    public static class Constants {

        public static final String SUPPLIER = "supplier";
        public static final String USER_PERSON = "user_person";
        public static final String ELOAN = "eloan";
        public static final String ILL = "ill";
        public static final String ACQUISITION = "acquisition";
        public static final String THREAD = "thread";
        public static final String DOCUMENT = "document";
        public static final String AUTHORITY = "authority";
        public static final String STANDARD = "standard";
        public static final String DAY = "day";
        public static final String DEPARTMENT = "department";
        public static final String COMPANY = "company";
        public static final String PROPERTY = "property";
        public static final String PROPERTY_GROUP = "property_group";
        public static final String EMPLOYMENT_STATUS = "employment_status";
        public static final String JOB_FILE = "job_file";
        public static final String SALARY = "salary";
        public static final String MONTHLY_SALARY = "monthly_salary";
        public static final String HOURLY_SALARY = "hourly_salary";
        public static final String MONTH_ATTENDANCE = "month_attendance";
        public static final String WORK_POSITION = "work_position";
        public static final String DIVISION = "division";
        public static final String PERSON_WORK_CATALOG_LINK = "person_work_catalog_link";
        public static final String PROPERTY_WORK_CATALOG_LINK = "property_work_catalog_link";

    }

    /**
     * Built from values(), which is already filled at this point because enum constants are
     * initialised before the other static fields.
     */
    public static final Codebook<FondType, String> CODEBOOK =
            StaticCodebook.ofIdentified(FondType.values());

    /**
     * Must stay below CODEBOOK: static fields initialise in textual order, so moving it above
     * would hand a null codebook to DefaultProvider.byId.
     */
    public static final Provider<@NonNull FondType> DEFAULT_PROVIDER =
            DefaultProvider.byId(CODEBOOK, FondType.STANDARD.getId());

    @NonNull
    private final String id;

    @SuppressWarnings("unused")
    public boolean matches(final @NonNull Fond fond) {
        return fond.getFondType() == this;
    }
}
