/*
 * Assembles the data behind a user detail view for one viewed user, one current authentication and
 * one department. A call to createView reads department-scoped settings from the injected
 * providers and asks the security manager which actions the current authentication may perform. It
 * then filters the configured payment providers by permission, builds export links and
 * attention-requiring actions, and packs everything positionally into a UserDetailViewResponse.
 * The factory holds only final injected collaborators and keeps no state between calls, so every
 * view is computed afresh.
 */
package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.bankid.BankIDAuthSecurityActions;
import cz.sollania.portaro.auth.internal.InternalAuthSecurityActions;
import cz.sollania.portaro.auth.mojeid.MojeIDAuthSecurityActions;
import cz.sollania.portaro.commons.contextual.ContextualBiFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.ExportDescriptorLoader;
import cz.sollania.portaro.export.ExportUrls;
import cz.sollania.portaro.intent.LabeledMappedAction;
import cz.sollania.portaro.layout.json.GenericLayoutSettingHolder;
import cz.sollania.portaro.loan.LoanSecurityActions;
import cz.sollania.portaro.loan.LoanSetting;
import cz.sollania.portaro.loan.ill.IllLoanSecurityActions;
import cz.sollania.portaro.payment.PaymentProviderOwnerPair;
import cz.sollania.portaro.payment.PaymentSecurityActions;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.form.IllegalFormSettingsException;
import cz.sollania.portaro.user.edit.form.UserEditationFormFactory;
import cz.sollania.portaro.user.role.reader.ReaderRole;
import cz.sollania.portaro.user.sec.SecurityActions;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"moneyEnabledProvider", "loanSettingProvider", "renewalEnabledProvider", "userEditationFormFactory", "enabledPaymentProviderNamesProvider", "securityManager", "exportDescriptorLoader", "showUserPreferencesButtonProvider", "showUserRegistrationAgreementPrintButtonProvider", "showUserReceiptOfPaymentPrintButtonProvider", "showUserLoanConfirmationPrintButtonProvider", "showLibrarianMessageProvider", "showUserDiscountRequest", "layoutProvider", "userAttentionRequiringActionsProvider", "sutorSutinEnabledProvider", "creditPaymentEnabledProvider"})})
public class UserDetailViewFactory {
    // Read once per call and passed on as moneyShowing.
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> moneyEnabledProvider;
    // Only the enabled state of the loan setting is used, and it gates both loansShowing and the
    // renew-all flag.
    @NonNull
    private final ContextualProvider<Department, LoanSetting> loanSettingProvider;
    // Counts only when loans are enabled; with loans off it is not consulted at all, because of
    // the short-circuit in the renew-all expression.
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> renewalEnabledProvider;
    // Used only to probe whether the edit form for this user would have any fields; the built form
    // is discarded.
    @NonNull
    private final UserEditationFormFactory userEditationFormFactory;
    // Gives the payment provider names configured for the department, before any permission
    // filtering.
    @NonNull
    private final ContextualProvider<Department, List<String>> enabledPaymentProviderNamesProvider;
    // Fully qualified so it does not collide with java.lang.SecurityManager, which every Java
    // source sees without an import.
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull
    private final ExportDescriptorLoader exportDescriptorLoader;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> showUserPreferencesButtonProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> showUserRegistrationAgreementPrintButtonProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> showUserReceiptOfPaymentPrintButtonProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> showUserLoanConfirmationPrintButtonProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> showLibrarianMessageProvider;
    // Not used on its own: it is combined with the viewed user's registration state.
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> showUserDiscountRequest;
    // Only the layout inside the holder is passed on to the response.
    @NonNull
    private final ContextualProvider<Department, @NonNull GenericLayoutSettingHolder> layoutProvider;
    // Unlike the other providers, it also receives the viewed user and the current authentication,
    // with the department as context.
    @NonNull
    private final ContextualBiFunction<User, UserAuthentication, Department, @NonNull List<LabeledMappedAction<?>>> userAttentionRequiringActionsProvider;
    // Its value is passed through unchanged and ends up in the response component
    // isSutorSutinLayout.
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> sutorSutinEnabledProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> creditPaymentEnabledProvider;

    // serverUrl is not null-checked here and is only handed to the export link builder. Permission
    // checks come in two shapes: some pass the viewed user as the subject, others check only the
    // authentication within the department.
    public UserDetailViewResponse createView(@NonNull User user, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, String serverUrl) {
        // These department settings decide whether a feature is shown at all and are copied
        // straight into the response, independent of the permission flags below.
        final boolean showLibrarianMessage = showLibrarianMessageProvider.getOn(ctx);
        final boolean showUserLoanConfirmationPrintButton = showUserLoanConfirmationPrintButtonProvider.getOn(ctx);
        final boolean showUserRegistrationAgreementPrintButton = showUserRegistrationAgreementPrintButtonProvider.getOn(ctx);
        final boolean showUserReceiptOfPaymentPrintButton = showUserReceiptOfPaymentPrintButtonProvider.getOn(ctx);

        // Each check with a user argument asks whether the current authentication may perform the
        // action on this viewed user in this department.
        final boolean canUserCredentialsDelete = securityManager.can(InternalAuthSecurityActions.USER_CREDENTIALS_DELETE, currentAuth, ctx, user);
        final boolean canUserMojeIDLinkDelete = securityManager.can(MojeIDAuthSecurityActions.USER_MOJEID_LINK_DELETE, currentAuth, ctx, user);
        final boolean canUserBankIDLinkDelete = securityManager.can(BankIDAuthSecurityActions.USER_BANKID_LINK_DELETE, currentAuth, ctx, user);
        final boolean canUserPasswordChange = securityManager.can(InternalAuthSecurityActions.USER_PASSWORD_CHANGE, currentAuth, ctx, user);
        // These are checked without a subject, so they do not depend on which user is being
        // viewed.
        final boolean canShowLibrarianMessage = securityManager.can(SecurityActions.SHOW_LIBRARIAN_MESSAGE, currentAuth, ctx);
        final boolean canSendSmsToUser = securityManager.can(SecurityActions.SEND_SMS_TO_USER, currentAuth, ctx);
        final boolean canSendEmailToUser = securityManager.can(SecurityActions.SEND_EMAIL_TO_USER, currentAuth, ctx);
        final boolean canUserRegistrationPeriodExtend = securityManager.can(SecurityActions.USER_REGISTRATION_PERIOD_EXTEND, currentAuth, ctx, user);
        final boolean canUserRegistrationAgreementPrint = securityManager.can(SecurityActions.USER_REGISTRATION_AGREEMENT_PRINT, currentAuth, ctx, user);
        final boolean canUserPreferencesEdit = securityManager.can(SecurityActions.USER_PREFERENCES_EDIT, currentAuth, ctx, user);
        final boolean canUserDelete = securityManager.can(SecurityActions.USER_DELETE, currentAuth, ctx, user);
        final boolean canUserEdit = securityManager.can(SecurityActions.USER_EDIT, currentAuth, ctx, user);
        final boolean canAuthSwitchActiveUser = securityManager.can(SecurityActions.AUTH_SWITCH_ACTIVE_USER, currentAuth, ctx, user);
        final boolean canUsersShow = securityManager.can(SecurityActions.USERS_SHOW, currentAuth, ctx);
        final boolean canUserSdiRequestsShow = securityManager.can(SecurityActions.USER_SDI_REQUESTS_SHOW, currentAuth, ctx, user);
        final boolean canDebtDelete = securityManager.can(PaymentSecurityActions.DEBT_DELETE, currentAuth, ctx, user);
        final boolean canPaymentsReceiptPrint = securityManager.can(PaymentSecurityActions.PAYMENTS_RECEIPT_PRINT, currentAuth, ctx, user);
        final boolean canPaymentDelete = securityManager.can(PaymentSecurityActions.PAYMENT_DELETE, currentAuth, ctx, user);
        final boolean canSeekingRequestCreate = securityManager.can(IllLoanSecurityActions.SEEKING_REQUEST_CREATE_OF_REQUESTER, currentAuth, ctx, user);
        final boolean canMigrateFromUserToAny = securityManager.can(LoanSecurityActions.LOAN_MIGRATE_FROM_USER_TO_ANY, currentAuth, ctx, user);
        // The loan confirmation print flag is derived from the permission to show this user's
        // loans.
        final boolean canLoanConfirmationPrint = securityManager.can(LoanSecurityActions.LOANS_SHOW_USER_LOANS, currentAuth, ctx, user);
        // The subject here is null instead of the viewed user, so the flag does not describe the
        // viewed user's loans in particular.
        final boolean canLoanCancelAny = securityManager.can(LoanSecurityActions.LOAN_CANCEL, currentAuth, ctx, null);
        // Checked without a subject, like the other department-wide rights.
        final boolean canLoanReturnAny = securityManager.can(LoanSecurityActions.LOAN_RETURN_ANY, currentAuth, ctx);
        final boolean canLoanRenew = securityManager.can(LoanSecurityActions.LOAN_RENEW, currentAuth, ctx, user);
        final boolean canLoanLend = securityManager.can(LoanSecurityActions.LOAN_LEND_INTERNAL, currentAuth, ctx, user);

        // Needs both the department setting and a user without a valid registration. With the
        // setting on and a valid registration the result is false; with the setting on and no
        // valid registration it is true.
        final boolean showUserDiscountRequestButton = this.showUserDiscountRequest.getOn(ctx) && !ReaderRole.hasValidRegistration(user);
        final boolean showLoans = loanSettingProvider.getOn(ctx).isEnabled();
        final boolean showMoney = moneyEnabledProvider.getOn(ctx);
        // Renew-all needs loans enabled. With loans disabled and renewal enabled the result is
        // false, and the renewal provider is not queried.
        final boolean showRenewAll = showLoans && renewalEnabledProvider.getOn(ctx);
        final boolean creditPaymentEnabled = creditPaymentEnabledProvider.getOn(ctx);

        // Export descriptors are looked up with the tags user and download, and each becomes a
        // link built from the server URL and the viewed user's id.
        final List<Link> exportLinks = ExportUrls.getExportLinks(
                exportDescriptorLoader.getAllByTags(List.of("user", "download")),
                serverUrl,
                user.getId()
        );

        // Keeps only the configured providers for which the current authentication may create a
        // payment for this user, checked per provider with a provider-name and user pair. Order is
        // kept, so configured a, b, c with permission only for b and c yields b, c. The list
        // returned by toList cannot be modified.
        final List<String> enabledPaymentProviderNames = enabledPaymentProviderNamesProvider
                .getOn(ctx)
                .stream()
                .filter(
                        providerName -> securityManager.can(
                                PaymentSecurityActions.PAYMENT_CREATE_ANY_OF_USER_BY_PROVIDER,
                                currentAuth,
                                ctx,
                                new PaymentProviderOwnerPair(providerName, user)
                        )
                )
                .toList();

        // When the preferences setting is off, the short-circuit skips building the form and the
        // result is false. Otherwise the result is true only when the built form has at least one
        // field.
        boolean showUserEditation;
        try {
            showUserEditation = this.showUserPreferencesButtonProvider.getOn(ctx)
                    && !this.userEditationFormFactory.createForm(user, currentAuth, ctx).getFields().isEmpty();
        } catch (IllegalFormSettingsException ex) {
            // When the form factory rejects its settings with IllegalFormSettingsException, the
            // edit entry stays visible and the view is still built; any other exception from
            // createForm propagates.
            showUserEditation = true;
        }

        // Computed from the user and the authentication as well as the department, and passed
        // through as is.
        final List<LabeledMappedAction<?>> userAttentionRequiringActions = userAttentionRequiringActionsProvider.getOn(user, currentAuth, ctx);

        // Arguments are positional and mostly boolean, so their order must match the record
        // components exactly; a swap still compiles and silently exchanges two flags. The layout
        // and the final flag are read from their providers here.
        return new UserDetailViewResponse(
                layoutProvider.getOn(ctx).layout(),
                showRenewAll, showMoney, showLoans,
                showUserEditation,
                enabledPaymentProviderNames,
                creditPaymentEnabled,
                canLoanLend, canLoanRenew, canLoanReturnAny, canLoanCancelAny, canLoanConfirmationPrint,
                canMigrateFromUserToAny, canSeekingRequestCreate,
                canPaymentDelete, canPaymentsReceiptPrint,
                canDebtDelete, canUserSdiRequestsShow,
                canUsersShow, canAuthSwitchActiveUser, canUserEdit, canUserDelete, canUserPreferencesEdit, canUserRegistrationAgreementPrint,
                canUserRegistrationPeriodExtend, canSendEmailToUser, canSendSmsToUser, canShowLibrarianMessage,
                canUserPasswordChange, canUserCredentialsDelete, canUserMojeIDLinkDelete, canUserBankIDLinkDelete,
                showUserDiscountRequestButton, showUserReceiptOfPaymentPrintButton, showUserRegistrationAgreementPrintButton,
                showUserLoanConfirmationPrintButton, showLibrarianMessage,
                userAttentionRequiringActions,
                exportLinks,
                sutorSutinEnabledProvider.getOn(ctx)
        );
    }
}
