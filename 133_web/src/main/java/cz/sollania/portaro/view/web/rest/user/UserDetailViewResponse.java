/*
 * Carries the complete state of a user detail view as immutable components. These are the layout,
 * visibility flags from department settings, permission flags for the current authentication, the
 * payment provider names that passed permission filtering, attention-requiring actions and export
 * links. UserDetailViewFactory fills it in a single positional constructor call.
 */
package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.intent.LabeledMappedAction;
import cz.sollania.portaro.layout.ViewLayout;

import java.util.List;

import lombok.NonNull;

/**
 * Component order is the contract with that call. Since most components are boolean, moving or
 * inserting one here without changing the call site shifts values into the wrong flags without a
 * compile error.
 */
public record UserDetailViewResponse(
        @NonNull ViewLayout viewLayout, boolean renewAllShowing, boolean moneyShowing,
        boolean loansShowing, boolean userEditationShowing,
        @NonNull List<String> enabledPaymentProviderNames,
        boolean creditPaymentEnabled, boolean canLoanLend, boolean canLoanRenew, boolean canLoanReturnAny,
        boolean canLoanCancelAny, boolean canLoanConfirmationPrint, boolean canMigrateFromUserToAny,
        boolean canSeekingRequestCreate, boolean canPaymentDelete, boolean canPaymentsReceiptPrint,
        boolean canDebtDelete, boolean canUserSdiRequestsShow, boolean canUsersShow, boolean canAuthSwitchActiveUser,
        boolean canUserEdit, boolean canUserDelete, boolean canUserPreferencesEdit, boolean canUserRegistrationAgreementPrint,
        boolean canUserRegistrationPeriodExtend, boolean canSendEmailToUser, boolean canSendSmsToUser, boolean canShowLibrarianMessage,
        boolean canUserPasswordChange, boolean canUserCredentialsDelete, boolean canUserMojeIDLinkDelete, boolean canUserBankIDLinkDelete,
        boolean showUserDiscountRequestButton, boolean showUserReceiptOfPaymentPrintButton, boolean showUserRegistrationAgreementPrintButton,
        boolean showUserLoanConfirmationPrintButton, boolean showLibrarianMessage,
        @NonNull List<LabeledMappedAction<?>> userAttentionRequiringActions,
        @NonNull List<Link> exportLinks,
        boolean isSutorSutinLayout
) {
}
