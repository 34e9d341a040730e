/*
 * Maps the editable property keys that UserEditationPropsSetting reports for this user, login and
 * department into librarian-account form fields under the "user.edit" list. Each recognised key
 * adds one field, in the order the setting yields them. Keys without a case are skipped silently,
 * while two keys abort the whole build.
 */
package cz.sollania.portaro.user.edit.form;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.FormField;
import cz.sollania.portaro.form.editor2.FormFieldList;
import cz.sollania.portaro.form.editor2.bool.BooleanValueEditor;
import cz.sollania.portaro.form.editor2.number.NumberValueEditor;
import cz.sollania.portaro.form.editor2.object.ObjectValueEditor;
import cz.sollania.portaro.form.editor2.object.ObjectValueEditorOptions;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserEditationPropsSetting;
import cz.sollania.portaro.user.UserRequiredPropsSetting;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties(value = {"userEditationPropsSetting", "userRequiredPropsSetting"})))
public class EditorAccountFormFieldsFactory implements FormFieldsFactory {

    @NonNull
    private final UserEditationPropsSetting userEditationPropsSetting;
    @NonNull
    private final UserRequiredPropsSetting userRequiredPropsSetting;

    public List<FormField<?, ?>> get(@NonNull final User user, @NonNull final Department department, @NonNull UserAuthentication currentAuth) {
        FormFieldList list = new FormFieldList("user.edit");

        // The switch has no default branch, so any key not listed here produces no field and no
        // error.
        this.userEditationPropsSetting.getFields(user, currentAuth, department).forEach(field -> {
            switch (field) {
                // Both keys throw UnsupportedOperationException, which escapes get and stops the
                // form from being built whenever the setting lists either of them.
                case "LIBRARIAN_GROUP":
                case "EDITABLE_FONDS":
                    throw new UnsupportedOperationException();
                case "LIBRARIAN_WITH_SERVICE_PRIVILEGES":
                    list.add("withServicePrivileges", BooleanValueEditor.getEmptyEditor());
                    break;
                case "VALIDATION_CODE":
                    // The validation code is free text capped at 20 characters.
                    list.add("validationCode", TextValueEditor.getEmptyEditor()
                            .withMaxLength(20));
                    break;
                case "EDIT_LEVEL":
                    // Edit level is an object editor with a single numeric "value" field,
                    // validated against a minimum of 0 and a maximum of 99, so a level such as 100
                    // fails validation.
                    list.add("editLevel", ObjectValueEditor.getEmptyEditor()
                            .withOptions(ObjectValueEditorOptions.getEmptyOptions()
                                    .withFields(new FormFieldList().add("value",
                                            Texts.ofEmpty(),
                                            NumberValueEditor.getEmptyEditor().withMinValidation(0).withMaxValidation(99)))));
                    break;
            }
        });
        return list;
    }
}
