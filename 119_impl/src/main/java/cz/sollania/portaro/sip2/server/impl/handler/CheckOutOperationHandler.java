/*
 * Handles a SIP2 checkout request: it resolves the item to a physical exemplar and the patron,
 * builds a lending command, passes it through the SIP2 interceptor and the lending service, and
 * fills the response from the resulting loan. The response is first loaded with failure defaults,
 * so only a completed loan turns ok and desensitize on. A document lent in the past is reported as
 * an ignorable error instead of an exception, and the terminal's error-ignoring flag on a repeated
 * request feeds into the command. Other lending refusals leave lend as Sip2HandleException.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.appserver.AppserverErrorResponseException;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.business.command.CommandInterceptor;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.lending.LendingService;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.loan.lending.exceptions.DocumentWasLoanedInPastResponseException;
import cz.sollania.portaro.loan.lending.exceptions.ExemplarAlreadyLentBySameUserException;
import cz.sollania.portaro.loan.lending.exceptions.ReaderHasBlockedTransactionsException;
import cz.sollania.portaro.loan.lending.exceptions.UserHasOverdueNoticesException;
import cz.sollania.portaro.loan.lending.result.InternalLendingResult;
import cz.sollania.portaro.sip2.server.adapter.Sip2CheckoutServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2CheckoutServerResponse;
import cz.sollania.portaro.sip2.server.impl.DepartmentedSip2Handler;
import cz.sollania.portaro.sip2.server.impl.ExemplarBasedSip2Item;
import cz.sollania.portaro.sip2.server.impl.Sip2DocumentPrinter;
import cz.sollania.portaro.user.BasicUser;

import java.time.format.DateTimeFormatter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

@RequiredArgsConstructor
@Slf4j
public class CheckOutOperationHandler implements DepartmentedSip2Handler<Sip2CheckoutServerRequest, Sip2CheckoutServerResponse> {

    @NonNull
    private final ContextualProvider<Department, @NonNull String> institutionIdProvider;
    @NonNull
    private final Sip2UserLoader sip2UserLoader;
    @NonNull
    private final Sip2ItemLoader sip2ItemLoader;
    @NonNull
    private final CommandInterceptor<InternalLendingCommand> sip2LendingInterceptor;
    @NonNull
    private final LendingService lendingService;
    @NonNull
    private final DateTimeFormatter dueDateFormatter;
    @NonNull
    private final Sip2DocumentPrinter sip2DocumentPrinter;
    @NonNull
    private final ContextualLocaleLocalizer<Department> localizer;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> lentInPastConfirmationEnabledProvider;

    @Override
    public void handle(@NonNull Sip2CheckoutServerRequest request, @NonNull Sip2CheckoutServerResponse response, @NonNull Department ctx, @NonNull Department terminalDepartment, @NonNull UserAuthentication currentAuth) {
        // Failure defaults are set before any lookup that can throw, so a response left behind by
        // an exception reads ok, desensitize and renewal false with no magnetic-media value.
        response.setOk(false);
        response.setInstitutionId(institutionIdProvider.getOn(ctx));
        response.setPatronIdentifier(request.getPatronIdentifier());
        response.setItemIdentifier(request.getItemIdentifier());
        response.setDesensitize(false);
        response.setRenewalOk(false);
        response.setMagneticMedia(null);
        // Only exemplar-based items can be lent; the cast is given a message supplier for a loaded
        // item of another type. The title identifier is set before the patron is looked up.
        var item = (ExemplarBasedSip2Item) ObjectUtil.cast(sip2ItemLoader.getItem(request.getItemIdentifier()), cz.sollania.portaro.sip2.server.impl.ExemplarBasedSip2Item.class, () -> "Given SIP2 item does not have an physical exemplar");

        response.setTitleIdentifier(sip2DocumentPrinter.getTitleIdentifier(item));

        var lender = sip2UserLoader.getUser(request.getPatronIdentifier(), ctx);
        try {
            var result = lend(item.exemplar(), lender, request.isErrorIgnoring(), ctx, terminalDepartment, currentAuth);
            response.setDueDate(result.loan().existingDueDate());
            // The same due date from the loan goes into both the due-date field and the print
            // line, which is the document and exemplar line followed by " do:" and the date
            // formatted by dueDateFormatter.
            response.setPrintLine(
                    "%s do:%s".formatted(
                            sip2DocumentPrinter.getDocumentAndExemplarPrintLine(item.document(), request.getItemIdentifier()),
                            dueDateFormatter.format(result.loan().existingDueDate())
                    )
            );
            response.setOk(true);
            response.setDesensitize(true);
            response.setScreenMessage(localizer.localize(Texts.ofMessageCoded("sip2.lending.SuccessfullyLent"), ctx));
        } catch (DocumentWasLoanedInPastResponseException e) {
            // Nothing is rethrown here: ok stays false and the ignorable error carries the last
            // lend date, so the terminal can resend with error ignoring set, which makes the
            // computed flag in createLendingCommand true.
            response.setIgnorableError(localizer.localize(Texts.ofArgumentedMessageCoded("loan.OpravduVypujcitDokumentVypujcenVMinulostiNaposledyX", e.getLastLendDate()), ctx));
        } catch (ExemplarAlreadyLentBySameUserException e) {
            // The renewal flag is set before rethrowing, so the response holds it alongside the
            // failure.
            response.setRenewalOk(true);
            throw e;
        }
    }

    /**
     * Builds the command, lets the interceptor process it, lends the processed command and returns
     * it as an InternalLendingResult; the assertion fails for any other result type. Blocked
     * transactions and overdue notices become Sip2HandleException with their own message code and
     * the original message as the native alternative; any other AppserverErrorResponseException
     * keeps its text. The cause is kept every time.
     */
    private InternalLendingResult lend(@NonNull Exemplar exemplar, @Nullable BasicUser lender, boolean errorIgnorance, @NonNull Department ctx, @NonNull Department terminalDepartment, @NonNull UserAuthentication currentAuth) throws Sip2HandleException {
        try {
            var newCommand = createLendingCommand(exemplar, lender, errorIgnorance, ctx, terminalDepartment, currentAuth);
            var processedCommand = sip2LendingInterceptor.process(newCommand);
            var lend = lendingService.lend(processedCommand);
            Assert.isInstanceOf(InternalLendingResult.class, lend, "Lending result must be of DirectLendingResult");
            return (InternalLendingResult) lend;
        } catch (ReaderHasBlockedTransactionsException e) {
            throw new Sip2HandleException(Texts.ofMessageCodedOrNative("SIP2.User2", e.getMessage()), e);
        } catch (UserHasOverdueNoticesException e) {
            throw new Sip2HandleException(Texts.ofMessageCodedOrNative("SIP2.User4", e.getMessage()), e);
        } catch (AppserverErrorResponseException e) {
            throw new Sip2HandleException(e.getText(), e);
        }
    }

    private @NonNull InternalLendingCommand createLendingCommand(@NonNull Exemplar exemplar, @Nullable BasicUser lender, boolean errorIgnorance, @NonNull Department ctx, @NonNull Department terminalDepartment, @NonNull UserAuthentication currentAuth) {
        // The lender is passed as both the second and third argument. The only argument computed
        // from input is errorIgnorance || !lentInPastConfirmationEnabledProvider.getOn(ctx): with
        // errorIgnorance false and the provider returning true it is false; if the request ignores
        // errors or the department has the confirmation off, it is true. All other flags are fixed
        // for every SIP2 checkout.
        return new InternalLendingCommand(
                exemplar,
                lender,
                lender,
                terminalDepartment,
                ctx,
                currentAuth,
                1,
                null,
                true,
                false,
                true,
                false,
                errorIgnorance || !this.lentInPastConfirmationEnabledProvider.getOn(ctx),
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                false,
                false,
                false,
                false,
                false,
                false,
                true,
                true,
                true
        );
    }

}
