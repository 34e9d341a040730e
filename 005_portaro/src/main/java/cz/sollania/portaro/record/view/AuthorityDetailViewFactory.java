/*
 * Builds the complete response for an authority record's detail page. createView converts the
 * record for display, builds its paragraph text, and reads per-department tab priorities paired
 * with visibility flags. It then renders the person-name 100abcd group through a plain HTML
 * printer, loads see-also records, and asks the security manager for each action the page offers.
 * Field conversion and the MARC and detail tab checks come from AbstractRecordDetailViewFactory.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.layout.ViewLayout;
import cz.sollania.portaro.record.RecordDescriptor;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.authority.RecordHierarchyLoader;
import cz.sollania.portaro.record.print.RecordDetailPlainHtmlPrinter;
import cz.sollania.portaro.record.query.ValFieldGroup;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;
import cz.sollania.portaro.view.domain.paragraph.RecordParagraph;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;

public class AuthorityDetailViewFactory extends AbstractRecordDetailViewFactory implements RecordDetailViewFactory {

    /**
     * Used for the whole record view; its output is also what the 100abcd query in createView
     * reads from.
     */
    @NonNull
    private final ViewableItemsTypedConverter<cz.sollania.portaro.record.Record, ViewableRecord> recordsToViewableRecordsConverter;

    @NonNull
    private final RecordParagraph paragraph;

    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;

    /**
     * The five priority providers are each read with the current department in createView, one per
     * tab in AuthorityTabsConfiguration.
     */
    @NonNull
    private final ContextualProvider<Department,@NonNull Integer> noneTabPriorityProvider;

    @NonNull
    private final ContextualProvider<Department,@NonNull Integer> detailTabPriorityProvider;

    @NonNull
    private final ContextualProvider<Department,@NonNull Integer> marcTabPriorityProvider;

    @NonNull
    private final ContextualProvider<Department,@NonNull Integer> attachmentsTabPriorityProvider;

    @NonNull
    private final ContextualProvider<Department,@NonNull Integer> operationsTabPriorityProvider;

    @NonNull
    private final RecordHierarchyLoader recordHierarchyLoader;


    public AuthorityDetailViewFactory(@NonNull ViewableItemsTypedConverter<cz.sollania.portaro.record.Record,ViewableRecord> recordsToViewableRecordsConverter, @NonNull Translator<Department> translator, @NonNull RecordParagraph paragraph,
                                      @NonNull ContextualProvider<Department, @NonNull Boolean> detailTabEnabledProvider, @NonNull ContextualProvider<Department, @NonNull Boolean> marcTabEnabledProvider,
                                      @NonNull cz.sollania.portaro.security.SecurityManager securityManager,
                                      @NonNull ContextualProvider<Department,@NonNull Integer> noneTabPriorityProvider,
                                      @NonNull ContextualProvider<Department,@NonNull Integer> detailTabPriorityProvider,
                                      @NonNull ContextualProvider<Department,@NonNull Integer> marcTabPriorityProvider,
                                      @NonNull ContextualProvider<Department,@NonNull Integer> attachmentsTabPriorityProvider,
                                      @NonNull ContextualProvider<Department,@NonNull Integer> operationsTabPriorityProvider,
                                      @NonNull RecordHierarchyLoader recordHierarchyLoader) {
        // This constructor takes the detail switch before the MARC switch, but super expects MARC
        // first, so they are passed here by name in the order the base class needs.
        super(translator, marcTabEnabledProvider, detailTabEnabledProvider);
        this.recordsToViewableRecordsConverter = recordsToViewableRecordsConverter;
        this.paragraph = paragraph;
        this.securityManager = securityManager;
        this.noneTabPriorityProvider = noneTabPriorityProvider;
        this.detailTabPriorityProvider = detailTabPriorityProvider;
        this.marcTabPriorityProvider = marcTabPriorityProvider;
        this.attachmentsTabPriorityProvider = attachmentsTabPriorityProvider;
        this.operationsTabPriorityProvider = operationsTabPriorityProvider;
        this.recordHierarchyLoader = recordHierarchyLoader;
    }


    public AuthorityDetailViewResponse createView(cz.sollania.portaro.record.Record authority, @NonNull UserAuthentication currentAuth, Department ctx, String serverUrl, Locale locale, @NonNull ViewLayout layout, @NonNull Optional<UUID> sourceDocumentId) {
        // Conversion depends on the user, department and locale, so it is repeated on every call
        // and not cached.
        ViewableRecord viewableRecord = recordsToViewableRecordsConverter.convertSingle(authority, currentAuth, ctx, locale);

        String paragraphContent = paragraph.build(authority, currentAuth, ctx, locale, serverUrl, null);

        // The arguments are positional and must match the record order: attachments, none, detail,
        // marc, operations. Attachments and none are always showable. Detail and marc use the
        // inherited role and department checks, and operations shows only when the security
        // manager allows it for this record.
        AuthorityTabsConfiguration authorityTabsConfiguration = new AuthorityTabsConfiguration(new TabPriorityAndShowability(attachmentsTabPriorityProvider.getOn(ctx), true),
                new TabPriorityAndShowability(noneTabPriorityProvider.getOn(ctx), true),
                new TabPriorityAndShowability(detailTabPriorityProvider.getOn(ctx), showDetailTab(currentAuth, ctx)),
                new TabPriorityAndShowability(marcTabPriorityProvider.getOn(ctx), showMarcTab(currentAuth, ctx)),
                new TabPriorityAndShowability(operationsTabPriorityProvider.getOn(ctx), securityManager.can(RecordSecurityActions.RECORD_OPERATIONS_SHOW_OF_RECORD, currentAuth, ctx, authority)));


        // A new printer is built per call because it binds the department, locale and a
        // serverUrl-based link converter.
        RecordDetailPlainHtmlPrinter recordDetailPrinter = new RecordDetailPlainHtmlPrinter(translator, ctx, locale, PortaroUrls.getUuidToRecordDetailUrlConverter(serverUrl));
        // The query code selects the a, b, c and d subfields of the authority person-name field;
        // the printer joins the group into one text value.
        ValFieldGroup field100abcd = viewableRecord.query(RecordWellKnownFields.AuthorityPersonName.ABCD_QUERY_CODE);
        String field100abcdValue = recordDetailPrinter.group(field100abcd);

        // See-also records are loaded separately from the record conversion and passed through
        // unchanged.
        List<RecordDescriptor> seeAlsos = recordHierarchyLoader.getSeeAlsos(authority);

        // All components are positional, so each permission flag must line up with its record
        // component: editable, deletable, copyable, source and target mergeable, files manageable,
        // record information. Copyable is checked against the authority's kind, not the record
        // itself, and an empty sourceDocumentId becomes null.
        return new AuthorityDetailViewResponse(
                layout,
                viewableRecord,
                getViewableFields(authority),
                seeAlsos,
                paragraphContent,
                authorityTabsConfiguration,
                field100abcdValue,
                securityManager.can(RecordSecurityActions.RECORD_EDIT, currentAuth, ctx, authority),
                securityManager.can(RecordSecurityActions.RECORD_HOLDING_DELETE_OF_RECORD, currentAuth, ctx, authority),
                securityManager.can(RecordSecurityActions.RECORD_CREATE_OF_KIND, currentAuth, ctx, authority.getType()),
                securityManager.can(RecordSecurityActions.RECORD_MERGE_FROM, currentAuth, ctx, authority),
                securityManager.can(RecordSecurityActions.RECORD_MERGE_TO, currentAuth, ctx, authority),
                securityManager.can(RecordSecurityActions.FILES_MANAGE_OF_RECORD, currentAuth, ctx, authority),
                securityManager.can(RecordSecurityActions.RECORD_INFORMATION_SHOW_OF_RECORD, currentAuth, ctx, authority),
                sourceDocumentId.orElse(null));
    }

}
