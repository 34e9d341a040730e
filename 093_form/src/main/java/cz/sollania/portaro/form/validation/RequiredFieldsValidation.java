/*
 * Marker type used as the validation group for required-field constraints.
 */
package cz.sollania.portaro.form.validation;

public interface RequiredFieldsValidation {
}
