/*
 * Answers an authentication-upgrade request by starting a side-channel verification for the active
 * user and returning a form that asks for the code. The resolver first asks the initiator to
 * create and send verification data. It then builds a VerificationCodeAcceptRequest from the
 * returned request key. The form, its fields and its submit target are all derived from that one
 * object.
 */
package cz.sollania.portaro.auth.sidechannel;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.multifactor.AuthenticationUpgradeDialogResolver;
import cz.sollania.portaro.auth.sidechannel.code.VerificationCodeAcceptRequest;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.conversation.SubmittingFormPackage;
import cz.sollania.portaro.form.form.FormByFormObjectFactory;
import cz.sollania.portaro.form.submit.FormSubmitTargetByFormObjectResolver;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * An implementation of {@link AuthenticationUpgradeDialogResolver} using
 * a side-channel verification.
 */
@RequiredArgsConstructor
public class SideChannelAuthRequestAuthenticationUpgradeDialogResolver
    implements AuthenticationUpgradeDialogResolver {

    @NonNull
    private final VerificationDataInitiator verificationDataInitiator;

    @NonNull
    private final FormByFormObjectFactory formByFormObjectFactory;

    @NonNull
    private final FormSubmitTargetByFormObjectResolver formSubmitTargetByFormObjectResolver;

    @Override
    public ActionResponse resolve(final UserAuthentication currentAuth, final Department currentDepartment) {
        // Initiation must run before the form is built, because the form object needs the request
        // key from its result; the reported channels are not used here.
        final var initiateResult = verificationDataInitiator.initiate(
            currentAuth.getActiveUser(), currentDepartment);

        return createFormPackage(initiateResult, currentDepartment);
    }

    private SubmittingFormPackage<VerificationCodeAcceptRequest> createFormPackage(
        final VerificationDataInitiateResult initiateResult, final Department currentDepartment) {

        // Only the request key is set and the second argument is null, so the form starts without
        // a code.
        final var formObject = new VerificationCodeAcceptRequest(
            initiateResult.getRequestKey(), null);

        Form formSetting = formByFormObjectFactory.createFormByFormObject(formObject, currentDepartment);
        // The form returned by addFieldsByFormObject replaces the one from createFormByFormObject,
        // so fields are added to the already created form.
        formSetting = formByFormObjectFactory.addFieldsByFormObject(formSetting, formObject, currentDepartment);
        final var formSubmitTarget = formSubmitTargetByFormObjectResolver.resolve(formObject);

        return new SubmittingFormPackage<>(formSetting, formObject, formSubmitTarget);
    }

}
