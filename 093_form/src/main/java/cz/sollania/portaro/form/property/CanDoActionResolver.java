/*
 * Strategy that answers, as a Boolean, whether an action may be performed for a given form object.
 */
package cz.sollania.portaro.form.property;

public interface CanDoActionResolver<FORM_OBJECT> {
    Boolean resolveIfCanDoAction(FORM_OBJECT formObject);
}
