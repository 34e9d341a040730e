package cz.sollania.portaro.erp.employee.workattendance;

/**
 * Why an employee was absent on a day of the attendance report.
 */
public enum AbsenceReason {
    DOCTOR_VISIT,
    VACATION,
    PARAGRAPH,
    ILLNESS,
    OCR,
    COMPENSATION,
    UNPAID,
    UNEXCUSED,
    EMPLOYER_OBSTACLES,
    PATERNITY,
    MATERNITY,
    EVENTS
}
