/*
 * Builds a printable confirmation of a user's active loans. The path id is turned into a User by
 * argument conversion, and that user's active loans are fetched for the current department. The
 * loans are converted to export DTOs and rendered through the loan-confirmation template. The
 * resulting text is wrapped in the same "model-content-print" page used for export printing.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoansProviderService;
import cz.sollania.portaro.loan.export.LoanExportDto;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("users")
@RequiredArgsConstructor
public class LoanConfirmationPrintPageController extends GenericPageController {

    @NonNull private final TemplateEngine   templateEngine;
    @NonNull private final ModelAndPageViewFactory      modelAndPageViewFactory;

    @NonNull private final LoansProviderService loansProviderService;
    @NonNull private final Converter<List<? extends Loan>, List<LoanExportDto>> loansToLoanExportDtosConverter;

    @RequestMapping("{id}/print-loan-confirmation")
    public ModelAndView printLoanConfirmation(@PathVariable("id") User user,
                                              @CurrentDepartment Department ctx,
                                              UserAuthentication currentAuth,
                                              Locale locale,
                                              HttpServletRequest request)
    {
        // Range.forAll() asks for every active loan without paging, so the printed confirmation
        // lists them all.
        List<Loan> loans = loansProviderService.getActiveLoans(user, Range.forAll(), ctx, currentAuth);
        List<LoanExportDto> loanExportDtos = loansToLoanExportDtosConverter.convert(loans);
        Map<String, Object> velModel = new HashMap<>();
        // The template reads the DTO list under the key "loans", so renaming this key means
        // changing the template too.
        velModel.put("loans", loanExportDtos);
        String pageContent = this.templateEngine.build(LoanConstants.Template.TEMPLATE_LOAN_CONFIRMATION_PRINT, currentAuth, ctx, velModel, locale);
        // The title is message-coded, so it follows the locale, while the content is the already
        // rendered template text.
        Map<String, Object> model = Map.of("pageTitle", Texts.ofMessageCoded("user.LoanConfirmation"), "content", pageContent);
        return this.modelAndPageViewFactory.pageView("model-content-print", ctx, request, model, List.of());
    }

}
