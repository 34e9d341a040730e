/*
 * Answers what the user detail page may show for a given department and viewer. Feature switches
 * come from department-scoped ContextualProvider settings read with getOn, and rights come from
 * SecurityManager checks. Export links are built from loaded export descriptors. Each method works
 * only on its own arguments and the final injected dependencies, so the methods can be called in
 * any order.
 */
package cz.sollania.portaro.view.domain;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.ExportDescriptorLoader;
import cz.sollania.portaro.loan.LoanSetting;
import cz.sollania.portaro.payment.PaymentProviderOwnerPair;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.form.UserEditationFormFactory;

import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import static cz.sollania.portaro.loan.LoanSecurityActions.LOAN_CANCEL;
import static cz.sollania.portaro.loan.LoanSecurityActions.LOAN_RETURN_ANY;
import static cz.sollania.portaro.payment.PaymentSecurityActions.PAYMENT_CREATE_ANY_OF_USER_BY_PROVIDER;

@Slf4j
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class UserDetailViewManager {

    @NonNull ContextualProvider<Department,Boolean> mvsPassiveEnabledProvider;
    @NonNull ContextualProvider<Department,Boolean> moneyEnabledProvider;
    @NonNull ContextualProvider<Department,LoanSetting> loanSettingProvider;
    @NonNull ContextualProvider<Department, Boolean> renewalProvider;
    @NonNull UserEditationFormFactory userEditationFormFactory;
    @NonNull ContextualProvider<Department,List<String>> enabledPaymentProviderNames;
    @NonNull SecurityManager securityManager;
    @NonNull ExportDescriptorLoader exportDescriptorLoader;
    @NonNull ContextualProvider<Department, Boolean> showUserPreferencesButton;
    @NonNull ContextualProvider<Department, Boolean> showUserRegistrationAgreementPrintButton;
    @NonNull ContextualProvider<Department, Boolean> showUserReceiptOfPaymentPrintButton;
    @NonNull ContextualProvider<Department, Boolean> showLibrarianMessage;

    /**
     * Renewal is offered only where loans are enabled as well, so a true renewal setting has no
     * effect when the LoanSetting is disabled.
     */
    public boolean showRenewAll(Department ctx) {
        return showLoans(ctx) && renewalProvider.getOn(ctx);
    }

    public boolean showMoney(@NonNull Department ctx){
        return moneyEnabledProvider.getOn(ctx);
    }

    public boolean showLoans(Department ctx){
        return loanSettingProvider.getOn(ctx).isEnabled();
    }

    /**
     * Requires both loans enabled in LoanSetting and the mvs passive setting for the department.
     */
    public boolean showMvs(Department ctx){
        return loanSettingProvider.getOn(ctx).isEnabled() && mvsPassiveEnabledProvider.getOn(ctx);
    }

    /**
     * Editing is shown only when the preferences button is enabled and the edit form built for
     * this user, viewer and department has at least one field; because && short-circuits, the form
     * is not built when the button is off.
     */
    public boolean showUserEditation(@NonNull User user, @NonNull UserAuthentication currentAuth, Department ctx){
        return showUserPreferencesButton.getOn(ctx)
            && !userEditationFormFactory.createForm(user, currentAuth, ctx).getFields().isEmpty();
    }

    public List<String> getEnabledPaymentProviderNames(
        @NonNull User user,
        @NonNull UserAuthentication currentAuth,
        @NonNull Department ctx
    ){
        // Keeps the configured provider names, in their configured order, for which the viewer may
        // create a payment for this user through that provider; for example, with two providers
        // configured and permission on only one, the result is a one-element list.
        return enabledPaymentProviderNames.getOn(ctx).stream()
            .filter(providerName -> securityManager.can(PAYMENT_CREATE_ANY_OF_USER_BY_PROVIDER, currentAuth, ctx, new PaymentProviderOwnerPair(providerName, user)))
            .toList();
    }

    public boolean canReturnAny(User user, @NonNull UserAuthentication currentAuth, Department ctx){
        return securityManager.can(LOAN_RETURN_ANY, currentAuth, ctx);
    }

    public boolean canCancelAny(User user, @NonNull UserAuthentication currentAuth, Department ctx){
        return securityManager.can(LOAN_CANCEL, currentAuth, ctx, null);
    }

    public List<Link> getExportLinks(BasicUser user, String serverUrl) {
        // Takes the export descriptors loaded by the tags user and download and turns them into
        // links under serverUrl for this user's id.
        return PortaroUrls.getExportLinks(
            exportDescriptorLoader.getAllByTags(List.of("user", "download")),
            serverUrl,
            user.getId()
        );
    }

    public boolean showUserReceiptOfPaymentPrintButton(@NonNull Department ctx) {
        return showUserReceiptOfPaymentPrintButton.getOn(ctx);
    }

    public boolean showUserRegistrationAgreementPrintButton(@NonNull Department ctx) {
        return showUserRegistrationAgreementPrintButton.getOn(ctx);
    }

    public boolean showLibrarianMessage(@NonNull Department ctx) {
        return showLibrarianMessage.getOn(ctx);
    }

}
