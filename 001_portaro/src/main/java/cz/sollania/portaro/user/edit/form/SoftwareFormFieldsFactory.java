/*
 * Assembles the complete edit form for this kind of user by joining fields from several sources in
 * a fixed order: its own name field, the general user fields, then reader accounts and editor
 * accounts as repeatable groups. Each group wraps the matching factory's fields in an object
 * editor inside a list editor. A prototype request seeds each new list entry. A group is left out
 * entirely when its factory returns no fields.
 */
package cz.sollania.portaro.user.edit.form;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.FormField;
import cz.sollania.portaro.form.editor2.FormFieldList;
import cz.sollania.portaro.form.editor2.list.ListValueEditor;
import cz.sollania.portaro.form.editor2.object.ObjectValueEditor;
import cz.sollania.portaro.form.editor2.object.ObjectValueEditorOptions;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserRequiredPropsSetting;
import cz.sollania.portaro.user.edit.request.EditorAccountEditationRequest;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;

import java.util.List;

import javax.annotation.Nullable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

@RequiredArgsConstructor
@Slf4j
public class SoftwareFormFieldsFactory implements FormFieldsFactory {

    @NonNull
    private final UserFormFieldsFactory userFormFieldsFactory;
    @NonNull
    private final ReaderAccountFormFieldsFactory readerAccountFormFieldsFactory;
    @NonNull
    private final EditorAccountFormFieldsFactory editorAccountFormFieldsFactory;
    @NonNull
    private final UserRequiredPropsSetting userRequiredPropsSetting;
    /**
     * Supplies the department-specific starting request for new reader-account entries; editor
     * accounts use a plain empty request instead.
     */
    @NonNull
    private final ContextualProvider<Department, ReaderAccountEditationRequest> readerAccountSubEditorPrototypeProvider;

    @Override
    public List<FormField<?, ?>> get(@NonNull User user, @NonNull Department department, @NonNull UserAuthentication currentAuth) {
        val list = new FormFieldList("user.edit");

        // Adding these fields first puts the name at the top of the form, ahead of the general
        // user fields.
        list.addAll(assembleSoftwareSpecificFields(user, department, currentAuth));

        list.addAll(userFormFieldsFactory.get(user, department, currentAuth));

        List<FormField<?, ?>> readerAccountProperties = readerAccountFormFieldsFactory.get(user, department, currentAuth);
        // An empty reader field list means no reader property code matched, so no readerAccounts
        // editor is shown at all.
        if (!readerAccountProperties.isEmpty()) {
            // Each reader account is edited as one object built from the reader fields; the
            // prototype built for this department gives new entries their default print types.
            list.add(
                    "readerAccounts",
                    Texts.ofMessageCoded("user.ReaderData"),
                    ListValueEditor.<ObjectValueEditor, ReaderAccountEditationRequest>getEmptyEditor()
                            .withSubEditor(ObjectValueEditor.getEmptyEditor().withOptions(
                                    ObjectValueEditorOptions.getEmptyOptions().withFields(readerAccountProperties)
                            ))
                            .withSubEditorPrototype(readerAccountSubEditorPrototypeProvider.getOn(department)));
        }

        List<FormField<?, ?>> editorAccountProperties = editorAccountFormFieldsFactory.get(user, department, currentAuth);
        if (!editorAccountProperties.isEmpty()) {
            // Editor accounts follow the same pattern, but new entries start from an empty
            // request.
            list.add(
                    "editorAccounts",
                    Texts.ofMessageCoded("user.LibrarianData"),
                    ListValueEditor.<ObjectValueEditor, EditorAccountEditationRequest>getEmptyEditor()
                            .withSubEditor(ObjectValueEditor.getEmptyEditor().withOptions(
                                    ObjectValueEditorOptions.getEmptyOptions().withFields(editorAccountProperties)
                            ))
                            .withSubEditorPrototype(EditorAccountEditationRequest.ofEmpty()));
        }

        return list;
    }

    /**
     * Builds only the fields this factory contributes itself; the required flags come from the
     * required-props setting for the same user, login and department.
     */
    public List<FormField<?, ?>> assembleSoftwareSpecificFields(@Nullable User user, Department department, UserAuthentication currentAuth) {

        val list = new FormFieldList("user.edit");
        val requiredProps = userRequiredPropsSetting.getRequiredProps(user, currentAuth, department);

        getEditedProps(user, currentAuth, department).forEach(field -> {
                    switch (field) {
                        // The name is limited to 121 characters and is required only when the
                        // required-props list contains NAZEV.
                        case "NAZEV" ->
                                list.add("name", TextValueEditor.getEmptyEditor().withMaxLength(121).withRequired(requiredProps.contains("NAZEV")));
                        default -> {
                        }
                    }
                }
        );

        return list;
    }

    /**
     * Returns a fixed list holding the single code NAZEV whatever the arguments, so the name field
     * is always offered.
     */
    public List<String> getEditedProps(@NonNull User user, UserAuthentication currentAuth, Department currentDepartment) {
        return List.of("NAZEV");
    }
}
