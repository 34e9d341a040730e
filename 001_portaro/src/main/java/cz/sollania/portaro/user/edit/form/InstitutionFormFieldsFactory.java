/*
 * Builds the form fields for an institution account in three parts: institution-specific fields,
 * the generic user fields from UserFormFieldsFactory, and a list of reader accounts seeded by a
 * per-department prototype. The reader-accounts list is added only when there are reader account
 * fields. Which institution fields appear, and which of them are required, both come from the
 * editation and required prop settings for the given user, login and department, so one instance
 * yields different forms per department. assembleInstitutionSpecificFields is public and can be
 * called on its own.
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
import cz.sollania.portaro.form.editor2.text.TextValueEditorType;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserEditationPropsSetting;
import cz.sollania.portaro.user.UserRequiredPropsSetting;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties(value = {"userFormFieldsFactory", "readerAccountFormFieldsFactory", "userEditationPropsSetting", "userRequiredPropsSetting", "readerAccountSubEditorPrototypeProvider"})))
public class InstitutionFormFieldsFactory implements FormFieldsFactory {

    @NonNull
    private final UserFormFieldsFactory userFormFieldsFactory;
    @NonNull
    private final ReaderAccountFormFieldsFactory readerAccountFormFieldsFactory;
    @NonNull
    private final UserEditationPropsSetting userEditationPropsSetting;
    @NonNull
    private final UserRequiredPropsSetting userRequiredPropsSetting;
    @NonNull
    private final ContextualProvider<Department, ReaderAccountEditationRequest> readerAccountSubEditorPrototypeProvider;

    public List<FormField<?, ?>> get(@NonNull final User user, @NonNull final Department department, @NonNull UserAuthentication currentAuth) {
        FormFieldList list = new FormFieldList("user.edit");
        // Institution fields are added before the generic user fields, so they come first on the
        // form.
        list.addAll(assembleInstitutionSpecificFields(user, department, currentAuth));
        list.addAll(this.userFormFieldsFactory.get(user, department, currentAuth));

        List<FormField<?, ?>> readerAccountProperties = this.readerAccountFormFieldsFactory.get(user, department, currentAuth);
        // As for families, the reader-accounts list appears only when the reader account factory
        // yields at least one field, with each item edited by an object editor over those fields.
        if (!readerAccountProperties.isEmpty())
            list.add("readerAccounts", Texts.ofMessageCoded("user.ReaderData"),
                    ListValueEditor.<ObjectValueEditor, ReaderAccountEditationRequest>getEmptyEditor().withSubEditor(ObjectValueEditor.getEmptyEditor()
                                    .withOptions(ObjectValueEditorOptions.getEmptyOptions().withFields(readerAccountProperties)))
                            .withSubEditorPrototype(readerAccountSubEditorPrototypeProvider.getOn(department)));

        return list;
    }

    /**
     * Building institution specific fields without institution email.
     */
    public List<FormField<?, ?>> assembleInstitutionSpecificFields(@Nullable final User user, final Department department, final UserAuthentication currentAuth) {
        final FormFieldList list = new FormFieldList("user.edit");
        // Required props are read once, before the loop. A field is marked required only if its
        // key is both editable and in this set, so a key that is required but not editable adds
        // nothing here.
        final Set<String> requiredProps = this.userRequiredPropsSetting.getRequiredProps(user, currentAuth, department);
        // Fields follow the order of the editation setting. Keys without a case, including
        // unrelated user props, are skipped because the switch has no default.
        this.userEditationPropsSetting.getFields(user, currentAuth, department).forEach(field -> {
            switch (field) {
                case "NAZEV":
                    // Name, ICO and DIC each map to an institution-prefixed property, are capped
                    // at 121 characters, and take their required flag from their own key.
                    list.add("institutionName", TextValueEditor.getEmptyEditor()
                            .withMaxLength(121).withRequired(requiredProps.contains("NAZEV")));
                    break;
                case "ICO":
                    list.add("institutionIco", TextValueEditor.getEmptyEditor()
                            .withMaxLength(121).withRequired(requiredProps.contains("ICO")));
                    break;
                case "DIC":
                    list.add("institutionDic", TextValueEditor.getEmptyEditor()
                            .withMaxLength(121).withRequired(requiredProps.contains("DIC")));
                    break;
                case "homepageUrl":
                    // The homepage key keeps its name as the property and is the only field here
                    // marked as a URL text editor, with the same 121-character cap.
                    list.add("homepageUrl", TextValueEditor.getEmptyEditor()
                            .withTextEditorType(TextValueEditorType.URL).withMaxLength(121).withRequired(requiredProps.contains("homepageUrl")));
                    break;
            }
        });
        return list;
    }
}
