/*
 * Sends an e-mail about one record whose body is rendered from a template the caller chooses. The
 * handler first checks the send-mail permission. It then builds a model of viewable record data
 * and two printers, adding an exemplar list for document records, renders the template with that
 * model and gives the result to the mail service as a raw-body command. The sender is always the
 * system address, and the recipient's locale is forced to the request locale.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarListSorter;
import cz.sollania.portaro.exemplar.LazyLoadedExemplarList;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.mail.From;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.mail.NonspecificMailSendCommand;
import cz.sollania.portaro.mail.To;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.print.RecordDetailHtmlWithoutLinksPrinter;
import cz.sollania.portaro.record.print.RecordDetailRichHtmlPrinter;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@Hidden
@RequestMapping("/api/records")
@ResponseBody
@AllArgsConstructor
public class RecordMailApiController extends GenericApiController {

    @NonNull
    private final MailService mailService;
    @NonNull
    private final TemplateEngine templateEngine;
    @NonNull
    private final PageSearchLoader<MapBackedParams, Exemplar, RangePaging> exemplarSearchLoader;
    @NonNull
    private final ExemplarListSorter exemplarListSorter;
    @NonNull
    private final HierarchyLoader<Department> departmentAccessor;
    @NonNull
    private final Translator<Department> translator;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> serverUrlProvider;
    @NonNull
    private final ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableRecordParagraphItemsConverter;
    @NonNull
    private final SecurityManager securityManager;

    // path variable id must be a UUID
    @PostMapping("/{id:^[0-9a-f]{8}-[0-9a-f]{4}-[1-7][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$}/templated-mail")
    public ActionResponse mailSend(@RequestBody @ValidFormObject RecordTemplatedBodyMailSendRequest request, Locale locale,
                                   @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The permission is checked before the model is built and the template rendered, so a
        // refused caller causes no template work; the action has no subject, so only the user and
        // the department decide.
        securityManager.throwIfCannot(RecordMailSecurityActions.SEND_RECORD_MAIL, currentAuth, ctx);
        NonspecificMailSendCommand command = mapRequestToRawBodyMailSendCommand(request, ctx, currentAuth, locale);
        // The whole command, including the recipient and the rendered body, is written to the info
        // log.
        log.info("Mail send command: {}", command);
        mailService.sendRawBodyMail(command);
        // The success message is a localization code, not literal text.
        return new FinishedActionResponse(Texts.ofMessageCoded("mail.MailWasSuccessfullySent"));
    }

    private NonspecificMailSendCommand mapRequestToRawBodyMailSendCommand(RecordTemplatedBodyMailSendRequest request,
                                                                          Department ctx, UserAuthentication currentAuth, Locale locale) {
        String body = buildTemplate(locale, request.getTemplate(), request.getRecord(), currentAuth, ctx);
        // RECORD_SINGLE is the fixed first argument of the command. The subject is wrapped as
        // native text rather than as a message code, and the attachment list is always empty.
        return new NonspecificMailSendCommand(
                "RECORD_SINGLE",
                ctx,
                From.system(),
                To.emailWithForcedLocale(request.getRecipientEmail(), locale),
                Texts.ofNative(request.getSubject()),
                body,
                List.of(),
                currentAuth
        );
    }

    /**
     * The model keys are the names the template sees: record, recordPrinter and recordPlainPrinter
     * are always present, and exemplarList only for document records, so templates for other
     * record types cannot rely on it.
     */
    private String buildTemplate(Locale locale, @NonNull TemplateDescriptor template, @NonNull Record record, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        Map<String, Object> model = new HashMap<>();
        model.put("record", recordsToViewableRecordParagraphItemsConverter.convertSingle(record, currentAuth, ctx, locale));
        // The exemplar list is built only when the record type equals the exact string document.
        if (record.getType().equals("document")) {
            model.put("exemplarList", LazyLoadedExemplarList.create(exemplarSearchLoader, exemplarListSorter, departmentAccessor, record, ctx));
        }
        // The rich printer gets a converter from record UUIDs to detail URLs, based on the server
        // URL for ctx, so its output can contain links; the plain printer on the next line gets no
        // such converter.
        model.put("recordPrinter", new RecordDetailRichHtmlPrinter(translator, ctx, locale, PortaroUrls.getUuidToRecordDetailUrlConverter(serverUrlProvider.getOn(ctx))));
        model.put("recordPlainPrinter", new RecordDetailHtmlWithoutLinksPrinter(translator, ctx, locale));
        // Rendering uses the same locale, user and department as the model, and the resulting
        // string becomes the mail body unchanged.
        return templateEngine.build(template, currentAuth, ctx, model, locale);
    }

}
