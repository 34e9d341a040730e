/*
 * Builds an optional dialog for the current page as a submittable form. A subclass decides whether
 * a dialog is needed and supplies the form object. This class then derives the form definition,
 * its fields and its submit target from that object and bundles all three into one package.
 */
package cz.sollania.portaro.auth.credreg;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.conversation.SubmittingFormPackage;
import cz.sollania.portaro.form.form.FormByFormObjectFactory;
import cz.sollania.portaro.form.submit.FormSubmitTarget;
import cz.sollania.portaro.form.submit.FormSubmitTargetByFormObjectResolver;
import cz.sollania.portaro.web.page.CurrentPageDialogResolver;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public abstract class GenericCurrentPageDialogResolver implements CurrentPageDialogResolver {

    @NonNull
    private final FormByFormObjectFactory formByFormObjectFactory;

    @NonNull
    private final FormSubmitTargetByFormObjectResolver formSubmitTargetByFormObjectResolver;

    public Optional<ActionResponse> resolve(HttpServletRequest request, UserAuthentication currentAuth, Department ctx) {
        // When no dialog is needed, the empty Optional is returned and createFormObject is not
        // called.
        if (hasToCreate(currentAuth, ctx)) {
            Object formObject = createFormObject(currentAuth, ctx);
            return Optional.of(createFormPackage(formObject, ctx));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Checked before every other step, so createFormObject and form building run only when this
     * returns true.
     */
    public abstract boolean hasToCreate(UserAuthentication currentAuth, Department ctx);

    public abstract Object createFormObject(UserAuthentication currentAuth, Department ctx);

    private SubmittingFormPackage<?> createFormPackage(Object formObject, Department ctx) {
        // The form is created first and then passed back in to gain fields; the reassignment keeps
        // the Form returned by addFieldsByFormObject.
        Form formSetting = formByFormObjectFactory.createFormByFormObject(formObject, ctx);
        formSetting = formByFormObjectFactory.addFieldsByFormObject(formSetting, formObject, ctx);

        // The submit target is resolved from the form object alone, without the department.
        FormSubmitTarget formSubmitTarget = formSubmitTargetByFormObjectResolver.resolve(formObject);
        return new SubmittingFormPackage<>(formSetting, formObject, formSubmitTarget);

    }
}
