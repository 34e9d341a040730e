/*
 * Builds the reader-account part of the user edit form. The edition settings return a list of
 * field codes for the given user, login and department, and each recognised code becomes one
 * configured editor, in the order the codes arrive. Codes without a case are dropped silently.
 * Acceptable values, validation patterns and request parameters are pulled from the injected
 * providers at call time, so each call reflects the department passed in.
 */
package cz.sollania.portaro.user.edit.form;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.form.editor2.FormField;
import cz.sollania.portaro.form.editor2.FormFieldList;
import cz.sollania.portaro.form.editor2.bool.BooleanValueEditor;
import cz.sollania.portaro.form.editor2.cardnumber.GenerableTextValueEditor;
import cz.sollania.portaro.form.editor2.date.DateValueEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.form.validation.RemoteValidation;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserDepartmentsLoader;
import cz.sollania.portaro.user.UserEditationPropsSetting;
import cz.sollania.portaro.user.UserRequiredPropsSetting;
import cz.sollania.portaro.user.registration.UserRegistrationHelper;
import cz.sollania.portaro.user.role.reader.PrintType;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.val;

@RequiredArgsConstructor
public class ReaderAccountFormFieldsFactory implements FormFieldsFactory {

    @NonNull
    private final DepartmentAccessor departmentAccessor;
    /**
     * Gives the departments a user may edit; these are widened with all their subdepartments to
     * form the origin-department choices.
     */
    @NonNull
    private final UserDepartmentsLoader editableUserDepartmentsLoader;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    /**
     * Looked up per department, so the reader categories offered depend on the department passed
     * to get.
     */
    @NonNull
    private final ContextualProvider<Department, List<ReaderCategory>> readerCategoriesDepartmentedProvider;
    @NonNull
    private final AllValuesProvider<PrintType> allowedPrintTypeProvider;
    @NonNull
    private final UserEditationPropsSetting userEditationPropsSetting;
    @NonNull
    private final UserRequiredPropsSetting userRequiredPropsSetting;
    @NonNull
    private final UserRegistrationHelper userRegistrationHelper;
    /**
     * Supplies the department's bar-code validator, whose editor pattern is copied into the
     * bar-code field.
     */
    @NonNull
    private final ContextualProvider<Department, BarCodeValidator> userBarCodeValidatorProvider;

    /**
     * Returns a FormFieldList whose message codes are prefixed with user.edit; if the settings
     * return no codes the list is empty, and SoftwareFormFieldsFactory then omits the whole
     * reader-accounts group.
     */
    @Override
    public List<FormField<?, ?>> get(@NonNull User user, @NonNull Department department, @NonNull UserAuthentication currentAuth) {

        FormFieldList list = new FormFieldList("user.edit");
        // The edited user's id is sent as the static id parameter on each remote validation below
        // (bar code, card number, RFID).
        val editedUserId = user.getId();

        userEditationPropsSetting.getFields(user, currentAuth, department).forEach(field -> {
            switch (field) {
                // Origin-department choices come from the active user of authenticationHolder's
                // current authentication rather than from the currentAuth argument, expanded to
                // include all subdepartments; a value is required.
                case "PUJCOVNA" ->
                        list.add("originDepartment", SingleAcceptableValueEditor
                                .getEmptyEditor(departmentAccessor.getAllSubdepartmentsIncludingThese(editableUserDepartmentsLoader.getAllByUser(authenticationHolder.getCurrentAuth().getActiveUser()))).withRequired(true));
                case "ZABLOKOVAN" ->
                        list.add("blocked", BooleanValueEditor.getEmptyEditor());
                case "SMAZAN" ->
                        list.add("deleted", BooleanValueEditor.getEmptyEditor());
                // Bar code is checked twice: locally against the department validator's pattern
                // and remotely at the bar-code endpoint; requests also carry the department id as
                // originDepartmentId.
                case "BAR_COD" ->
                        list.add("barCode", GenerableTextValueEditor.getEmptyEditor()
                                .withPatternValidation(userBarCodeValidatorProvider.getOn(department).getEditorValidationPattern())
                                .addRequestParameter("originDepartmentId", department.getId())
                                .withRemoteValidation(RemoteValidation.getEmptyValidation("/api/users/validation/bar-code").addStaticParam("id", editedUserId)));
                // Card-number requests carry the ids of every department the current user can
                // edit, and input is capped at 30 characters before the remote card-number check.
                case "CIS_LEG" ->
                        list.add("cardNumber", GenerableTextValueEditor.getEmptyEditor()
                                .addRequestParameter("readableDepartmentsIds", currentAuth.getActiveUser().getEditableDepartments().stream().map(Department::getId).toList())
                                .withMaxLength(30)
                                .withRemoteValidation(RemoteValidation.getEmptyValidation("/api/users/validation/card-number").addStaticParam("id", editedUserId)));
                case "KATEGORIE_CTENARE" ->
                        list.add("readerCategory", SingleAcceptableValueEditor.getEmptyEditor(readerCategoriesDepartmentedProvider.getOn(department)).withRequired(true));
                // When the helper forbids editing the expiration date, the field is shown disabled
                // with a hint text; when editing is allowed the hint is null and the field is
                // enabled.
                case "KON_REG" -> {
                    boolean canEdit = userRegistrationHelper.canEditRegistrationExpirationDate(user);
                    list.add("registrationExpirationDate", Texts.ofObjectPropertyMessageCode("user.edit", "registrationExpirationDate"),
                            canEdit ? null : Texts.ofObjectPropertyMessageCode("user.edit", "registrationExpirationDate.hint"),
                            DateValueEditor.getEmptyEditor().withDisabled(!canEdit));
                }
                // Both print-type fields offer the same allowed values from one provider and must
                // be filled in.
                case "TYP_TISK_REZE" ->
                        list.add("reservationsPrintType", SingleAcceptableValueEditor.getEmptyEditor(allowedPrintTypeProvider).withRequired(true));
                case "TYP_TISK_UPOM" ->
                        list.add("overdueNoticesPrintType", SingleAcceptableValueEditor.getEmptyEditor(allowedPrintTypeProvider).withRequired(true));
                case "POZNAMKA" ->
                        list.add("note", TextValueEditor.getEmptyEditor().withMaxLength(1024));
                case "VZKAZ" ->
                        list.add("librarianMessage", TextValueEditor.getEmptyEditor().withMaxLength(1024));
                // RFID input is limited to 20 characters and checked remotely in the same way as
                // the bar code.
                case "RFID_UID" ->
                        list.add("rfid", TextValueEditor.getEmptyEditor().withMaxLength(20)
                                .withRemoteValidation(RemoteValidation.getEmptyValidation("/api/users/validation/rfid").addStaticParam("id", editedUserId)));
                // Codes with no case here add nothing, so an unknown code from the settings is
                // skipped rather than causing an error.
                default -> {
                }
            }
        });

        return list;
    }
}
