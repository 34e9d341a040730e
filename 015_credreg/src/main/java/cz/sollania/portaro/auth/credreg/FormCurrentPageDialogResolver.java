/*
 * Base for page dialogs that present a form. resolve calls the subclass's hasToCreate, and only
 * when it returns true asks createFormObject for a form object; otherwise it returns empty. The
 * object is then wrapped with a form built from it and its submit target.
 */
package cz.sollania.portaro.auth.credreg;

import cz.sollania.portaro.auth.BasicUserAuthentication;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.conversation.SubmittingFormPackage;
import cz.sollania.portaro.form.conversation.SubmittingFormPackage;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.form.FormByFormObjectFactory;
import cz.sollania.portaro.form.submit.FormSubmitTarget;
import cz.sollania.portaro.form.submit.FormSubmitTargetByFormObjectResolver;
import cz.sollania.portaro.web.page.CurrentPageDialogResolver;

import jakarta.servlet.http.HttpServletRequest;

import java.beans.ConstructorProperties;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"formByFormObjectFactory", "formSubmitTargetByFormObjectResolver"}))
public abstract class FormCurrentPageDialogResolver implements CurrentPageDialogResolver {
    @NonNull private final FormByFormObjectFactory formByFormObjectFactory;
    @NonNull private final FormSubmitTargetByFormObjectResolver formSubmitTargetByFormObjectResolver;

    @Override
    public Optional<ActionResponse> resolve(
            HttpServletRequest request,
            UserAuthentication currentAuth,
            Department ctx
    ) {
        if (hasToCreate(currentAuth, ctx)) {
            Object formObject = createFormObject(currentAuth, ctx);
            return Optional.of(createFormPackage(formObject, ctx, currentAuth));
        }
        return Optional.empty();
    }

    // Called on every resolve; returning false means no dialog and no form object is created.
    public abstract boolean hasToCreate(
            UserAuthentication currentAuth,
            Department ctx
    );

    // The returned object drives both the form layout and the submit target, so it must be a type
    // that the form factory and target resolver can read.
    public abstract Object createFormObject(
            UserAuthentication currentAuth,
            Department ctx
    );

    private SubmittingFormPackage<?> createFormPackage(
            Object formObject,
            Department ctx,
            BasicUserAuthentication currentAuth
    ) {
        // The form is created from the object first, and its fields are then added to that result;
        // the second call needs the first one's form.
        Form formSetting = formByFormObjectFactory.createFormByFormObject(formObject, ctx);
        formSetting = formByFormObjectFactory.addFieldsByFormObject(formSetting, formObject, ctx);
        FormSubmitTarget formSubmitTarget = formSubmitTargetByFormObjectResolver.resolve(formObject);
        return new SubmittingFormPackage<>(
                formSetting,
                formObject,
                formSubmitTarget
        );
    }
}
