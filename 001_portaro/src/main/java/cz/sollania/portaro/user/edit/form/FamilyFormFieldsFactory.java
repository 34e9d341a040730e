/*
 * Builds the form fields for a family account: a required family-name field, followed by a list of
 * reader accounts whose per-item fields come from ReaderAccountFormFieldsFactory. The department
 * picks the prototype that seeds a newly added reader account in that list.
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
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties(value = {"readerAccountFormFieldsFactory", "readerAccountSubEditorPrototypeProvider"})))
public class FamilyFormFieldsFactory implements FormFieldsFactory {

    @NonNull
    private final ReaderAccountFormFieldsFactory readerAccountFormFieldsFactory;
    @NonNull
    private final ContextualProvider<Department, ReaderAccountEditationRequest> readerAccountSubEditorPrototypeProvider;

    public List<FormField<?, ?>> get(@NonNull final User user, @NonNull final Department department, @NonNull UserAuthentication currentAuth) {
        FormFieldList list = new FormFieldList("user.edit");
        // The family name is stored in the institutionName property, is mandatory and is capped at
        // 60 characters. Its label is a fixed native text rather than a message code.
        list.add("institutionName", Texts.ofNative("N\u00e1zev rodiny"),
                TextValueEditor.getEmptyEditor().withRequired(true).withMaxLength(60));

        List<FormField<?, ?>> readerAccountProperties = this.readerAccountFormFieldsFactory.get(user, department, currentAuth);
        // The reader-accounts list is added only when the reader account factory yields at least
        // one field; with none, the form holds just the name field.
        if (!readerAccountProperties.isEmpty())
            list.add("readerAccounts", Texts.ofMessageCoded("user.ReaderData"),
                    ListValueEditor.<ObjectValueEditor, ReaderAccountEditationRequest>getEmptyEditor().withSubEditor(ObjectValueEditor.getEmptyEditor()
                                    .withOptions(ObjectValueEditorOptions.getEmptyOptions().withFields(readerAccountProperties)))
                            .withSubEditorPrototype(readerAccountSubEditorPrototypeProvider.getOn(department)));

        return list;
    }
}
