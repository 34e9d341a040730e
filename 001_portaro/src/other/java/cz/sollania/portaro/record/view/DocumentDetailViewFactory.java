/*
 * Builds the complete view model for a document detail page for one request. The constructor
 * passes the shared field-filter and tab settings to AbstractRecordDetailViewFactory and keeps the
 * document-specific collaborators itself. createView then gathers everything the page needs: three
 * rendered paragraphs, outside links, tab visibility flags from department settings and security
 * checks, detail-table rows, the exemplar list view and export links. All of it goes into a single
 * DocumentDetailView. Every department-dependent value is read through a ContextualProvider for
 * the current department, so the same factory instance serves all departments.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarListSorter;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.exemplar.LazyLoadedExemplarList;
import cz.sollania.portaro.export.ExportDescriptorLoader;
import cz.sollania.portaro.loan.LoanSecurityActions;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.record.citation.CitationService;
import cz.sollania.portaro.record.comment.CommentStyle;
import cz.sollania.portaro.record.document.RichDocument;
import cz.sollania.portaro.record.link.DocumentLinkLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.view.domain.DocumentExemplarsViewManager;
import cz.sollania.portaro.view.domain.html.TableRow;
import cz.sollania.portaro.view.domain.paragraph.RecordParagraph;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

/**
 * Implements RecordDetailViewFactory explicitly, and its own createView calls showDetailTab,
 * showMarcTab, getExpandedViewableFields and getDetailTabRows, which come from the abstract
 * parent.
 */
public class DocumentDetailViewFactory extends AbstractRecordDetailViewFactory implements RecordDetailViewFactory {

    /**
     * Three paragraph templates, one each for beside the cover, beside the header and under the
     * cover; all are rendered with the same additional model in createView.
     */
    @NonNull private final RecordParagraph documentNextToCoverParagraph;
    @NonNull private final RecordParagraph documentNextToHeaderParagraph;
    @NonNull private final RecordParagraph documentUnderCoverParagraph;

    /**
     * Read twice per view, once for whether comments are enabled and once for whether they are
     * enabled for anonymous users.
     */
    @NonNull private final ContextualProvider<Department, CommentStyle> commentStyleProvider;

    /**
     * Holds a citation service setting per department; createView treats any value other than
     * exactly "Off" (case-sensitive) as showing citations.
     */
    @NonNull private final ContextualProvider<Department, String> citationServiceProvider;
    @NonNull private final ContextualProvider<Department, Boolean> exemplarsTabEnabledProvider;

    @NonNull private final CitationService citationService;

    /**
     * Passed straight into the view as flags and status lists; this class does not interpret them.
     */
    @NonNull private final ContextualProvider<Department, Boolean> exemplarTabsByBuildingsEnabledDepartmentedProvider;
    @NonNull private final ContextualProvider<Department, List<Integer>> exemplarStatusesProvider;

    /**
     * Both loaders take the document and return the links for their own section of the page.
     */
    @NonNull private final DocumentLinkLoader externalDetailDocumentLinkLoader;
    @NonNull private final DocumentLinkLoader searchElsewhereDocumentLinkLoader;
    /**
     * Used only inside the lazily loaded exemplar list placed into the paragraph model, not for
     * the exemplars tab view.
     */
    @NonNull private final PageSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;
    @NonNull private final ExemplarListSorter exemplarListSorter;

    /**
     * Builds the exemplars tab view from the document, authentication and department.
     */
    @NonNull private final DocumentExemplarsViewManager documentExemplarsViewManager;

    @NonNull private final ExportDescriptorLoader exportDescriptorLoader;

    /**
     * Decides the exemplars, loans and record-operations flags for the current user and
     * department.
     */
    @NonNull private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull private final DepartmentAccessor departmentAccessor;
    /**
     * Copied as is into the view to decide whether the articles tab is shown.
     */
    @NonNull private final ContextualProvider<Department, Boolean> articlesTabShowingDepartmentedProvider;

    public DocumentDetailViewFactory(final Translator<Department> translator,
                                     final ContextualProvider<Department, String> serverUrlProvider,
                                     final RecordParagraph documentNextToCoverParagraph,
                                     final RecordParagraph documentNextToHeaderParagraph,
                                     final RecordParagraph documentUnderCoverParagraph,
                                     final ContextualProvider<Department, Boolean> showAllFieldsProvider,
                                     final ContextualProvider<Department, FieldTypeFilter> showedRecordFieldsFilterProvider,
                                     final ContextualProvider<Department, Map<Integer, FieldTypeFilter>> showedRecordFieldsFiltersByFondsProvider,
                                     final ContextualProvider<Department, Boolean> detailTabEnabledProvider,
                                     final ContextualProvider<Department, Boolean> marcTabEnabledProvider,
                                     final ContextualProvider<Department, Boolean> exemplarsTabEnabledProvider,
                                     final ContextualProvider<Department, CommentStyle> commentStyleProvider,
                                     final ContextualProvider<Department, String> citationServiceProvider,
                                     final CitationService citationService,
                                     final ContextualProvider<Department, Boolean> exemplarTabsByBuildingsEnabledDepartmentedProvider,
                                     final ContextualProvider<Department, List<Integer>> exemplarStatusesProvider,
                                     final DocumentLinkLoader externalDetailDocumentLinkLoader,
                                     final DocumentLinkLoader searchElsewhereDocumentLinkLoader,
                                     final PageSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader,
                                     final ExemplarListSorter exemplarListSorter,
                                     final DocumentExemplarsViewManager documentExemplarsViewManager,
                                     final ExportDescriptorLoader exportDescriptorLoader,
                                     final cz.sollania.portaro.security.SecurityManager securityManager,
                                     final DepartmentAccessor departmentAccessor,
                                     final ContextualProvider<Department, Boolean> articlesTabShowingDepartmentedProvider) {
        // Field filters, the show-all-fields switch, translator, server URL provider and the MARC
        // and detail tab switches belong to the parent, which uses them to implement the
        // RecordDetailViewFactory methods.
        super(showedRecordFieldsFiltersByFondsProvider, showedRecordFieldsFilterProvider, showAllFieldsProvider,
                translator, serverUrlProvider, marcTabEnabledProvider, detailTabEnabledProvider);
        this.documentNextToCoverParagraph = documentNextToCoverParagraph;
        this.documentNextToHeaderParagraph = documentNextToHeaderParagraph;
        this.documentUnderCoverParagraph = documentUnderCoverParagraph;
        this.exemplarsTabEnabledProvider = exemplarsTabEnabledProvider;
        this.commentStyleProvider = commentStyleProvider;
        this.citationServiceProvider = citationServiceProvider;
        this.citationService = citationService;
        this.exemplarTabsByBuildingsEnabledDepartmentedProvider = exemplarTabsByBuildingsEnabledDepartmentedProvider;
        this.exemplarStatusesProvider = exemplarStatusesProvider;
        this.externalDetailDocumentLinkLoader = externalDetailDocumentLinkLoader;
        this.searchElsewhereDocumentLinkLoader = searchElsewhereDocumentLinkLoader;
        this.exemplarSearchLoader = exemplarSearchLoader;
        this.exemplarListSorter = exemplarListSorter;
        this.documentExemplarsViewManager = documentExemplarsViewManager;
        this.exportDescriptorLoader = exportDescriptorLoader;
        this.securityManager = securityManager;
        this.departmentAccessor = departmentAccessor;
        this.articlesTabShowingDepartmentedProvider = articlesTabShowingDepartmentedProvider;
    }

    /**
     * The order of the constructor arguments of DocumentDetailView below must match its
     * declaration exactly, because many of them are booleans or lists of the same type that the
     * compiler cannot tell apart.
     */
    public DocumentDetailView createView(RichDocument document, UserAuthentication currentAuth, Department currentDepartment,
                                         String serverUrl, Locale locale) {
        Map<String, Object> additionalRecordParagraphModel = new HashMap<>();
        // Registered under the key "exemplarList" so paragraph templates can refer to exemplars;
        // the list is created lazily, so exemplars are searched only if a template actually uses
        // them.
        additionalRecordParagraphModel.put("exemplarList", LazyLoadedExemplarList.create(exemplarSearchLoader, exemplarListSorter, departmentAccessor, document, currentDepartment));

        // Both link lists depend only on the document, not on the user or department.
        List<? extends Link> searchElsewhereLinks = searchElsewhereDocumentLinkLoader.getByDocument(document);
        List<? extends Link> externalDetailLinks = externalDetailDocumentLinkLoader.getByDocument(document);

        // All three paragraphs share one model map, so anything one build adds to it would be
        // visible to the builds that follow.
        String nextToCoverParagraph = documentNextToCoverParagraph.build(document, currentDepartment, locale, serverUrl, additionalRecordParagraphModel);
        String underCoverParagraph = documentUnderCoverParagraph.build(document, currentDepartment, locale, serverUrl, additionalRecordParagraphModel);
        String nextToHeaderParagraph = documentNextToHeaderParagraph.build(document, currentDepartment, locale, serverUrl, additionalRecordParagraphModel);

        // Example: a setting of "Off" gives false, while "off" or any other value gives true.
        boolean citationShowingDepartmentedProvider = !citationServiceProvider.getOn(currentDepartment).equals("Off");
        // The exemplars tab needs both the department switch and the permission; && skips the
        // permission check when the switch is off.
        boolean exemplarsShowing = exemplarsTabEnabledProvider.getOn(currentDepartment) &&
                securityManager.can(ExemplarSecurityActions.EXEMPLARS_SHOW_OF_DOCUMENT, currentAuth, currentDepartment, document);

        // Loans and operations visibility depend only on permissions, with no department switch.
        boolean loansShowing = securityManager.can(LoanSecurityActions.LOANS_SHOW_OF_DOCUMENT, currentAuth, currentDepartment, document);
        boolean operationsShowing = securityManager.can(RecordSecurityActions.RECORD_OPERATIONS_SHOW_OF_RECORD, currentAuth, currentDepartment, document);

        //detail
        List<TableRow> detailTableRows = getDetailTabRows(document, locale, currentDepartment);
        // Built even when exemplarsShowing is false; the flag and the view go to
        // DocumentDetailView separately.
        ExemplarListView exemplarsView = documentExemplarsViewManager.createView(document, currentAuth, currentDepartment);

        //exports
        List<Link> exportLinks = PortaroUrls.getExportLinks(exportDescriptorLoader.getAllByTags(List.of("record", "download")), serverUrl, document.getId());

        // Passes department values such as tabs-by-buildings, exemplar statuses, comment style and
        // the articles tab straight from their providers, together with the values computed above.
        return new DocumentDetailView(
                document, getExpandedViewableFields(document), searchElsewhereLinks, externalDetailLinks,
                exemplarTabsByBuildingsEnabledDepartmentedProvider.getOn(currentDepartment), exemplarStatusesProvider.getOn(currentDepartment),
                nextToCoverParagraph, underCoverParagraph, nextToHeaderParagraph,
                citationShowingDepartmentedProvider, citationService.getAvailableStyles(),
                showDetailTab(currentAuth, currentDepartment),
                showMarcTab(currentAuth, currentDepartment),
                exemplarsShowing, loansShowing, operationsShowing,
                commentStyleProvider.getOn(currentDepartment).isEnabled(), commentStyleProvider.getOn(currentDepartment).isEnabledForAnonyms(),
                articlesTabShowingDepartmentedProvider.getOn(currentDepartment),
                detailTableRows, exemplarsView, exportLinks
        );
    }

}
