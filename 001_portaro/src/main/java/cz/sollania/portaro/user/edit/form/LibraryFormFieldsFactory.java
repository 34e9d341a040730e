/*
 * Builds the edit-form fields for a library user by concatenating the institution fields from
 * InstitutionFormFieldsFactory with library-specific fields. The library-specific part is driven
 * by two settings that are both consulted with the same user, authentication and department. One
 * supplies the editable property keys and the other the required ones. Only the "SIGLA" key
 * produces a field here; any other editable key adds nothing.
 */
package cz.sollania.portaro.user.edit.form;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.FormField;
import cz.sollania.portaro.form.editor2.FormFieldList;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserEditationPropsSetting;
import cz.sollania.portaro.user.UserRequiredPropsSetting;

import java.util.List;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class LibraryFormFieldsFactory implements FormFieldsFactory {

    @NonNull
    private final InstitutionFormFieldsFactory institutionFormFieldsFactory;

    @NonNull
    private final UserEditationPropsSetting userEditationPropsSetting;

    @NonNull
    private final UserRequiredPropsSetting userRequiredPropsSetting;

    /**
     * Institution fields always come before the library-specific ones, because the list keeps the
     * order of the two addAll calls.
     */
    @Override
    public List<FormField<?, ?>> get(@NonNull User user, @NonNull Department department, @NonNull UserAuthentication currentAuth) {
        FormFieldList list = new FormFieldList("user.edit");

        list.addAll(institutionFormFieldsFactory.get(user, department, currentAuth));
        list.addAll(assembleLibrarySpecificFields(user, department, currentAuth));

        return list;
    }

    /**
     * Walks the editable keys in the order the setting returns them and adds a field for each
     * recognised key. A key that is required but not editable gets no field, and an empty editable
     * list yields an empty list.
     */
    public List<FormField<?, ?>> assembleLibrarySpecificFields(User user, Department department, UserAuthentication currentAuth) {
        FormFieldList list = new FormFieldList("user.edit");
        Set<String> requiredProps = userRequiredPropsSetting.getRequiredProps(user, currentAuth, department);
        List<String> editationProps = userEditationPropsSetting.getFields(user, currentAuth, department);

        editationProps.forEach(prop -> {
            switch (prop) {
                // For example, with "SIGLA" editable and required, this adds a "librarySigla" text
                // editor that is limited to 121 characters and marked required.
                case "SIGLA":
                    list.add("librarySigla", TextValueEditor
                            .getEmptyEditor()
                            .withMaxLength(121)
                            .withRequired(requiredProps.contains("SIGLA")));
                    break;
            }
        });

        return list;
    }
}
