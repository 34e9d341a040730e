/*
 * Turns a transaction print request into a link instead of printing anything itself. After the
 * payment print permission is checked for the current department, it builds a URL to the
 * print-payments page with the requested date range and cashier department ids, and returns that
 * URL in a print-page response.
 */
package cz.sollania.portaro.view.web.rest.finance;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.PrintPageResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.payment.PaymentSecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/transaction-prints")
@ResponseBody
@RequiredArgsConstructor
public class TransationPrintApiController extends GenericApiController {

    /**
     * Supplies the public context path that starts the generated URL; it is read again on every
     * request, not once at construction.
     */
    @NonNull private final Provider<@NonNull String> publicContextPath;


    @PostMapping
    public ActionResponse printTransactions(
        @RequestBody @ValidFormObject TransactionsPrintRequest request,
        @CurrentDepartment Department currentDepartment,
        UserAuthentication currentAuth
    ) {
        // The check comes before the URL is built, so a caller is only given the print link after
        // the permission check for the current department has passed; the last argument is null.
        securityManager.throwIfCannot(
            PaymentSecurityActions.PAYMENTS_PRINT,
            currentAuth,
            currentDepartment,
            null
        );

        // The cashier departments are reduced to a list of ids and passed as a multi-value
        // parameter, one value per department, next to the two date parameters.
        String url = new UrlCreator()
            .contextPath(publicContextPath.get())
            .path("users/print-payments")
            .addParameter("fromDate", request.fromDate())
            .addParameter("toDate", request.toDate())
            .addMultiValueParameter("cashierDepartments", ListUtil.getListOfIds(request.cashierDepartments()))
            .build();
        return new PrintPageResponse(url);
    }


}
