/*
 * Exposes a user's detail-page flags and links as read-only properties, each computed on demand by
 * delegating to UserDetailViewManager with the viewed user, current department, current
 * authentication and server URL captured at construction. Nothing is cached, so every
 * serialization of the object calls the manager again.
 */
package cz.sollania.portaro.view.web.rest.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.form.IllegalFormSettingsException;
import cz.sollania.portaro.view.domain.UserDetailViewManager;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class UserDetailViewDto {

    @NonNull
    private final UserDetailViewManager userDetailViewManager;

    @NonNull
    private final User user;

    @NonNull
    private final Department currentDepartment;

    @NonNull
    private final UserAuthentication currentAuth;

    @NonNull
    private final String serverUrl;

    public boolean isRenewAllShowing() {
        return userDetailViewManager.showRenewAll(currentDepartment);
    }

    public boolean isMoneyShowing() {
        return userDetailViewManager.showMoney(currentDepartment);
    }

    public boolean isLoansShowing() {
        return userDetailViewManager.showLoans(currentDepartment);
    }

    public boolean isMvsShowing() {
        return userDetailViewManager.showMvs(currentDepartment);
    }

    public boolean isUserEditationShowing() {
        // An IllegalFormSettingsException from the manager makes the edit control show instead of
        // failing the whole view.
        try {
            return userDetailViewManager.showUserEditation(user, currentAuth, currentDepartment);
        } catch (IllegalFormSettingsException ex) {
            return true;
        }
    }

    public List<String> getEnabledPaymentProviderNames() {
        return userDetailViewManager.getEnabledPaymentProviderNames(user, currentAuth, currentDepartment);
    }

    @JsonProperty
    public boolean canReturnAny() {
        return userDetailViewManager.canReturnAny(user, currentAuth, currentDepartment);
    }

    @JsonProperty
    public boolean canCancelAny() {
        return userDetailViewManager.canCancelAny(user, currentAuth, currentDepartment);
    }

    /**
     * Export links depend only on the user and serverUrl, not on the department or authentication.
     */
    public List<Link> getExportLinks() {
        return userDetailViewManager.getExportLinks(user, serverUrl);
    }

    public boolean isShowUserReceiptOfPaymentPrintButton() {
        return userDetailViewManager.showUserReceiptOfPaymentPrintButton(currentDepartment);
    }

    public boolean isShowUserRegistrationAgreementPrintButton() {
        return userDetailViewManager.showUserRegistrationAgreementPrintButton(currentDepartment);
    }

    @JsonProperty
    public boolean showLibrarianMessage(){
        return userDetailViewManager.showLibrarianMessage(currentDepartment);
    }
}
