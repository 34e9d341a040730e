/*
 * Assembles the complete edit form for a person user in a fixed order. Person-specific fields come
 * first, then the general fields from UserFormFieldsFactory, then optional nested list editors for
 * reader accounts and for editor accounts. Each nested list is added only when its factory returns
 * at least one field, and those fields become the per-item object editor. The person-specific
 * fields come from a switch over editable property keys supplied by UserEditationPropsSetting,
 * with required flags read from UserRequiredPropsSetting for the same user, authentication and
 * department.
 */
package cz.sollania.portaro.user.edit.form;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.FormField;
import cz.sollania.portaro.form.editor2.FormFieldList;
import cz.sollania.portaro.form.editor2.autocomplete.AutocompleteValueEditor;
import cz.sollania.portaro.form.editor2.date.DateValueEditor;
import cz.sollania.portaro.form.editor2.list.ListValueEditor;
import cz.sollania.portaro.form.editor2.object.ObjectValueEditor;
import cz.sollania.portaro.form.editor2.object.ObjectValueEditorOptions;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserEditationPropsSetting;
import cz.sollania.portaro.user.UserRequiredPropsSetting;
import cz.sollania.portaro.user.edit.request.EditorAccountEditationRequest;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;

import java.util.List;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PersonFormFieldsFactory implements FormFieldsFactory {

    @NonNull
    private final UserFormFieldsFactory userFormFieldsFactory;

    @NonNull
    private final ReaderAccountFormFieldsFactory readerAccountFormFieldsFactory;

    @NonNull
    private final EditorAccountFormFieldsFactory editorAccountFormFieldsFactory;

    @NonNull
    private final UserEditationPropsSetting userEditationPropsSetting;

    @NonNull
    private final UserRequiredPropsSetting userRequiredPropsSetting;

    /**
     * Supplies, per department, the prototype used for new items in the reader-accounts list.
     */
    @NonNull
    private final ContextualProvider<Department, ReaderAccountEditationRequest> readerAccountSubEditorPrototypeProvider;

    /**
     * The resulting order is person-specific fields, user fields, "readerAccounts", then
     * "editorAccounts"; each sub-factory is called exactly once per invocation.
     */
    @Override
    public List<FormField<?, ?>> get(@NonNull User user, @NonNull Department department, @NonNull UserAuthentication currentAuth) {
        FormFieldList list = new FormFieldList("user.edit");
        list.addAll(assemblePersonSpecificFields(user, department, currentAuth));
        list.addAll(userFormFieldsFactory.get(user, department, currentAuth));

        // An empty result means the user gets no reader-accounts editor at all, rather than an
        // empty list editor.
        List<FormField<?, ?>> readerAccountProperties = readerAccountFormFieldsFactory.get(user, department, currentAuth);

        if (!readerAccountProperties.isEmpty()) {
            // Each list item is an object editor whose fields are the reader-account fields
            // computed above. The prototype for new items depends on the department passed to get.
            list.add("readerAccounts",
                    Texts.ofMessageCoded("user.ReaderData"), ListValueEditor
                            .<ObjectValueEditor, ReaderAccountEditationRequest>getEmptyEditor()
                            .withSubEditor(ObjectValueEditor.getEmptyEditor()
                                    .withOptions(ObjectValueEditorOptions.getEmptyOptions()
                                            .withFields(readerAccountProperties)))
                            .withSubEditorPrototype(readerAccountSubEditorPrototypeProvider.getOn(department)));
        }

        // Treated the same way as the reader accounts: an empty result suppresses the
        // "editorAccounts" entry.
        List<FormField<?, ?>> editorAccountProperties = editorAccountFormFieldsFactory.get(user, department, currentAuth);

        if (!editorAccountProperties.isEmpty()) {
            list.add("editorAccounts",
                    Texts.ofMessageCoded("user.LibrarianData"), ListValueEditor
                            .<ObjectValueEditor, EditorAccountEditationRequest>getEmptyEditor()
                            .withSubEditor(ObjectValueEditor.getEmptyEditor()
                                    .withOptions(ObjectValueEditorOptions.getEmptyOptions()
                                            .withFields(editorAccountProperties)))
                            .withSubEditorPrototype(EditorAccountEditationRequest.ofEmpty()));
        }

        return list;
    }

    /**
     * Translates each editable key into zero, one or two fields in the order the setting returns
     * the keys. Unrecognised keys fall through the switch and add nothing. A key that appears
     * twice is handled twice, because nothing here filters duplicates. An empty editable list
     * yields an empty result.
     */
    public List<FormField<?, ?>> assemblePersonSpecificFields(User user, Department department, UserAuthentication currentAuth) {
        FormFieldList list = new FormFieldList("user.edit");
        // Fetched once per call, so every case below checks the same required set.
        Set<String> requiredProps = userRequiredPropsSetting.getRequiredProps(user, currentAuth, department);

        List<String> editationProps = userEditationPropsSetting.getFields(user, currentAuth, department);

        editationProps.forEach(prop -> {
            switch (prop) {
                // Each case looks up its own key in the required set. For example, when "JMENO" is
                // both editable and required, this adds a required "firstName" text field capped
                // at 121 characters.
                case "JMENO":
                    list.add("firstName", TextValueEditor
                            .getEmptyEditor()
                            .withMaxLength(121)
                            .withRequired(requiredProps.contains("JMENO")));
                    break;
                case "PRIJMENI":
                    list.add("lastName", TextValueEditor
                            .getEmptyEditor()
                            .withMaxLength(121)
                            .withRequired(requiredProps.contains("PRIJMENI")));
                    break;
                // One key yields two autocomplete fields, each fed from its own remote endpoint.
                // Both share the "TITUL" required flag, so they are either both required or both
                // optional.
                case "TITUL":
                    list.add("prefixDegree", AutocompleteValueEditor
                            .getEmptyEditor()
                            .withRemoteDataSourceUrl("/api/autocomplete/prefix-university-degrees")
                            .withRequired(requiredProps.contains("TITUL")));
                    list.add("suffixDegree", AutocompleteValueEditor
                            .getEmptyEditor()
                            .withRemoteDataSourceUrl("/api/autocomplete/suffix-university-degrees")
                            .withRequired(requiredProps.contains("TITUL")));
                    break;
                // No maximum length is set for this field, and the same holds for the other cases
                // below that omit withMaxLength.
                case "ZAMESTNANI":
                    list.add("jobName", TextValueEditor
                            .getEmptyEditor()
                            .withRequired(requiredProps.contains("ZAMESTNANI")));
                    break;
                case "ADR_ZAM":
                    list.add("jobAddress", TextValueEditor
                            .getEmptyEditor()
                            .withRequired(requiredProps.contains("ADR_ZAM")));
                    break;
                case "VZDELANI":
                    list.add("educationLevel", TextValueEditor
                            .getEmptyEditor()
                            .withRequired(requiredProps.contains("VZDELANI")));
                    break;
                case "TRIDA":
                    list.add("schoolClass", TextValueEditor
                            .getEmptyEditor()
                            .withRequired(requiredProps.contains("TRIDA")));
                    break;
                // The date editor additionally applies past-date validation alongside the optional
                // required flag.
                case "DAT_NAR":
                    list.add("birthDate", DateValueEditor
                            .getEmptyEditor()
                            .withPastValidation()
                            .withRequired(requiredProps.contains("DAT_NAR")));
                    break;
                case "CISOP":
                    list.add("identityCardNumber", TextValueEditor
                            .getEmptyEditor()
                            .withRequired(requiredProps.contains("CISOP")));
                    break;
                // This and the next four identifier keys share a 20-character limit; changing one
                // limit leaves the others as they are.
                case "BAKALARI":
                    list.add("bakalariId", TextValueEditor
                            .getEmptyEditor()
                            .withMaxLength(20)
                            .withRequired(requiredProps.contains("BAKALARI")));
                    break;
                case "EDOOKIT_ID":
                    list.add("edookitId", TextValueEditor
                            .getEmptyEditor()
                            .withMaxLength(20)
                            .withRequired(requiredProps.contains("EDOOKIT_ID")));
                    break;
                case "EDUPAGE_ID":
                    list.add("edupageId", TextValueEditor
                            .getEmptyEditor()
                            .withMaxLength(20)
                            .withRequired(requiredProps.contains("EDUPAGE_ID")));
                    break;
                case "SOL_ID":
                    list.add("solId", TextValueEditor
                            .getEmptyEditor()
                            .withMaxLength(20)
                            .withRequired(requiredProps.contains("SOL_ID")));
                    break;
                case "UNOB_ID":
                    list.add("unobId", TextValueEditor
                            .getEmptyEditor()
                            .withMaxLength(20)
                            .withRequired(requiredProps.contains("UNOB_ID")));
                    break;
                // "OSOBA_GUID" maps to the field name "guId", and no length limit is set on it.
                case "OSOBA_GUID":
                    list.add("guId", TextValueEditor
                            .getEmptyEditor()
                            .withRequired(requiredProps.contains("OSOBA_GUID")));
                    break;
                // "NET_ID" allows up to 30 characters, longer than the 20 set for the identifier
                // fields above.
                case "NET_ID":
                    list.add("netId", TextValueEditor
                            .getEmptyEditor()
                            .withMaxLength(30)
                            .withRequired(requiredProps.contains("NET_ID")));
                    break;
                // The last recognised key. Any key after this point in the settings list produces
                // no field.
                case "OPENID":
                    list.add("openidId", TextValueEditor
                            .getEmptyEditor()
                            .withRequired(requiredProps.contains("OPENID")));
                    break;
            }
        });

        return list;
    }
}
