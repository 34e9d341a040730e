/*
 * Serves a collection's page and the e-mail sending of its records, under the same root path as
 * RecordCollectionsApiController. Both endpoints first check RECORD_COLLECTION_SHOW_CONTENT for
 * the current user and department. They then load the collection's records through the
 * department's loader and convert them to viewable records for that user and locale. getPage adds
 * exemplar signatures, the loan flag and the tagged exports. sendMail feeds the records and their
 * detail URLs into the request's template, sends the result and logs the action.
 */
package cz.sollania.portaro.record.collection.api;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.ExemplarLoader;
import cz.sollania.portaro.export.CompositeExportDescriptorLoader;
import cz.sollania.portaro.export.ExportDescriptor;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.loan.LoanSetting;
import cz.sollania.portaro.logging.Action;
import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.mail.From;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.mail.RawBodyMailSendCommand;
import cz.sollania.portaro.mail.To;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.collection.RecordCollectionSecurityActions;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.servlet.http.HttpSession;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Page of a record collection: its records (restricted to collections the user may see), their
 * signatures, the exports, and sending the records by e-mail.
 */
@RequiredArgsConstructor
@RequestMapping(RecordCollectionsApiController.ROOT_PATH)
@ResponseBody
public class RecordCollectionPageApiController extends GenericApiController {

    /**
     * Export descriptors carrying this tag are the ones offered on the page.
     */
    public static final String EXPORT_TAG = "record-collection-records";

    @NonNull private final MailService mailService;
    @NonNull private final TemplateEngine templateEngine;
    @NonNull private final Translator<Department> translator;
    /**
     * Looked up per department on each call, then asked for the records of a collection id.
     */
    @NonNull private final ContextualProvider<Department, ByIdLoadable<List<Record>, UUID>> recordsByCollectionIdLoaderProvider;
    @NonNull private final ExemplarLoader exemplarLoader;
    @NonNull private final ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableRecordsConverter;
    @NonNull private final ActionSaver actionSaver;
    @NonNull private final ContextualProvider<Department, LoanSetting> loanSettingProvider;
    @NonNull private final Provider<Boolean> exportsEnabledProvider;
    @NonNull private final CompositeExportDescriptorLoader exportDescriptorLoader;
    /**
     * Per-department converter from a record id to its detail page URL, used for the links in the
     * mail.
     */
    @NonNull private final ContextualProvider<Department, Converter<UUID, @NonNull String>> recordIdToRecordDetailUrlConverterProvider;
    @NonNull private final SecurityManager securityManager;

    @GetMapping("{id}/page")
    public RecordCollectionPage getPage(@PathVariable("id") RecordCollection recordCollection, UserAuthentication currentAuth, @CurrentDepartment Department ctx, Locale locale) {
        // The check runs before any loading, so a denied user causes no record or exemplar
        // lookups.
        securityManager.throwIfCannot(RecordCollectionSecurityActions.RECORD_COLLECTION_SHOW_CONTENT, currentAuth, ctx, recordCollection);
        List<Record> records = recordsByCollectionIdLoaderProvider.getOn(ctx).getById(recordCollection.getId());
        // The LinkedHashMap keeps the records' order; if a record id occurs twice, only one entry
        // remains, because the later put replaces the earlier one.
        Map<UUID, List<String>> signatures = new LinkedHashMap<>();
        records.forEach(record -> signatures.put(record.getId(), exemplarLoader.getAllNonNullSignaturesByDocument(record)));
        // Only descriptors tagged EXPORT_TAG are offered, and none while exports are disabled; in
        // that case the descriptor loader is not called.
        List<ExportDescriptor> exports = exportsEnabledProvider.get() ? exportDescriptorLoader.getAllByTags(List.of(EXPORT_TAG)) : List.of();
        // Records are converted once, for the response only; the loan flag comes from the
        // department's loan setting.
        return new RecordCollectionPage(
                recordCollection,
                recordsToViewableRecordsConverter.convert(records, currentAuth, ctx, locale),
                signatures,
                loanSettingProvider.getOn(ctx).isEnabled(),
                exports
        );
    }

    /**
     * Sends the records of the collection to the e-mail of the request, the body built by the
     * request's template.
     */
    @PostMapping("mail")
    public ActionResponse sendMail(@ValidFormObject @RequestBody RecordCollectionTemplatedBodyMailSendRequest request, UserAuthentication currentAuth, @CurrentDepartment Department ctx, Locale locale, HttpSession session) {
        RecordCollection recordCollection = request.recordCollection();
        // The collection comes from the request body, not from a path, so the permission is
        // checked on that object.
        securityManager.throwIfCannot(RecordCollectionSecurityActions.RECORD_COLLECTION_SHOW_CONTENT, currentAuth, ctx, recordCollection);
        // A missing recipient fails here with a NullPointerException carrying this message, before
        // any loading or sending.
        String recipientEmail = Objects.requireNonNull(request.recipientEmail(), "Recipient e-mail is not set");
        List<Record> records = recordsByCollectionIdLoaderProvider.getOn(ctx).getById(recordCollection.getId());
        Converter<UUID, String> urlConverter = recordIdToRecordDetailUrlConverterProvider.getOn(ctx);
        Map<UUID, String> recordUrls = new LinkedHashMap<>();
        // One URL per record id, in record order, exposed to the template as recordUrls.
        records.forEach(record -> recordUrls.put(record.getId(), urlConverter.convert(record.getId())));
        // The template can rely on exactly these three keys: recordCollection, records and
        // recordUrls.
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("recordCollection", recordCollection);
        model.put("records", recordsToViewableRecordsConverter.convert(records, currentAuth, ctx, locale));
        model.put("recordUrls", recordUrls);
        // A missing template fails with a NullPointerException before anything is sent.
        String body = templateEngine.build(Objects.requireNonNull(request.template(), "Mail template is not set"), currentAuth, ctx, model, locale);
        // The subject falls back in two steps. It is the request's subject if set, else the
        // localized recordCollections.recordCollectionMailSubject message. If that message cannot
        // be localized for the department and locale, the collection's name is used.
        String subject = request.subject() != null
                ? request.subject()
                : Texts.ofMessageCoded("recordCollections.recordCollectionMailSubject").tryLocalize(translator, ctx, locale).orElse(recordCollection.getName());
        // Sent from the system sender to the single recipient, with no attachments.
        mailService.sendRawBodyMail(new RawBodyMailSendCommand(ctx, From.system(), To.email(recipientEmail), Texts.ofNative(subject), body, List.of()));
        // Logged only after sendRawBodyMail returns, keyed by the HTTP session id and the
        // collection id.
        actionSaver.logAction(new Action(session.getId(), "record-collection", "mail", recordCollection.getId().toString()));
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.Sent"));
    }

    /**
     * Response of getPage; signaturesByRecordId holds, for each record id, the non-null signatures
     * the exemplar loader returns for that record.
     */
    public record RecordCollectionPage(
            @NonNull RecordCollection recordCollection,
            @NonNull List<ViewableRecord> records,
            @NonNull Map<UUID, List<String>> signaturesByRecordId,
            boolean loansEnabled,
            @NonNull List<ExportDescriptor> exports
    ) {
    }
}
