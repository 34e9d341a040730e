/*
 * Maps a form object to the target its submission is sent to.
 */
package cz.sollania.portaro.form.submit;

public interface FormSubmitTargetByFormObjectResolver {

    FormSubmitTarget resolve(Object formObject);

}
