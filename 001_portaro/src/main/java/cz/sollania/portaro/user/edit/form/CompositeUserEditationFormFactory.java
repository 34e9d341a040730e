/*
 * Builds the user editation form: createForm first lets FormSettingsChecker reject settings under
 * which the user could never pass validation. It then picks one fields factory by the user's
 * runtime type and hands it to assembleForm, which wraps the produced fields in a Form with id
 * "user-editation". The form title depends only on whether the user is active, and inactive
 * persons also get a registration header and footer.
 */
package cz.sollania.portaro.user.edit.form;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.user.Family;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.Library;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.Software;
import cz.sollania.portaro.user.User;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties(value = {"userFormFieldsFactory", "personFormFieldsFactory", "institutionFormFieldsFactory", "softwareFormFieldsFactory", "libraryFormFieldsFactory", "familyFormFieldsFactory", "formSettingsChecker"})))
public class CompositeUserEditationFormFactory implements UserEditationFormFactory {

    @NonNull
    private final UserFormFieldsFactory userFormFieldsFactory;
    @NonNull
    private final PersonFormFieldsFactory personFormFieldsFactory;
    @NonNull
    private final InstitutionFormFieldsFactory institutionFormFieldsFactory;
    @NonNull
    private final SoftwareFormFieldsFactory softwareFormFieldsFactory;
    @NonNull
    private final LibraryFormFieldsFactory libraryFormFieldsFactory;
    @NonNull
    private final FamilyFormFieldsFactory familyFormFieldsFactory;
    @NonNull
    private final FormSettingsChecker formSettingsChecker;

    // The settings check runs before any field is built, so an IllegalFormSettingsException leaves
    // nothing half assembled. The instanceof checks are tried top to bottom and the first match
    // wins. A user matching none of them falls through to the generic userFormFieldsFactory.
    public Form createForm(@NonNull final User user, final UserAuthentication currentAuth, final Department department) throws IllegalFormSettingsException {
        this.formSettingsChecker.checkAndThrowIfInvalid(user, currentAuth, department);
        if (user instanceof Person) {
            Form userForm = assembleForm(user, currentAuth, this.personFormFieldsFactory, department);
            // Only inactive persons get this header and footer. They are set after assembly, so
            // they land on a form whose title already reads as registration.
            if (!user.isActive()) {
                userForm.setHeader(Texts.ofMessageCoded("ctenar.FullRegistrationFormHeader"));
                userForm.setFooter(Texts.ofMessageCoded("ctenar.FullRegistrationFormFooter"));
            }
            return userForm;
        }
        if (user instanceof Family)
            return assembleForm(user, currentAuth, this.familyFormFieldsFactory, department);
        if (user instanceof Library)
            return assembleForm(user, currentAuth, this.libraryFormFieldsFactory, department);
        if (user instanceof Institution)
            return assembleForm(user, currentAuth, this.institutionFormFieldsFactory, department);
        if (user instanceof Software)
            return assembleForm(user, currentAuth, this.softwareFormFieldsFactory, department);
        return assembleForm(user, currentAuth, this.userFormFieldsFactory, department);
    }

    private Form assembleForm(@NonNull final User editedUser, final UserAuthentication currentAuth, final FormFieldsFactory formFieldsFactory, final Department department) {
        // Active users get the settings title, as when editing an existing account; inactive ones
        // get the registration title, which pairs with the person header set in createForm.
        Text formTitle = editedUser.isActive() ? Texts.ofMessageCoded("user.settings") : Texts.ofMessageCoded("registrace.registrace");
        return new Form("user-editation", formTitle).withFields(formFieldsFactory.get(editedUser, department, currentAuth));
    }
}
