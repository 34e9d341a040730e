package cz.sollania.portaro.form.validation;

import cz.sollania.portaro.department.Department;

import jakarta.validation.ConstraintViolationException;

import lombok.NonNull;

/**
 * Validace objektu formulare na vyzadani (mimo @Valid); vraci objekt, ktery muze byt pri validaci upraven.
 */
public interface AdhocValidator {

    /**
     * @throws ConstraintViolationException se vsemi porusenimi, kdyz objekt neni validni
     */
    <FORM_OBJECT> FORM_OBJECT validate(@NonNull FORM_OBJECT formObject, @NonNull Department currentDepartment) throws ConstraintViolationException;
}
