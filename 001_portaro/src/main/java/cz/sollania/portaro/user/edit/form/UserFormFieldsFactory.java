/*
 * Builds the form fields for editing one user. get reads the props that settings allow for this
 * user, the current authentication and the department. For editor accounts it adds the login props
 * that readers must fill in when editing themselves. getFields turns the props into request field
 * names, and getEditorForField picks a value editor for each one. A field is marked required only
 * when the required-props setting maps to the same field name, and a field that gets no editor is
 * left out of the returned FormFieldList.
 */
package cz.sollania.portaro.user.edit.form;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.geo.Country;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.FormField;
import cz.sollania.portaro.form.editor2.FormFieldList;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.acceptableroot.AcceptableRootValueEditor;
import cz.sollania.portaro.form.editor2.bool.BooleanValueEditor;
import cz.sollania.portaro.form.editor2.list.ListValueEditor;
import cz.sollania.portaro.form.editor2.object.ObjectValueEditor;
import cz.sollania.portaro.form.editor2.object.ObjectValueEditorField;
import cz.sollania.portaro.form.editor2.object.ObjectValueEditorOptions;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditorType;
import cz.sollania.portaro.form.validation.RemoteValidation;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.UserEditableFields;
import cz.sollania.portaro.user.UserEditationPropsSetting;
import cz.sollania.portaro.user.UserRequiredPropsSetting;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.role.editor.EditorAccount;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class UserFormFieldsFactory implements FormFieldsFactory {

    /**
     * Two department-scoped password editor sources: the mandatory one is used when the
     * newPassword field is required, the optional one otherwise.
     */
    @NonNull private final ContextualProvider<Department, ? extends ValueEditor<?, ?, ?>> mandatoryUserPasswordEditorDepartmentedProvider;
    @NonNull private final ContextualProvider<Department, ? extends ValueEditor<?, ?, ?>> optionalUserPasswordEditorDepartmentedProvider;
    @NonNull private final UserEditationPropsSetting userEditationPropsSetting;
    @NonNull private final UserRequiredPropsSetting userRequiredPropsSetting;
    @NonNull private final SecurityAccessor securityAccessor;
    @NonNull private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
    /**
     * Prop names that readers must fill in when editing themselves; get reads only its USERNAME,
     * PASSWORD and EMAIL entries, and only for editor accounts.
     */
    @NonNull private final List<String> readerUserSelfEditationRequiredProps;

    @Override
    public List<FormField<?, ?>> get(@NonNull User user, @NonNull Department department, @NonNull UserAuthentication currentAuth) {
        // "user.edit" is the name the field list is built under; fields are added in the order of
        // the mapped field names.
        FormFieldList list = new FormFieldList("user.edit");
        List<String> userProps = userEditationPropsSetting.getFields(user, currentAuth, department);
        if (user.hasRole(EditorAccount.class)) {
            // editors always get the login-related props that readers are required to fill in
            Set<String> editorRequiredProps = readerUserSelfEditationRequiredProps.stream().filter(s -> Set.of("USERNAME", "PASSWORD", "EMAIL").contains(s)).collect(Collectors.toSet());
            userProps.addAll(editorRequiredProps);
        }
        // distinct drops repeated props, such as one coming both from settings and from the editor
        // addition, before they are mapped to field names.
        List<String> fields = getFields(userProps.stream().distinct().collect(Collectors.toList()));

        // Required props go through the same prop-to-field mapping, so membership is tested on
        // field names. A HashSet gives constant-time lookup per field.
        Set<String> requiredFields = new HashSet<>(getFields(userRequiredPropsSetting.getRequiredProps(user, currentAuth, department)));
        fields.forEach(field -> {
            boolean required = requiredFields.contains(field);
            // The raw ValueEditor type lets editors of different generic types be added to the
            // same list.
            ValueEditor editorForField = getEditorForField(field, user, department, currentAuth, required);
            // Field names that getEditorForField does not handle come back as null and produce no
            // form field.
            if (editorForField != null) {
                list.add(field, editorForField);
            }
        });
        return list;
    }

    /**
     * Chooses an editor by exact field name. The required flag is used by username, newPassword,
     * emails, addresses and phoneNumbers only.
     */
    private ValueEditor<?, ?, ?> getEditorForField(@NonNull String field, @NonNull User user, @NonNull Department department, @NonNull UserAuthentication currentAuth, boolean required) {
        // The edited user's id is attached as a static "id" parameter to the username and email
        // remote validation calls, so each check is made for this user.
        Integer editedUserId = user.getId();
        if (field.equals("username")) {
            return TextValueEditor.getEmptyEditor().withRequired(required).withMaxLength(50)
                    .withRemoteValidation(RemoteValidation.getEmptyValidation("/api/users/validation/username").addStaticParam("id", editedUserId));
        } else if (field.equals("newPassword")) {
            // Casts to raw ValueEditor make the two wildcard-typed provider results fit the common
            // return type.
            return required ?
                    (ValueEditor) mandatoryUserPasswordEditorDepartmentedProvider.getOn(department) :
                    (ValueEditor) optionalUserPasswordEditorDepartmentedProvider.getOn(department);

        } else if (field.equals("readableDepartments")) {
            // The department tree is rooted at the department that securityAccessor shows for the
            // current auth. Only the subtrees the current auth may edit are enabled, and this
            // field is always required, whatever the flag says.
            return AcceptableRootValueEditor.getEmptyEditor(securityAccessor.getShowedEditingRootHierarchicalDepartment(currentAuth, department))
                    .withEnabledItems(currentAuthEditableDepartmentsLoader.getSubtreesByAuth(currentAuth))
                    .withRequired(true);
        } else if (field.equals("editableDepartments")) {
            // Built like readableDepartments, but never required, whatever the flag says.
            return AcceptableRootValueEditor.getEmptyEditor(securityAccessor.getShowedEditingRootHierarchicalDepartment(currentAuth, department))
                    .withEnabledItems(currentAuthEditableDepartmentsLoader.getSubtreesByAuth(currentAuth))
                    .withRequired(false);
        } else if (field.equals("emails")) {
            // A list of email entries. Each entry is an object with one unlabeled "value" text
            // field of EMAIL type, which is required and checked remotely. New entries are copied
            // from a prototype with an empty value and INTERNAL source.
            return ListValueEditor.<ObjectValueEditor, UserEmailEditationRequest>getEmptyEditor().withRequired(required).withSubEditor(
                    ObjectValueEditor.getEmptyEditor().withOptions(ObjectValueEditorOptions.getEmptyOptions().withFields(List.of(
                                    new ObjectValueEditorField(Texts.ofEmpty(), "value",
                                            TextValueEditor.getEmptyEditor().withRequired(true).withTextEditorType(TextValueEditorType.EMAIL)
                                                    .withRemoteValidation(RemoteValidation.getEmptyValidation("/api/users/validation/email").addStaticParam("id", editedUserId)))
                            ))
                    ))
                    .withSubEditorPrototype(new UserEmailEditationRequest("", SourceOfData.INTERNAL));
        } else if (field.equals("addresses")) {
            // The list itself may be optional, but inside each entry the street, city, postal code
            // and country are always required.
            return createUserAddressesEditor(required);
        } else if (field.equals("phoneNumbers")) {
            return createUserPhoneNumbersEditor(required);
        }
        // Any field name not matched above ends here and is skipped by get.
        return null;
    }

    /**
     * Street and city allow up to 255 characters and the postal code 20. The country choices are
     * the country codebook sorted by text for the Czech locale. New entries start from a prototype
     * with two true flags, INTERNAL source and Country.CZE.
     */
    private ListValueEditor<ObjectValueEditor, UserAddressEditationRequest> createUserAddressesEditor(boolean required) {
        ObjectValueEditor addressEditor = ObjectValueEditor.getEmptyEditor().withOptions(ObjectValueEditorOptions.getEmptyOptions().withFields(List.of(
                new ObjectValueEditorField(Texts.ofMessageCoded("address.edit.street"), "street", TextValueEditor.getEmptyEditor().withMaxLength(255).withRequired(true)),
                new ObjectValueEditorField(Texts.ofMessageCoded("address.edit.city"), "city", TextValueEditor.getEmptyEditor().withMaxLength(255).withRequired(true)),
                new ObjectValueEditorField(Texts.ofMessageCoded("address.edit.postalCode"), "postalCode", TextValueEditor.getEmptyEditor().withMaxLength(20).withRequired(true)),
                new ObjectValueEditorField(Texts.ofMessageCoded("address.edit.country"), "country", SingleAcceptableValueEditor.getEmptyEditor(Country.CODEBOOK.sorted(Country.getTextComparator(CoreConstants.Locales.CS))).withRequired(true)),
                new ObjectValueEditorField(Texts.ofMessageCoded("address.edit.permanent"), "permanent", BooleanValueEditor.getEmptyEditor()),
                new ObjectValueEditorField(Texts.ofMessageCoded("address.edit.mailing"), "mailing", BooleanValueEditor.getEmptyEditor())
        )));
        return ListValueEditor.<ObjectValueEditor, UserAddressEditationRequest>getEmptyEditor().withRequired(required).withSubEditor(addressEditor)
                .withSubEditorPrototype(new UserAddressEditationRequest(true, true, SourceOfData.INTERNAL, null, null, Country.CZE, null));
    }

    /**
     * Each phone entry has a required value of up to 80 characters and an optional smsCapable
     * checkbox. New entries start with an empty value, a true flag and INTERNAL source.
     */
    private ListValueEditor<ObjectValueEditor, PhoneNumberEditationRequest> createUserPhoneNumbersEditor(boolean required) {
        ObjectValueEditor phoneNumberEditor = ObjectValueEditor.getEmptyEditor().withOptions(ObjectValueEditorOptions.getEmptyOptions().withFields(List.of(
                new ObjectValueEditorField(Texts.ofMessageCoded("phoneNumber.edit.value"), "value", TextValueEditor.getEmptyEditor().withMaxLength(80).withRequired(true)),
                new ObjectValueEditorField(Texts.ofMessageCoded("phoneNumber.edit.smsCapable"), "smsCapable", BooleanValueEditor.getEmptyEditor())
        )));
        return ListValueEditor.<ObjectValueEditor, PhoneNumberEditationRequest>getEmptyEditor().withRequired(required).withSubEditor(phoneNumberEditor)
                .withSubEditorPrototype(new PhoneNumberEditationRequest("", true, SourceOfData.INTERNAL));
    }

    /**
     * Maps each prop to zero or more request field names through
     * PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP, keeping the prop order. A prop mapped to [a, b]
     * yields a then b.
     */
    private List<String> getFields(Collection<String> props) {
        return props.stream()
                .flatMap(requiredProp -> {
                    List<String> fields = UserEditableFields.PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.get(requiredProp);
                    if (fields == null) {
                        // A prop missing from the map is logged as a warning and contributes no
                        // fields, so an unknown name does not stop the form from being built.
                        log.warn("Non defined user editation property (probably in ini) '{}'", requiredProp);
                        return Stream.empty();
                    }
                    return fields.stream();
                })
                .collect(Collectors.toList());
    }

}
