/*
 * Builds and sends a loan request mail for a department. send fills a template model with the
 * requester's address, name and message, the request items turned into ViewableLoanRequestItem
 * records, and two record printers. It renders Templates.TEMPLATE_LOAN_REQUEST_MAIL with an
 * anonymous auth and the department's mail locale, then passes the rendered body to the mail
 * service. Items are mapped one by one through mapItemToViewableItem, which requires each item to
 * carry a document.
 */
package cz.sollania.portaro.loan.request;

import cz.sollania.portaro.ResourceAccessException;
import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.mail.MailLoanRequestCommand;
import cz.sollania.portaro.loan.mail.MailLoanRequestService;
import cz.sollania.portaro.mail.From;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.mail.RawBodyMailSendCommand;
import cz.sollania.portaro.mail.To;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.print.RecordDetailHtmlWithoutLinksPrinter;
import cz.sollania.portaro.record.print.RecordDetailRichHtmlPrinter;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.Templates;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldDefaults;
import lombok.val;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

import static java.util.Objects.requireNonNull;
import static lombok.AccessLevel.PRIVATE;

/**
 * Template based implementation of {@link MailLoanRequestService}. It just converts the additionally provided objects
 * for record & exemplars display and puts them on object stack along with provided request object and then calls {@code template engine}
 * with properly selected template {@link Templates#TEMPLATE_LOAN_REQUEST_MAIL}.
 *
 */
@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = PRIVATE)
public class TemplatedMailLoanRequestService implements MailLoanRequestService {

    @NonNull MailService mailService;

    @NonNull TemplateEngine templateEngine;

    @NonNull Translator<Department> translator;

    /**
     * Gives the server base URL per department; send uses it to build the record-detail links in
     * the rich printer.
     */
    @NonNull ContextualProvider<Department, @NonNull String> serverUrlProvider;

    /**
     * The department's locale is passed to both printers and to the template engine, so the mail
     * body and the printed records use the same locale.
     */
    @NonNull ContextualProvider<Department, @NonNull Locale> mailLocaleProvider;

    @NonNull
    Converter<Record, ViewableRecord> recordToViewableRecordConverter;


    /**
     * {@inheritDoc}
     * <p>
     * This impl uses {@link MailService} with data binded from provided {@link MailLoanRequestCommand} in template {@link Templates#TEMPLATE_LOAN_REQUEST_MAIL}.
     */
    @Override
    public void send(final Department department, final MailLoanRequestCommand request) throws ResourceAccessException {

        Map<String, Object> model = new HashMap<>();

        // Conversion stops with IllegalStateException on the first item without a document, so no
        // mail is sent for such a request.
        model.put("items", ListUtil.convert(request.getItems(), item -> mapItemToViewableItem(item)));
        model.put("senderEmail", request.getRequesterEmail());
        model.put("senderName", request.getRequesterName());
        model.put("senderMessage", request.getMessage());
        // Two printers are offered so the template can choose. This one renders the record detail
        // with links to the record page on the department's server, and the next one renders the
        // same detail without links.
        model.put("recordPrinter", new RecordDetailRichHtmlPrinter(translator, department, mailLocaleProvider.getOn(department), PortaroUrls.getUuidToRecordDetailUrlConverter(serverUrlProvider.getOn(department))));
        model.put("recordPlainPrinter", new RecordDetailHtmlWithoutLinksPrinter(translator, department, mailLocaleProvider.getOn(department)));

        // Rendered with an anonymous auth rather than the current user's.
        final String body = templateEngine.build(Templates.TEMPLATE_LOAN_REQUEST_MAIL, CurrentAuth.createAsAnonymous(), department, model, mailLocaleProvider.getOn(department));

        // The sender is the requester's own email, with the name added only when one was given.
        // The mail goes to the department's lending admin, with the request subject as native text
        // and no attachments.
        mailService.sendRawBodyMail(new RawBodyMailSendCommand(department,
                (request.getRequesterName() == null ? From.custom(request.getRequesterEmail()) : From.custom(request.getRequesterEmail(), request.getRequesterName())),
                To.lendingAdminOn(department),
                Texts.ofNative(request.getSubject()),
                body,
                List.of()
        ));
    }

    /**
     * {@link ViewableLoanRequestItem} item resolving
     */
    private ViewableLoanRequestItem mapItemToViewableItem(final LoanRequestItem source) {
        val document = source.document().orElseThrow(() -> new IllegalStateException(String.format("Mail loan request item's document must be present (%s)", source)));
        // A null result from the converter raises NullPointerException here instead of reaching
        // the template.
        val viewableRecord = requireNonNull(recordToViewableRecordConverter.convert(document));
        // An item without an exemplar keeps exemplar null, which ViewableLoanRequestItem allows.
        return new ViewableLoanRequestItem(viewableRecord, source.exemplar().orElse(null));
    }

    @Value
    public static class ViewableLoanRequestItem {
        @NonNull
        ViewableRecord document;
        @Nullable
        Exemplar exemplar;
    }

}
