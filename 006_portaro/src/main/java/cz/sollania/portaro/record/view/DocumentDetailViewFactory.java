/*
 * Builds the response for a document's detail page from one record, the caller's authentication, a
 * department context, a server URL, a locale and a layout. createView converts the record to a
 * viewable form, renders three record paragraphs with one shared model holding an exemplar list,
 * and loads link lists and export links. It then pairs each tab with a department-configured
 * priority and a show flag, most of which come from security checks. Finally it pulls main-author,
 * related-series and file-preview values from the viewable record and packs them, with permission
 * flags, into a DocumentDetailViewResponse. All fields declared here are final and set only by the
 * constructor, and createView writes none of them.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarListSorter;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.exemplar.LazyLoadedExemplarList;
import cz.sollania.portaro.export.ExportDescriptorLoader;
import cz.sollania.portaro.export.ExportUrls;
import cz.sollania.portaro.formconfig.valueeditor.AuthenticatedAcceptableValuesResolver;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.layout.ViewLayout;
import cz.sollania.portaro.loan.LoanSecurityActions;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.citation.CitationService;
import cz.sollania.portaro.record.collection.RecordCollectionSecurityActions;
import cz.sollania.portaro.record.comment.CommentStyle;
import cz.sollania.portaro.record.link.RecordLinkLoader;
import cz.sollania.portaro.record.print.RecordDetailPlainHtmlPrinter;
import cz.sollania.portaro.record.query.ValFieldGroup;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;
import cz.sollania.portaro.view.domain.DocumentExemplarsViewFactory;
import cz.sollania.portaro.view.domain.paragraph.RecordParagraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;

/**
 * The parent class holds the translator and the detail and MARC tab switches; showDetailTab,
 * showMarcTab, getViewableFields and the translator field used by the plain HTML printer all come
 * from it.
 */
public class DocumentDetailViewFactory extends AbstractRecordDetailViewFactory implements RecordDetailViewFactory {

    /**
     * Turns the raw Record into the ViewableRecord whose query results feed the author,
     * related-record and file-preview values in createView.
     */
    @NonNull
    private final ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableRecordsConverter;

    /**
     * Renders the block beside the cover image; createView passes it the same additional model map
     * as the other two paragraphs.
     */
    @NonNull
    private final RecordParagraph documentNextToCoverParagraph;

    @NonNull
    private final RecordParagraph documentNextToHeaderParagraph;

    @NonNull
    private final RecordParagraph documentUnderCoverParagraph;

    /**
     * Department switch for the exemplars tab; it is only one half of the tab's show flag, the
     * other half being the EXEMPLARS_SHOW_OF_DOCUMENT permission.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> exemplarsTabEnabledProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull CommentStyle> commentStyleProvider;

    /**
     * Yields a per-department citation setting; the citation tab is hidden only when this value
     * equals "Off", and any other value shows it.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> citationServiceProvider;

    @NonNull
    private final CitationService citationService;

    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> ratingEnabledProvider;

    /**
     * Passed straight into the response; createView does not use it to shape the exemplar data it
     * builds itself.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> exemplarTabsByBuildingsEnabledDepartmentedProvider;

    /**
     * A per-department list of integer statuses, copied into the response unchanged.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull List<Integer>> exemplarStatusesProvider;

    /**
     * Both link loaders are asked for the current document only, and their lists go into the
     * response as returned.
     */
    @NonNull
    private final RecordLinkLoader externalDetailRecordLinkLoader;

    @NonNull
    private final RecordLinkLoader searchElsewhereRecordLinkLoader;

    /**
     * Used together with the sorter and the department hierarchy only to build the exemplarList
     * entry of the paragraph model.
     */
    @NonNull
    private final PageSearchLoader<MapBackedParams, Exemplar, RangePaging> exemplarSearchLoader;

    @NonNull
    private final ExemplarListSorter exemplarListSorter;

    @NonNull
    private final DocumentExemplarsViewFactory documentExemplarsViewFactory;

    @NonNull
    private final ExportDescriptorLoader exportDescriptorLoader;

    @NonNull
    private final SecurityManager securityManager;

    @NonNull
    private final HierarchyLoader<Department> departmentAccessor;

    /**
     * Articles tab switch; the tab also needs document.canHaveArticles() to be true before it is
     * shown.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> articlesTabShowingDepartmentedProvider;

    /**
     * This and the following priority providers each give one tab its department-specific
     * priority; every tab in DocumentTabsConfiguration reads exactly one of them.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> exemplarsTabPriorityProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> articlesTabPriorityProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> partsTabPriorityProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> citationTabPriorityProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> noneTabPriorityProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> tocTabPriorityProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> detailTabPriorityProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> marcTabPriorityProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> loansTabPriorityProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> operationsTabPriorityProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> revisionsTabPriorityProvider;

    /**
     * Its resolved value list is reduced to a single flag: the response says departments can be
     * assigned when the list has at least one entry.
     */
    @NonNull
    private final AuthenticatedAcceptableValuesResolver<Record, Department> assignableRecordDepartmentsAuthenticatedContextualProvider;

    public DocumentDetailViewFactory(@NonNull ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableRecordsConverter,
                                     @NonNull Translator<Department> translator,
                                     @NonNull RecordParagraph documentNextToCoverParagraph,
                                     @NonNull RecordParagraph documentNextToHeaderParagraph,
                                     @NonNull RecordParagraph documentUnderCoverParagraph,
                                     @NonNull ContextualProvider<Department, @NonNull Boolean> detailTabEnabledProvider,
                                     @NonNull ContextualProvider<Department, @NonNull Boolean> marcTabEnabledProvider,
                                     @NonNull ContextualProvider<Department, @NonNull Boolean> exemplarsTabEnabledProvider,
                                     @NonNull ContextualProvider<Department, @NonNull CommentStyle> commentStyleProvider,
                                     @NonNull ContextualProvider<Department, @NonNull String> citationServiceProvider,
                                     @NonNull CitationService citationService,
                                     @NonNull ContextualProvider<Department, @NonNull Boolean> ratingEnabledProvider,
                                     @NonNull ContextualProvider<Department, @NonNull Boolean> exemplarTabsByBuildingsEnabledDepartmentedProvider,
                                     @NonNull ContextualProvider<Department, @NonNull List<Integer>> exemplarStatusesProvider,
                                     @NonNull RecordLinkLoader externalDetailRecordLinkLoader,
                                     @NonNull RecordLinkLoader searchElsewhereRecordLinkLoader,
                                     @NonNull PageSearchLoader<MapBackedParams, Exemplar, RangePaging> exemplarSearchLoader,
                                     @NonNull ExemplarListSorter exemplarListSorter,
                                     @NonNull DocumentExemplarsViewFactory documentExemplarsViewFactory,
                                     @NonNull ExportDescriptorLoader exportDescriptorLoader,
                                     @NonNull SecurityManager securityManager,
                                     @NonNull HierarchyLoader<Department> departmentAccessor,
                                     @NonNull ContextualProvider<Department, @NonNull Boolean> articlesTabShowingDepartmentedProvider,
                                     @NonNull ContextualProvider<Department, @NonNull Integer> exemplarsTabPriorityProvider,
                                     @NonNull ContextualProvider<Department, @NonNull Integer> articlesTabPriorityProvider,
                                     @NonNull ContextualProvider<Department, @NonNull Integer> partsTabPriorityProvider,
                                     @NonNull ContextualProvider<Department, @NonNull Integer> citationTabPriorityProvider,
                                     @NonNull ContextualProvider<Department, @NonNull Integer> noneTabPriorityProvider,
                                     @NonNull ContextualProvider<Department, @NonNull Integer> tocTabPriorityProvider,
                                     @NonNull ContextualProvider<Department, @NonNull Integer> detailTabPriorityProvider,
                                     @NonNull ContextualProvider<Department, @NonNull Integer> marcTabPriorityProvider,
                                     @NonNull ContextualProvider<Department, @NonNull Integer> loansTabPriorityProvider,
                                     @NonNull ContextualProvider<Department, @NonNull Integer> operationsTabPriorityProvider,
                                     @NonNull ContextualProvider<Department, @NonNull Integer> revisionsTabPriorityProvider,
                                     @NonNull AuthenticatedAcceptableValuesResolver<Record, Department> assignableRecordDepartmentsAuthenticatedContextualProvider) {
        // The parent takes the MARC switch before the detail switch, the reverse of this
        // constructor's parameter order, so the two arguments must not be swapped when the
        // signature changes.
        super(translator, marcTabEnabledProvider, detailTabEnabledProvider);
        this.recordsToViewableRecordsConverter = recordsToViewableRecordsConverter;
        this.documentNextToCoverParagraph = documentNextToCoverParagraph;
        this.documentNextToHeaderParagraph = documentNextToHeaderParagraph;
        this.documentUnderCoverParagraph = documentUnderCoverParagraph;
        this.exemplarsTabEnabledProvider = exemplarsTabEnabledProvider;
        this.commentStyleProvider = commentStyleProvider;
        this.citationServiceProvider = citationServiceProvider;
        this.citationService = citationService;
        this.ratingEnabledProvider = ratingEnabledProvider;
        this.exemplarTabsByBuildingsEnabledDepartmentedProvider = exemplarTabsByBuildingsEnabledDepartmentedProvider;
        this.exemplarStatusesProvider = exemplarStatusesProvider;
        this.externalDetailRecordLinkLoader = externalDetailRecordLinkLoader;
        this.searchElsewhereRecordLinkLoader = searchElsewhereRecordLinkLoader;
        this.exemplarSearchLoader = exemplarSearchLoader;
        this.exemplarListSorter = exemplarListSorter;
        this.documentExemplarsViewFactory = documentExemplarsViewFactory;
        this.exportDescriptorLoader = exportDescriptorLoader;
        this.securityManager = securityManager;
        this.departmentAccessor = departmentAccessor;
        this.articlesTabShowingDepartmentedProvider = articlesTabShowingDepartmentedProvider;
        this.exemplarsTabPriorityProvider = exemplarsTabPriorityProvider;
        this.articlesTabPriorityProvider = articlesTabPriorityProvider;
        this.partsTabPriorityProvider = partsTabPriorityProvider;
        this.citationTabPriorityProvider = citationTabPriorityProvider;
        this.noneTabPriorityProvider = noneTabPriorityProvider;
        this.tocTabPriorityProvider = tocTabPriorityProvider;
        this.detailTabPriorityProvider = detailTabPriorityProvider;
        this.marcTabPriorityProvider = marcTabPriorityProvider;
        this.loansTabPriorityProvider = loansTabPriorityProvider;
        this.operationsTabPriorityProvider = operationsTabPriorityProvider;
        this.revisionsTabPriorityProvider = revisionsTabPriorityProvider;
        this.assignableRecordDepartmentsAuthenticatedContextualProvider = assignableRecordDepartmentsAuthenticatedContextualProvider;
    }

    /**
     * Each call works only on its arguments and the injected collaborators. The department ctx is
     * passed to every provider and security check, so the same record can yield different tabs and
     * flags in different departments.
     */
    public DocumentDetailViewResponse createView(Record document, @NonNull UserAuthentication currentAuth, Department ctx, String serverUrl, Locale locale, @NonNull ViewLayout layout) {
        // The viewable record is built first because the field queries further down run against
        // it, not against the raw document.
        final ViewableRecord viewableRecord = recordsToViewableRecordsConverter.convertSingle(document, currentAuth, ctx, locale);

        // A single map instance is handed to all three paragraph builds, in the order
        // next-to-cover, under-cover, next-to-header, so each template can read the same
        // exemplarList entry.
        Map<String, Object> additionalRecordParagraphModel = new HashMap<>();
        additionalRecordParagraphModel.put(
                "exemplarList",
                LazyLoadedExemplarList.create(exemplarSearchLoader, exemplarListSorter, departmentAccessor, document, ctx)
        );

        // Both link lists depend only on the document; they are not filtered here by department or
        // user.
        final List<? extends Link> searchElsewhereLinks = searchElsewhereRecordLinkLoader.getByRecord(document);
        final List<? extends Link> externalDetailLinks = externalDetailRecordLinkLoader.getByRecord(document);

        final String nextToCoverParagraph = documentNextToCoverParagraph.build(document, currentAuth, ctx, locale, serverUrl, additionalRecordParagraphModel);
        final String underCoverParagraph = documentUnderCoverParagraph.build(document, currentAuth, ctx, locale, serverUrl, additionalRecordParagraphModel);
        final String nextToHeaderParagraph = documentNextToHeaderParagraph.build(document, currentAuth, ctx, locale, serverUrl, additionalRecordParagraphModel);

        // The && short-circuits: when the department switch is off, the permission check is never
        // made and the exemplars tab is hidden.
        final boolean exemplarsShowing = exemplarsTabEnabledProvider.getOn(ctx)
                && securityManager.can(ExemplarSecurityActions.EXEMPLARS_SHOW_OF_DOCUMENT, currentAuth, ctx, document);

        // The exemplar view is built whether or not exemplarsShowing is true; only the tab's show
        // flag depends on the check above.
        final ExemplarListView exemplarsView = this.documentExemplarsViewFactory.createView(document, currentAuth, ctx);

        // Export descriptors are looked up by the two tags record and download, and their links
        // are built from the server URL and the document id.
        List<Link> exportLinks = ExportUrls.getExportLinks(exportDescriptorLoader.getAllByTags(List.of("record", "download")), serverUrl, document.getId());

        // DocumentTabsConfiguration takes its eleven tab settings by position, so the order here
        // must match its constructor; the inline names mark which tab each pair is for. The none
        // and toc tabs always have a show flag of true.
        final DocumentTabsConfiguration documentTabsConfiguration =
                new DocumentTabsConfiguration(
                        // exemplars
                        new TabPriorityAndShowability(
                                exemplarsTabPriorityProvider.getOn(ctx),
                                exemplarsShowing
                        ),
                        // articles
                        new TabPriorityAndShowability(
                                articlesTabPriorityProvider.getOn(ctx),
                                document.canHaveArticles()
                                        && articlesTabShowingDepartmentedProvider.getOn(ctx)
                        ),
                        // parts
                        new TabPriorityAndShowability(
                                partsTabPriorityProvider.getOn(ctx),
                                document.canHaveParts()
                        ),
                        // citation
                        new TabPriorityAndShowability(
                                citationTabPriorityProvider.getOn(ctx),
                                !citationServiceProvider.getOn(ctx).equals("Off")
                        ),
                        // none
                        new TabPriorityAndShowability(
                                noneTabPriorityProvider.getOn(ctx),
                                true
                        ),
                        // toc
                        new TabPriorityAndShowability(
                                tocTabPriorityProvider.getOn(ctx),
                                true
                        ),
                        // detail
                        new TabPriorityAndShowability(
                                detailTabPriorityProvider.getOn(ctx),
                                showDetailTab(currentAuth, ctx)
                        ),
                        // marc
                        new TabPriorityAndShowability(
                                marcTabPriorityProvider.getOn(ctx),
                                showMarcTab(currentAuth, ctx)
                        ),
                        // loans
                        new TabPriorityAndShowability(
                                loansTabPriorityProvider.getOn(ctx),
                                securityManager.can(LoanSecurityActions.LOANS_SHOW_OF_DOCUMENT, currentAuth, ctx, document)
                        ),
                        // operations
                        new TabPriorityAndShowability(
                                operationsTabPriorityProvider.getOn(ctx),
                                securityManager.can(RecordSecurityActions.RECORD_OPERATIONS_SHOW_OF_RECORD, currentAuth, ctx, document)
                        ),
                        // revisions
                        new TabPriorityAndShowability(
                                revisionsTabPriorityProvider.getOn(ctx),
                                securityManager.can(RecordSecurityActions.RECORD_REVISIONS_SHOW_OF_RECORD, currentAuth, ctx, document)
                        )
                );

        // all for plain html print

        RecordDetailPlainHtmlPrinter recordDetailPrinter = new RecordDetailPlainHtmlPrinter(translator, ctx, locale, PortaroUrls.getUuidToRecordDetailUrlConverter(serverUrl));
        // Both queries use codes defined in RecordWellKnownFields. The first is printed through
        // the plain HTML printer, while the second is taken as its raw value.
        ValFieldGroup field100abc = viewableRecord.query(RecordWellKnownFields.DocumentMainAuthor.ABC_QUERY_CODE);
        ValFieldGroup field1995a = viewableRecord.query(RecordWellKnownFields.MzluDocumentProjectImageName.Value.QUERY_CODE);

        // When a query finds nothing, the response gets null rather than an empty string; for
        // example, a record with no matching author subfields yields a null author value.
        String sf100abcFieldValue = field100abc.isAny() ? recordDetailPrinter.group(field100abc) : null;
        String sf1995aFieldValue = field1995a.isAny() ? field1995a.getRaw() : null;

        // The loop covers each 787 field with a title, the size of the d787.t#0 query (the first
        // $t of each 787). A size of 0 leaves the related list empty.
        final int fieldsCount = viewableRecord.query("d787.t#0").getSize();
        List<DocumentDetailViewResponse.RelatedRecordItem> relatedRecordItems = new ArrayList<>();
        // Index i selects the i-th 787 field in both queries below. For example, a fieldsCount of
        // 2 queries d787#0.it with d787#0.g, then d787#1.it with d787#1.g.
        for (int i = 0; i < fieldsCount; i++) {
            // je-v z 787 hodnota "cyklu" nebo obsahuje "SÉRIE"
            // pokud ano, vezmi todle 787 (a nadřazený part [g]), jinak ne
            ValFieldGroup field787 = viewableRecord.query("d787#" + i + ".it");
            // The $g part is queried for every index but is used only when that 787 passes the
            // test below.
            ValFieldGroup part = viewableRecord.query("d787#" + i + ".g");
            // By Java precedence the test is (non-empty and contains "cyklu") or (raw text
            // contains "SÉRIE"). The upper-casing applies only to the second check, so "série" in
            // any case matches, while "cyklu" is tested exactly as written.
            if ((!field787.isEmpty() && field787.contains("cyklu")) || field787.getRaw().toUpperCase().contains("SÉRIE")) {

                // The empty strings drop the 787 code prefix and the field separator; the
                // subfields $i and $t are printed as words, one space between them.
                String field787Value = recordDetailPrinter.group(field787, "", "", "", " "); // remove 787 code prefix for it
                // A missing $g gives a null part rather than an empty string, so each related item
                // carries either a real part value or null.
                String partValue = part.isEmpty() ? null : part.toString();
                relatedRecordItems.add(new DocumentDetailViewResponse.RelatedRecordItem(field787Value, partValue));
            }
        }

        // One preview item is made per value returned by the URL subfield query; with no values
        // the list stays empty, not null.
        List<DocumentDetailViewResponse.FilePreviewItem> filePreviewItems = new ArrayList<>();
        ValFieldGroup field1856u = viewableRecord.query(RecordWellKnownFields.OurExternalLoanLink.UrlAddress.QUERY_CODE);
        if (field1856u.isAny()) {
            // The label is chosen in order. A value containing format=pdf is labelled PDF, even if
            // it also contains format=epub. Otherwise a value containing format=epub is labelled
            // EPUB. Any other value uses the raw URL text itself as its label.
            field1856u.getAll().forEach(i -> {
                filePreviewItems.add(new DocumentDetailViewResponse.FilePreviewItem(
                        i.getRaw(),
                        Texts.ofNative(i.getRaw().contains("format=pdf") ? "PDF" : (i.getRaw().contains("format=epub") ? "EPUB" : i.getRaw()))
                ));
            });
        }

        // The trailing booleans are evaluated here for the current user and department. Record
        // create permission is checked against the document's type, utility actions against its
        // id–fond pair, and the rest against the document itself. commentStyleProvider is asked
        // twice, once for the enabled flag and once for the anonymous-user flag.
        return new DocumentDetailViewResponse(
                layout,
                viewableRecord,
                getViewableFields(document),
                searchElsewhereLinks,
                externalDetailLinks,
                exemplarTabsByBuildingsEnabledDepartmentedProvider.getOn(ctx),
                exemplarStatusesProvider.getOn(ctx),
                nextToCoverParagraph,
                underCoverParagraph,
                nextToHeaderParagraph,
                citationService.getAvailableStyles(),
                commentStyleProvider.getOn(ctx).isEnabled(),
                commentStyleProvider.getOn(ctx).isEnabledForAnonyms(),
                exemplarsView,
                exportLinks,
                documentTabsConfiguration,
                sf100abcFieldValue,
                sf1995aFieldValue,
                relatedRecordItems,
                filePreviewItems,
                ratingEnabledProvider.getOn(ctx),
                securityManager.can(RecordSecurityActions.RECORD_EDIT, currentAuth, ctx, document),
                securityManager.can(RecordSecurityActions.RECORD_CREATE_OF_KIND, currentAuth, ctx, document.getType()),
                securityManager.can(RecordSecurityActions.FILES_MANAGE_OF_RECORD, currentAuth, ctx, document),
                securityManager.can(RecordSecurityActions.RECORD_HOLDING_DELETE_OF_RECORD, currentAuth, ctx, document),
                securityManager.can(RecordSecurityActions.RECORD_HOLDING_DISCARD_OF_RECORD, currentAuth, ctx, document),
                !assignableRecordDepartmentsAuthenticatedContextualProvider.resolveAcceptableValues(document, ctx, currentAuth).isEmpty(),
                securityManager.can(RecordCollectionSecurityActions.COLLECTIONS_INSERT_RECORD, currentAuth, ctx, document),
                securityManager.can(RecordSecurityActions.RECORD_UTILITY_ACTION_OF_RECORD, currentAuth, ctx, document.idFondPair()),
                securityManager.can(RecordSecurityActions.RECORD_INFORMATION_SHOW_OF_RECORD, currentAuth, ctx, document)
        );
    }
}
