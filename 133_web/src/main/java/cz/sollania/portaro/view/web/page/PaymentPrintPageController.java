/*
 * Renders two printable payment pages under the users path: a receipt of one user's payments over
 * a date range, and a listing of payments taken at cashier departments. Each handler first checks
 * a payment security action through the inherited security manager. It then loads positive
 * transactions into an AmountGroup and puts them in a model for a template. The rendered template
 * string becomes the content of the shared "model-content-print" page view. The two handlers share
 * no state beyond the injected collaborators.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.payment.PaymentSecurityActions;
import cz.sollania.portaro.payment.TransactionLoader;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.Templates;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.val;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("users")
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class PaymentPrintPageController extends GenericPageController {

    @NonNull TemplateEngine templateEngine;
    @NonNull TransactionLoader transactionLoader;
    @NonNull DepartmentAccessor departmentAccessor;
    /**
     * Supplies the department subtrees tied to the current authentication; it is used only when
     * the payments listing gets no cashierDepartments parameter.
     */
    @NonNull CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
    @NonNull ModelAndPageViewFactory modelAndPageViewFactory;

    @GetMapping("/print-receipt-of-payment")
    public ModelAndView printReceiptOfPayment(
            @ValidFormObject PrintReceiptOfPaymentRequest printReceiptOfPaymentRequest,
            @CurrentDepartment Department ctx,
            UserAuthentication currentAuth,
            HttpServletRequest request,
            Locale locale
    ) {
        // Runs before any loading, with the requested user as the checked object, so a denied call
        // loads no transactions.
        securityManager.throwIfCannot(PaymentSecurityActions.PAYMENTS_RECEIPT_PRINT, currentAuth, ctx, printReceiptOfPaymentRequest.user());

        // Only the user and the date range filter this query; the department argument and the last
        // argument are null, unlike in the listing below.
        val payments = new AmountGroup<>(transactionLoader.getAllPositive(printReceiptOfPaymentRequest.user(), printReceiptOfPaymentRequest.fromDate(), printReceiptOfPaymentRequest.toDate(), null, null));

        Map<String, Object> velModel = new HashMap<>();
        velModel.put("user", printReceiptOfPaymentRequest.user());
        // The same group goes in under both keys, so the template can read it by either name.
        velModel.put("group", payments);
        velModel.put("payments", payments);

        // The template output is a plain string that becomes the content entry of the print page.
        String page = templateEngine.build(Templates.TEMPLATE_PAYMENTS_RECEIPT_PRINT, currentAuth, ctx, velModel, locale);
        // Map.of builds an immutable map and rejects null values, so both the title and the
        // content must be present.
        Map<String, Object> model = Map.of(
                "pageTitle", Texts.ofMessageCoded("konto.ReceiptOfPayment"),
                "content", page
        );
        return modelAndPageViewFactory.pageView("model-content-print", ctx, request, model, List.of());
    }

    @GetMapping("print-payments")
    public ModelAndView printPayments(
            @RequestParam(value = "fromDate", required = false) Instant fromDate,
            @RequestParam(value = "toDate", required = false) Instant toDate,
            @RequestParam(value = "cashierDepartments", required = false) List<Department> cashierDepartments,
            @CurrentDepartment Department ctx,
            UserAuthentication currentAuth,
            HttpServletRequest request,
            Locale locale
    ) {
        // The check has no target object, because the listing is not tied to one user.
        securityManager.throwIfCannot(PaymentSecurityActions.PAYMENTS_PRINT, currentAuth, ctx, null);

        // A missing parameter means every subdepartment of the authenticated subtrees, the
        // subtrees themselves included; an explicitly given list is used as it is, even when
        // empty.
        if (cashierDepartments == null) {
            cashierDepartments = departmentAccessor.getAllSubdepartmentsIncludingThese(
                    currentAuthEditableDepartmentsLoader.getSubtreesByAuth(currentAuth)
            );
        }

        // There is no user filter here, and both date bounds may be null because both parameters
        // are optional.
        val payments = new AmountGroup<>(transactionLoader.getAllPositive(null, fromDate, toDate, cashierDepartments, null));

        Map<String, Object> velModel = new HashMap<>();
        velModel.put("cashierDepartments", cashierDepartments);
        velModel.put("payments", payments);
        // The raw dates, possibly null, go to the template so it can show the requested range.
        velModel.put("fromDate", fromDate);
        velModel.put("toDate", toDate);

        String page = templateEngine.build(Templates.TEMPLATE_PAYMENTS_PRINT, currentAuth, ctx, velModel, locale);
        // The title is given as native text rather than as a message code like the receipt page
        // uses.
        Map<String, Object> model = Map.of(
                "pageTitle", Texts.ofNative("Tisk plateb"),
                "content", page
        );
        return modelAndPageViewFactory.pageView("model-content-print", ctx, request, model, List.of());
    }


}
