/*
 * Wires the record web layer as Spring beans: REST and page controllers for record editing, detail
 * views, holdings, mail, rating, citation and exports, plus the factories, converters and
 * exporters they share. Each bean method builds its object from constructor-injected collaborators
 * and from setting providers taken from settingLoader, so many values are looked up per department
 * through providers rather than fixed here. Because the class is a @Configuration, calling one
 * bean method from another returns the container's shared instance, so converters, the citation
 * service and the exporters are reused across controllers instead of being rebuilt. Once the
 * application is ready, registerModule adds converters, permissions, a translator and, when the
 * exports feature is on, prefix-keyed exporters to shared registries.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualFunction;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.auth.current.CurrentAuthWebResolver;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualBiFunction;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.ChainingConverter;
import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;
import cz.sollania.portaro.commons.convert.PrefixRemovingStringToEConverter;
import cz.sollania.portaro.commons.convert.SingleItemConverterByListConverter;
import cz.sollania.portaro.commons.date.DateRangeToStringConverter;
import cz.sollania.portaro.commons.date.DatetimeRangeToTimezonedStringConverter;
import cz.sollania.portaro.commons.date.InstantToStringConverter;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.localization.ExtensibleTranslator;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.filter.ConjunctionObjectFilter;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Repository;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.contextual.ContextualVisibleDepartmentsLoader;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarListSorter;
import cz.sollania.portaro.export.ExportDescriptorLoader;
import cz.sollania.portaro.export.Exporter;
import cz.sollania.portaro.export.ExporterResolver;
import cz.sollania.portaro.export.MultipleItemsExporterBySingleItemExporter;
import cz.sollania.portaro.export.SearchedItemsExporter;
import cz.sollania.portaro.export.SingleItemExporterByMultipleItemsExporter;
import cz.sollania.portaro.export.XlsFileExporterByCsvExporter;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.formconfig.valueeditor.AuthenticatedAcceptableValuesResolver;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.licence.FeatureManager;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.marcxml.convert.JacksonRecordMarcDtoToStringConverter;
import cz.sollania.portaro.marcxml.model.StrictRecordMarcDto;
import cz.sollania.portaro.prop.ObjectPropertiesGenerator;
import cz.sollania.portaro.record.DefaultRecordExportsGenerator;
import cz.sollania.portaro.record.IdsToRecordsConverter;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordExportsGenerator;
import cz.sollania.portaro.record.RecordForbiddenEvaluator;
import cz.sollania.portaro.record.RecordHeaderResponse.RecordIdFondPairToHeaderResponseConverter;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.RecordStatusResolver;
import cz.sollania.portaro.record.SimilarRecordsLoader;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.authority.RecordHierarchyLoader;
import cz.sollania.portaro.record.bulkedit.RecordBulkeditor;
import cz.sollania.portaro.record.citation.CitationApiController;
import cz.sollania.portaro.record.citation.CitationService;
import cz.sollania.portaro.record.citation.CitationServiceCitaceCom;
import cz.sollania.portaro.record.citation.CitationServiceNoOp;
import cz.sollania.portaro.record.citation.CitationServiceRoutingProxy;
import cz.sollania.portaro.record.citation.CitationServiceTemplateEngine;
import cz.sollania.portaro.record.copy.TransactionalRecordCopier;
import cz.sollania.portaro.record.creation.RecordsFromFilesCreatorService;
import cz.sollania.portaro.record.deletion.RecordDeleter;
import cz.sollania.portaro.record.deletion.RecordHoldingDeletionCommand;
import cz.sollania.portaro.record.deletion.RecordHoldingsSubtreeDeleter;
import cz.sollania.portaro.record.deletion.RecordHoldingsSubtreeDeletionCommand;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.LessThan1000RecordFieldFilter;
import cz.sollania.portaro.record.discardation.RecordHoldingDiscarder;
import cz.sollania.portaro.record.document.AuthoritySourceDocumentProvider;
import cz.sollania.portaro.record.document.DocumentContentTypeResolver;
import cz.sollania.portaro.record.document.RecordRelatedRecordsLoader;
import cz.sollania.portaro.record.document.SpringDbRecordArticlesLoader;
import cz.sollania.portaro.record.document.SpringDbRecordPartsLoader;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.edit.RecordFieldEditor;
import cz.sollania.portaro.record.edit.authorityfield008.AuthorityField008DefinitionsLoader;
import cz.sollania.portaro.record.edit.field007.Field007DefinitionsLoader;
import cz.sollania.portaro.record.edit.field008.Field008DefinitionsLoader;
import cz.sollania.portaro.record.edit.fieldshierarchy.FieldValueCommandResolver;
import cz.sollania.portaro.record.evaluation.RatingLoader;
import cz.sollania.portaro.record.evaluation.RatingSaver;
import cz.sollania.portaro.record.export.csv.CsvFileRecordsExporter;
import cz.sollania.portaro.record.export.html.HtmlFileDocumentsExporter;
import cz.sollania.portaro.record.export.marc.BasicRecordsToMarcDtosConverter;
import cz.sollania.portaro.record.export.ris.RisFileDocumentExporter;
import cz.sollania.portaro.record.file.RecordWithAttachmentSaveCommand;
import cz.sollania.portaro.record.file.cover.CoverService;
import cz.sollania.portaro.record.holding.RecordHolding;
import cz.sollania.portaro.record.holding.RecordHoldingLoader;
import cz.sollania.portaro.record.holding.RecordHoldingUpserter;
import cz.sollania.portaro.record.lastvisiteddocuments.LastVisitedDocumentsList;
import cz.sollania.portaro.record.lastvisiteddocuments.LimitedSizeLastVisitedDocumentsList;
import cz.sollania.portaro.record.link.RecordLinkLoader;
import cz.sollania.portaro.record.merge.RecordMerger;
import cz.sollania.portaro.record.newestdocuments.NewestDocumentsService;
import cz.sollania.portaro.record.operation.CachingRecordEditLevelProvider;
import cz.sollania.portaro.record.operation.RecordOperation;
import cz.sollania.portaro.record.operation.RecordOperationResponse;
import cz.sollania.portaro.record.revision.RecordRevisionApiController;
import cz.sollania.portaro.record.revision.RecordRevisionLoader;
import cz.sollania.portaro.record.sec.CurrentAuthFondsLoader;
import cz.sollania.portaro.record.util.RecordRefresher;
import cz.sollania.portaro.record.view.AuthorityDetailViewFactory;
import cz.sollania.portaro.record.view.DocumentDetailViewFactory;
import cz.sollania.portaro.record.view.FieldTypeFilter;
import cz.sollania.portaro.record.view.GenericRecordDetailViewFactory;
import cz.sollania.portaro.record.view.RelatedRecordsCountLoader;
import cz.sollania.portaro.record.view.RelatedRecordsCountLoaderAppserverSearch;
import cz.sollania.portaro.record.view.UserInteractionRecordEditation;
import cz.sollania.portaro.record.view.UserInteractionRecordEditationFactory;
import cz.sollania.portaro.record.view.ViewableRecordEditationFactory;
import cz.sollania.portaro.record.view.localization.RecordDatableIdText;
import cz.sollania.portaro.record.view.localization.RecordDatableIdTextTranslator;
import cz.sollania.portaro.record.view.show.CompositeRecordShowListener;
import cz.sollania.portaro.record.view.show.RecordShowListener;
import cz.sollania.portaro.search.InternalSearchResult;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.SearchService;
import cz.sollania.portaro.search.factory.SearchFactoryResolver;
import cz.sollania.portaro.search.view.RecordToViewableRecordsConverter;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.template.BasicTemplateDescriptor;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateDescriptorLoader;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.TemplateLoadingExportDescriptorLoader;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.contact.Email;
import cz.sollania.portaro.user.relation.RepresentableUserLoader;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.view.SimpleViewableItemsTypedConverter;
import cz.sollania.portaro.view.ViewableItemsConverter;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;
import cz.sollania.portaro.view.domain.CurrentPage;
import cz.sollania.portaro.view.domain.DocumentExemplarsViewFactory;
import cz.sollania.portaro.view.domain.LoginView;
import cz.sollania.portaro.view.domain.menu.MenuItem;
import cz.sollania.portaro.view.domain.paragraph.RecordParagraph;
import cz.sollania.portaro.view.domain.paragraph.StringTemplateParagraph;
import cz.sollania.portaro.view.domain.paragraph.TemplateDescriptorParagraph;
import cz.sollania.portaro.view.web.CatalogWebSettingsKeys;
import cz.sollania.portaro.view.web.page.AuthorityPageController;
import cz.sollania.portaro.view.web.page.DocumentPageController;
import cz.sollania.portaro.view.web.page.RecordPageController;
import cz.sollania.portaro.view.web.rest.NewestDocumentsApiController;
import cz.sollania.portaro.view.web.rest.page.CurrentPageController;
import cz.sollania.portaro.view.web.rest.page.PageDataApiController;
import cz.sollania.portaro.view.web.rest.record.FieldsDefinitionsApiController;
import cz.sollania.portaro.view.web.rest.record.RatingApiController;
import cz.sollania.portaro.view.web.rest.record.RecordApiController;
import cz.sollania.portaro.view.web.rest.record.RecordBulkEditApiController;
import cz.sollania.portaro.view.web.rest.record.RecordDetailViewApiController;
import cz.sollania.portaro.view.web.rest.record.RecordEditationApiController;
import cz.sollania.portaro.view.web.rest.record.RecordExtrasController;
import cz.sollania.portaro.view.web.rest.record.RecordHierarchyApiController;
import cz.sollania.portaro.view.web.rest.record.RecordHoldingApiController;
import cz.sollania.portaro.view.web.rest.record.RecordMailApiController;
import cz.sollania.portaro.view.web.rest.record.RecordMailSecurityActions;
import cz.sollania.portaro.view.web.rest.record.RecordRelationsApiController;
import cz.sollania.portaro.view.web.rest.record.RecordTemplatedBodyMailSendRequest;
import cz.sollania.portaro.view.web.rest.record.SimilarDocumentsApiController;
import cz.sollania.portaro.view.web.rest.record.VisitedApiController;
import cz.sollania.portaro.web.bot.BotFinder;
import cz.sollania.portaro.web.page.CurrentPageFactory;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.web.client.RestOperations;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.LocaleResolver;

import static cz.sollania.portaro.commons.CommonsConstants.UTC_ZONE_PROVIDER;
import static cz.sollania.portaro.config.SettingKeys.AUTHORITY_DETAIL_TAB_ENABLED;
import static cz.sollania.portaro.config.SettingKeys.AUTHORITY_HIERARCHY_ROOT;
import static cz.sollania.portaro.config.SettingKeys.CENTRAL_INDEX_ENABLED;
import static cz.sollania.portaro.config.SettingKeys.CITATION_DOCTYPES_BY_FONDS;
import static cz.sollania.portaro.config.SettingKeys.CITATION_SERVICE;
import static cz.sollania.portaro.config.SettingKeys.COMMENT_STYLE;
import static cz.sollania.portaro.config.SettingKeys.DOCUMENT_ARTICLES_TAB_ENABLED;
import static cz.sollania.portaro.config.SettingKeys.DOCUMENT_DETAIL_FIELDS_FILTER;
import static cz.sollania.portaro.config.SettingKeys.DOCUMENT_DETAIL_TAB_ENABLED;
import static cz.sollania.portaro.config.SettingKeys.DOCUMENT_EXEMPLARS_TAB_ENABLED;
import static cz.sollania.portaro.config.SettingKeys.DOCUMENT_NEXT_TO_COVER_TEMPLATE;
import static cz.sollania.portaro.config.SettingKeys.DOCUMENT_NEXT_TO_HEADER_TEMPLATE;
import static cz.sollania.portaro.config.SettingKeys.DOCUMENT_PARTS_CONTAINING_FIELD_NUMBERS;
import static cz.sollania.portaro.config.SettingKeys.DOCUMENT_UNDER_COVER_TEMPLATE;
import static cz.sollania.portaro.config.SettingKeys.EXEMPLAR_COLUMNS_BY_FONDS;
import static cz.sollania.portaro.config.SettingKeys.EXEMPLAR_DEFAULT_COLUMNS;
import static cz.sollania.portaro.config.SettingKeys.EXEMPLAR_STATUSES;
import static cz.sollania.portaro.config.SettingKeys.EXEMPLAR_TABS_BY_BUILDINGS_ENABLED;
import static cz.sollania.portaro.config.SettingKeys.ISSUE_COLUMNS;
import static cz.sollania.portaro.config.SettingKeys.RATING_ENABLED;
import static cz.sollania.portaro.config.SettingKeys.RECORD_DETAIL_FIELDS_FILTERS_BY_FONDS;
import static cz.sollania.portaro.config.SettingKeys.RECORD_MARC_TAB_ENABLED;
import static cz.sollania.portaro.config.SettingKeys.SEARCH_AUTHORITY_TEMPLATE;
import static cz.sollania.portaro.config.SettingKeys.SEARCH_DOCUMENT_MORE_TEMPLATE;
import static cz.sollania.portaro.config.SettingKeys.SEARCH_DOCUMENT_TEMPLATE;
import static cz.sollania.portaro.config.SettingKeys.SHOW_ALL_RECORD_FIELDS_ENABLED;
import static cz.sollania.portaro.config.SettingKeys.SIMILAR_DOCUMENTS_LIMIT;
import static cz.sollania.portaro.marcxml.MarcConstants.MARCXML_INSTANT_FORMATTER;
import static cz.sollania.portaro.record.RecordSettingKeys.FORBIDDEN_RECORDS;
import static cz.sollania.portaro.record.RecordSettingKeys.FORBIDDEN_RECORD_STATUSES;
import static cz.sollania.portaro.record.RecordSettingKeys.NEWS_TEMPLATE;
import static cz.sollania.portaro.setting.CoreSettingKeys.DEFAULT_LOCALE;
import static cz.sollania.portaro.template.Templates.TEMPLATE_AUTHORITY_EXTERNAL_SEARCH;
import static cz.sollania.portaro.template.Templates.TEMPLATE_DOCUMENTS_DOC;
import static cz.sollania.portaro.template.Templates.TEMPLATE_DOCUMENT_CITATION;
import static cz.sollania.portaro.template.Templates.TEMPLATE_DOCUMENT_EXTERNAL_SEARCH;
import static cz.sollania.portaro.template.Templates.TEMPLATE_DOCUMENT_MAIL;
import static cz.sollania.portaro.template.Templates.TEMPLATE_DOCUMENT_RIS;
import static cz.sollania.portaro.template.Templates.TEMPLATE_RECORDS_CSV;
import static cz.sollania.portaro.view.ViewFormat.STANDARD;
import static cz.sollania.portaro.view.ViewFormat.TABLE_ROW;
import static cz.sollania.portaro.view.web.CatalogWebSettingsKeys.LAYOUT_AUTHORITY_DETAIL;
import static cz.sollania.portaro.view.web.CatalogWebSettingsKeys.LAYOUT_DOCUMENT_DETAIL;
import static cz.sollania.portaro.view.web.CatalogWebSettingsKeys.LAYOUT_RECORD_DETAIL;

@AllArgsConstructor(onConstructor_ = @ConstructorProperties({
        "notCriticalJdbcTemplate",
        "queryFactory",
        "publicContextPath",
        "settingLoader",
        "serverUrlProvider",
        "rest",
        "recordLoader",
        "recordStringIdPrefixDispatchingLoader",
        "recordStatusesByIdsLoader",
        "recordHierarchyLoader",
        "recordRevisionLoader",
        "authorityByKindedIdLoader",
        "nonDetailedDocumentByKindedIdLoader",
        "richRecordLoader",
        "nonDetailedRichRecordLoader",
        "recordIdByField1ValueLoader",
        "recordPropertiesGenerator",
        "authoritySourceDocumentProvider",
        "recordShowCountSaver",
        "currentAuthEditableDepartmentsLoader",
        "currentAuthEditableFondsLoader",
        "featureManager",
        "exporterResolver",
        "recordSearchService",
        "departmentAccessor",
        "currentAuthShowableFondsLoader",
        "ratingSaver",
        "ratingLoader",
        "coverService",
        "botFinder",
        "translator",
        "templateEngine",
        "exportDescriptorLoader",
        "externalDetailRecordLinkLoader",
        "searchElsewhereRecordLinkLoader",
        "exemplarSearchLoader",
        "exemplarListSorter",
        "securityManager",
        "searchFactoryResolver",
        "mailService",
        "contactManager",
        "templateDescriptorLoader",
        "recordEditationFactory",
        "recordEditationHelper",
        "recordEditationRepository",
        "viewableRecordEditationFactory",
        "recordHoldingLoader",
        "recordHoldingUpserter",
        "recordHoldingDeleter",
        "recordDeleter",
        "recordHoldingDiscarder",
        "recordMerger",
        "recordEditLevelProvider",
        "documentContentTypeResolver",
        "templateLoadingExportDescriptorLoader",
        "field007DefinitionsLoader",
        "field008DefinitionsLoader",
        "permissionRegistry",
        "viewableItemsConverter",
        "documentFondsDisabledProvider",
        "authorityField008DefinitionsLoader",
        "assignableRecordDepartmentsAuthenticatedContextualProvider",
        "fieldValueCommandResolver",
        "recordWithAttachmentSaver",
        "defaultTransactionTemplateFactory",
        "recordEntryFieldTypeIdResolver",
        "directoryLoader",
        "fileSearchLoader",
        "fileDataStreamer",
        "portaroUserProvider",
        "authenticationHolder",
        "executorService",
        "localeResolver",
        "currentPageFactory",
        "loginViewDepartmentedProvider",
        "representableUserLoader",
        "forbiddenMenuItems",
        "menuItemsAuthenticatedContextualProvider",
        "currentAuthWebResolver",
        "numberOfUserAttentionRequiringActionsProvider",
        "userLoader",
        "fieldTypeLoader",
        "recordFieldEditor",
        "recordStatusResolver",
        "similarRecordsLoader",
        "lastVisitedDocuments",
        "newestDocumentsService",
        "assignableDepartmentsLoader",
        "visibleRecordHoldingsResolver",
        "permissionFactory",
        "recordRefresher",
        "recordIdStringIdPrefixDispatchingLoader",
        "detailedSearchResultConverter",
        "contextHierarchyLoader",
        "recordCache"
}))
@Configuration
public class RecordViewConfig {

    // Passed as the feature name to the asserter built in ratingApiController, which checks the
    // RATING_ENABLED setting; it is not the key that registerModule checks with featureManager.
    public static final String FEATURE_NAME = "Rating";

    // Cap on how many items each searched-records exporter is given. The same constant is passed
    // as the argument of the export.LimitXRecords text in registerModule, so the limit shown
    // beside the export buttons always equals the one applied; change it here and both follow.
    private static final int SEARCHED_RECORDS_LIMIT_ITEMS = 400;

    // Every @NonNull field makes the Lombok constructor throw NullPointerException for a null
    // argument, so a missing collaborator fails when the configuration is created, not later on
    // the first request. This template is used only by the articles and parts loaders.
    @NonNull
    private final NamedParameterJdbcOperations notCriticalJdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final Provider<@NonNull String> publicContextPath;
    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider;
    @NonNull
    private final RestOperations rest;
    // Three fields share the type IdAndIdsLoadable<Record, UUID> (this one, richRecordLoader and
    // nonDetailedRichRecordLoader), so only the name in @ConstructorProperties decides which bean
    // each one receives.
    @NonNull
    private final IdAndIdsLoadable<Record, UUID> recordLoader;
    // Loads a record from a string id, unlike recordIdStringIdPrefixDispatchingLoader further
    // down, which resolves a string id only to a UUID. The detail-view controller and the record
    // controller get this one, while the bulk-edit controller gets the UUID resolver.
    @NonNull
    private final ByIdLoadable<cz.sollania.portaro.record.@NonNull Record, String> recordStringIdPrefixDispatchingLoader;
    @NonNull
    private final AllByIdsLoadable<RecordStatus, Integer> recordStatusesByIdsLoader;
    @NonNull
    private final RecordHierarchyLoader recordHierarchyLoader;
    @NonNull
    private final RecordRevisionLoader recordRevisionLoader;
    // Authorities and documents are loaded here by an Integer id, apart from the UUID-keyed
    // loaders; the authority page controller and the document page controller are the only users
    // of these two.
    @NonNull
    private final ByIdLoadable<Record, Integer> authorityByKindedIdLoader;
    @NonNull
    private final IdAndIdsLoadable<Record, Integer> nonDetailedDocumentByKindedIdLoader;
    // Used only by the articles and parts loaders to turn the rows they find into records; the
    // page controllers get nonDetailedRichRecordLoader instead.
    @NonNull
    private final IdAndIdsLoadable<Record, UUID> richRecordLoader;
    @NonNull
    private final IdAndIdsLoadable<Record, UUID> nonDetailedRichRecordLoader;
    // Maps a string value to a record UUID; it is handed only to DocumentPageController, next to
    // the Integer-id document loader.
    @NonNull
    private final ByIdLoadable<@NonNull UUID, String> recordIdByField1ValueLoader;
    @NonNull
    private final ObjectPropertiesGenerator<Record> recordPropertiesGenerator;
    @NonNull
    private final AuthoritySourceDocumentProvider authoritySourceDocumentProvider;
    @NonNull
    private final RecordShowListener recordShowCountSaver;
    // Editable departments go to the exemplar view factory, while editable fonds go to the
    // editation controller; the shown code makes no other use of either.
    @NonNull
    private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
    @NonNull
    private final CurrentAuthFondsLoader currentAuthEditableFondsLoader;
    @NonNull
    private final FeatureManager featureManager;
    @NonNull
    private final ExporterResolver exporterResolver;
    // The search service is shared by the document page controller, the related-records count
    // loader and the bulk editor; its results carry String items, which the bulk editor turns into
    // records through detailedSearchResultConverter.
    @NonNull
    private final SearchService<InternalSearchResult<String, MapBackedParams, RangePaging>, MapBackedParams> recordSearchService;
    @NonNull
    private final HierarchyLoader<Department> departmentAccessor;
    // Showable fonds, unlike the editable fonds above, limit only the related-records count loader
    // in this class.
    @NonNull
    private final CurrentAuthFondsLoader currentAuthShowableFondsLoader;
    @NonNull
    private final RatingSaver ratingSaver;
    @NonNull
    private final RatingLoader ratingLoader;
    @NonNull
    private final CoverService coverService;
    @NonNull
    private final BotFinder botFinder;
    @NonNull
    private final ExtensibleTranslator<Department> translator;
    @NonNull
    private final TemplateEngine templateEngine;
    @NonNull
    private final ExportDescriptorLoader exportDescriptorLoader;
    // Both link loaders share one type, so the constructor names keep external-detail links and
    // search-elsewhere links apart; DocumentDetailViewFactory takes them in that order.
    @NonNull
    private final RecordLinkLoader externalDetailRecordLinkLoader;
    @NonNull
    private final RecordLinkLoader searchElsewhereRecordLinkLoader;
    @NonNull
    private final PageSearchLoader<MapBackedParams, Exemplar, RangePaging> exemplarSearchLoader;
    @NonNull
    private final ExemplarListSorter exemplarListSorter;
    @NonNull
    private final SecurityManager securityManager;
    @NonNull
    private final SearchFactoryResolver searchFactoryResolver;
    @NonNull
    private final MailService mailService;
    @NonNull
    private final ContactManager contactManager;
    @NonNull
    private final TemplateDescriptorLoader templateDescriptorLoader;
    @NonNull
    private final RecordEditationFactory recordEditationFactory;
    @NonNull
    private final RecordEditationHelper recordEditationHelper;
    // Stores the UserInteractionRecordEditation objects by String id; only the editation
    // controller reads and writes it here.
    @NonNull
    private final Repository<UserInteractionRecordEditation, String> recordEditationRepository;
    @NonNull
    private final ViewableRecordEditationFactory viewableRecordEditationFactory;
    @NonNull
    private final RecordHoldingLoader recordHoldingLoader;
    @NonNull
    private final RecordHoldingUpserter recordHoldingUpserter;
    @NonNull
    private final Deleter<RecordHoldingDeletionCommand> recordHoldingDeleter;
    @NonNull
    private final RecordDeleter recordDeleter;
    @NonNull
    private final RecordHoldingDiscarder recordHoldingDiscarder;
    @NonNull
    private final RecordMerger recordMerger;
    @NonNull
    private final CachingRecordEditLevelProvider recordEditLevelProvider;
    @NonNull
    private final DocumentContentTypeResolver documentContentTypeResolver;
    @NonNull
    private final TemplateLoadingExportDescriptorLoader templateLoadingExportDescriptorLoader;
    @NonNull
    private final Field007DefinitionsLoader field007DefinitionsLoader;
    @NonNull
    private final Field008DefinitionsLoader field008DefinitionsLoader;
    @NonNull
    private final PermissionRegistry permissionRegistry;
    @NonNull
    private final ViewableItemsConverter viewableItemsConverter;
    // A per-department Boolean read by RecordApiController; this class only passes the provider
    // on.
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> documentFondsDisabledProvider;
    @NonNull
    private final AuthorityField008DefinitionsLoader authorityField008DefinitionsLoader;
    // Resolves which departments a record may be assigned to for the current authentication;
    // DocumentDetailViewFactory is the only receiver in this class.
    @NonNull
    private final AuthenticatedAcceptableValuesResolver<Record, Department> assignableRecordDepartmentsAuthenticatedContextualProvider;
    @NonNull
    private final FieldValueCommandResolver fieldValueCommandResolver;
    // Shared by the record copier and the records-from-files service, so both store records with
    // attachments through the same saver.
    @NonNull
    private final Saver<RecordWithAttachmentSaveCommand, ?> recordWithAttachmentSaver;
    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    @NonNull
    private final RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;
    @NonNull
    private final DirectoryLoader directoryLoader;
    @NonNull
    private final PageSearchLoader<MapBackedParams, IdentifiedFile, RangePaging> fileSearchLoader;
    @NonNull
    private final FileDataStreamer fileDataStreamer;
    // The user provider, the authentication holder and the executor are used together only to
    // build the SideThreadAuthenticationIsolator inside recordsFromFilesCreatorService.
    @NonNull
    private final Provider<@NonNull User> portaroUserProvider;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final ExecutorService executorService;
    @NonNull
    private final LocaleResolver localeResolver;
    @NonNull
    private final CurrentPageFactory<CurrentPage> currentPageFactory;
    @NonNull
    private final ContextualProvider<Department, LoginView> loginViewDepartmentedProvider;
    @NonNull
    private final RepresentableUserLoader representableUserLoader;
    @NonNull
    private final ContextualProvider<Department, List<String>> forbiddenMenuItems;
    @NonNull
    private final AuthenticatedContextualProvider<Department, List<MenuItem>> menuItemsAuthenticatedContextualProvider;
    @NonNull
    private final CurrentAuthWebResolver currentAuthWebResolver;
    // Computes an Integer from a user, an authentication and a department; CurrentPageController
    // is its only consumer here.
    @NonNull
    private final ContextualBiFunction<User, UserAuthentication, Department, Integer> numberOfUserAttentionRequiringActionsProvider;
    @NonNull
    private final UserByBasicUserLoader userLoader;
    @NonNull
    private final ByIdLoadable<FieldType<?>, FieldTypeId> fieldTypeLoader;
    @NonNull
    private final RecordFieldEditor recordFieldEditor;
    @NonNull
    private final RecordStatusResolver recordStatusResolver;
    @NonNull
    private final SimilarRecordsLoader similarRecordsLoader;
    @NonNull
    private final LastVisitedDocumentsList lastVisitedDocuments;
    @NonNull
    private final NewestDocumentsService newestDocumentsService;
    @NonNull
    private final ContextualVisibleDepartmentsLoader assignableDepartmentsLoader;
    // Gives the holdings of a record that are visible in a department for the current
    // authentication; used by the holding controller.
    @NonNull
    private final AuthenticatedContextualFunction<Record, Department, List<RecordHolding>> visibleRecordHoldingsResolver;
    @NonNull
    private final PermissionFactory permissionFactory;
    @NonNull
    private final RecordRefresher recordRefresher;
    // Turns a string id into a record UUID without loading the record; the bulk-edit controller is
    // its only user.
    @NonNull
    private final ByIdLoadable<@NonNull UUID, String> recordIdStringIdPrefixDispatchingLoader;
    // Turns the String items of a search result into records; the bulk editor relies on it after
    // searching through recordSearchService.
    @NonNull
    private final Converter<List<String>, List<Record>> detailedSearchResultConverter;
    @NonNull
    private final HierarchyLoader<Department> contextHierarchyLoader;
    // Passed to the bulk editor so it can drop cached records by id after editing them.
    @NonNull
    private final CacheDeletableById recordCache;

    @Bean
    public RecordEditationApiController recordEditationApiController() {
        // The editation controller receives the UserInteractionRecordEditationFactory through its
        // bean method, so it shares the same instance that the container exposes as a bean.
        return new RecordEditationApiController(
            recordEditationFactory,
            recordEditationRepository,
            recordDeleter,
            currentAuthEditableFondsLoader,
            fieldValueCommandResolver,
            viewableRecordEditationFactory,
            userInteractionRecordEditationFactory(),
            fieldTypeLoader,
            recordFieldEditor
        );
    }

    // Needs only the field editor; the editation controller above is the one user of this bean in
    // this class.
    @Bean
    public UserInteractionRecordEditationFactory userInteractionRecordEditationFactory() {
        return new UserInteractionRecordEditationFactory(
            recordFieldEditor
        );
    }

    @Bean
    public FieldsDefinitionsApiController fieldsDefinitionsApiController() {
        // Exposes three separate definition loaders, two for document fields and one for authority
        // field definitions, through one controller.
        return new FieldsDefinitionsApiController(
            field007DefinitionsLoader,
            field008DefinitionsLoader,
            authorityField008DefinitionsLoader
        );
    }

    @Bean
    public RecordApiController recordApiController() {
        // Two of the arguments below are built inline: the forbidden-status setting gives Integer
        // status ids, which andThen maps through recordStatusesByIdsLoader.getAllByIds into
        // RecordStatus objects. The same pair of forbidden-status and forbidden-records providers
        // is built in recordForbiddenEvaluator and relatedRecordsCountLoader, so changing the rule
        // in one place leaves the others as they were. The converter passed here is the one
        // without exports, so record lists from this controller carry no export paragraphs.
        return new RecordApiController(
            recordLoader,
            recordStringIdPrefixDispatchingLoader,
            recordEditationFactory,
            recordMerger,
            recordEditLevelProvider,
            fieldValueCommandResolver,
            recordFieldEditor,
            relatedRecordsCountLoader(),
            recordArticlesLoader(),
            recordPartsLoader(),
            settingLoader.getDepartmentedProvider(DOCUMENT_PARTS_CONTAINING_FIELD_NUMBERS),
            settingLoader.getDepartmentedProvider(FORBIDDEN_RECORD_STATUSES)
                    .andThen(recordStatusesByIdsLoader::getAllByIds),
            settingLoader.getDepartmentedProvider(FORBIDDEN_RECORDS),
            documentFondsDisabledProvider,
            recordsToViewableRecordItemsWithoutExportsConverter(),
            recordCopier(),
            recordHoldingsSubtreeDeleter(),
            fieldTypeLoader,
            recordRefresher
        );
    }

    @Bean
    public RecordExtrasController recordExtrasController() {
        return new RecordExtrasController(
            recordsFromFilesCreatorService(),
            fieldValueCommandResolver
        );
    }

    @Bean
    public RecordDetailViewApiController recordDetailViewApiController() {
        // Builds the listener for each record show: the composite receives both the show-count
        // saver and the last-visited list.
        final CompositeRecordShowListener documentShowListener = new CompositeRecordShowListener();
        documentShowListener.addListener(recordShowCountSaver);
        // Calling lastVisitedDocuments() yields the session-scoped proxy, so one singleton
        // controller records visits into the list of whichever HTTP session is making the request.
        documentShowListener.addListener(lastVisitedDocuments());
        return new RecordDetailViewApiController(
            recordStringIdPrefixDispatchingLoader,
            genericRecordDetailViewFactory(),
            documentShowListener,
            authoritySourceDocumentProvider
        );
    }

    @Bean
    public SimilarDocumentsApiController similarDocumentsApiController() {
        // The limit comes from the root department only, so it is the same for every department;
        // the similar records are converted without exports.
        return new SimilarDocumentsApiController(
            similarRecordsLoader,
            recordsToViewableRecordItemsWithoutExportsConverter(),
            settingLoader.getOnRootProvider(SIMILAR_DOCUMENTS_LIMIT)
        );
    }

    @Bean
    public VisitedApiController visitedApiController() {
        // This controller takes the injected lastVisitedDocuments field, not the bean method used
        // by the detail-view listener; results are converted without exports.
        return new VisitedApiController(
            lastVisitedDocuments,
            recordsToViewableRecordItemsWithoutExportsConverter()
        );
    }

    @Bean
    public NewestDocumentsApiController newestDocumentsApiController() {
        return new NewestDocumentsApiController(
            newestDocumentsService,
            recordsToViewableRecordItemsWithoutExportsConverter()
        );
    }

    // Carries the forbidden statuses, resolved from setting ids to RecordStatus objects, and the
    // forbidden records per department; the three record-to-viewable converters all share this one
    // evaluator through the bean method.
    @Bean
    public RecordForbiddenEvaluator recordForbiddenEvaluator() {
        return new RecordForbiddenEvaluator(
            settingLoader.getDepartmentedProvider(FORBIDDEN_RECORD_STATUSES)
                    .andThen(recordStatusesByIdsLoader::getAllByIds),
            settingLoader.getDepartmentedProvider(FORBIDDEN_RECORDS)
        );
    }

    @Bean
    public RecordsFromFilesCreatorService recordsFromFilesCreatorService() {
        // The isolator is created afresh inside this method from the authentication holder, the
        // user provider and the executor; it is not a bean itself. The transaction template comes
        // from defaultTransactionTemplateFactory.get() at build time, and the bulk editor is the
        // shared bean.
        return new RecordsFromFilesCreatorService(
            recordEditationFactory,
            recordEditationHelper,
            recordEntryFieldTypeIdResolver,
            recordWithAttachmentSaver,
            recordDeleter,
            new SideThreadAuthenticationIsolator(authenticationHolder, portaroUserProvider, executorService),
            defaultTransactionTemplateFactory.get(),
            recordBulkeditor()
        );
    }

    // The copier combines editation creation, directory and file lookup, file streaming and the
    // attachment saver under one transaction template, all fixed when the bean is built.
    @Bean
    public TransactionalRecordCopier recordCopier() {
        return new TransactionalRecordCopier(
            recordEditationFactory,
            directoryLoader,
            fileSearchLoader,
            fileDataStreamer,
            recordWithAttachmentSaver,
            defaultTransactionTemplateFactory.get(),
            recordFieldEditor
        );
    }

    // Needs the department hierarchy and the holding loader in addition to the single-holding
    // deleter, so it can find the holdings below a department before handing each one to
    // recordHoldingDeleter.
    @Bean
    public Deleter<RecordHoldingsSubtreeDeletionCommand> recordHoldingsSubtreeDeleter() {
        return new RecordHoldingsSubtreeDeleter(
            departmentAccessor,
            recordHoldingLoader,
            recordHoldingDeleter
        );
    }

    // Receives the whole settingLoader rather than single providers, and recordStatusesByIdsLoader
    // to resolve status ids; the records-from-files service and the bulk-edit controller share
    // this one instance.
    @Bean
    public RecordBulkeditor recordBulkeditor() {
        return new RecordBulkeditor(
            recordSearchService,
            detailedSearchResultConverter,
            recordEditationFactory,
            recordFieldEditor,
            contextHierarchyLoader,
            settingLoader,
            recordStatusesByIdsLoader,
            recordCache
        );
    }

    @Bean
    public RecordBulkEditApiController recordBulkEditApiController() {
        return new RecordBulkEditApiController(
            recordIdStringIdPrefixDispatchingLoader,
            fieldValueCommandResolver,
            recordBulkeditor()
        );
    }

    @Bean
    public RecordRelationsApiController recordRelationsApiController() {
        // throwingWhenNull wraps the root provider for AUTHORITY_HIERARCHY_ROOT, so an unset value
        // surfaces as an exception rather than a null inside the controller.
        return new RecordRelationsApiController(
            recordHierarchyLoader,
            settingLoader.getOnRootProvider(AUTHORITY_HIERARCHY_ROOT).throwingWhenNull()
        );
    }

    @Bean
    public RecordHierarchyApiController recordHierarchyApiController() {
        return new RecordHierarchyApiController(
            recordHierarchyLoader
        );
    }

    @Bean
    public RecordRevisionApiController recordRevisionApiController() {
        return new RecordRevisionApiController(
            recordRevisionLoader
        );
    }

    @Bean
    public RecordHoldingApiController recordHoldingApiController() {
        // Groups loading, upserting, deleting and discarding of holdings with the department and
        // visibility lookups in one controller.
        return new RecordHoldingApiController(
            recordHoldingLoader,
            recordHoldingUpserter,
            recordHoldingDeleter,
            recordHoldingDiscarder,
            assignableDepartmentsLoader,
            visibleRecordHoldingsResolver
        );
    }

    @Bean
    public RecordMailApiController recordMailApiController() {
        // The server URL provider is wrapped with throwingWhenNull here, while the converters
        // below get the raw provider that may yield null. Records in mails are rendered with the
        // paragraph converter, which adds no exports.
        return new RecordMailApiController(
            mailService,
            templateEngine,
            exemplarSearchLoader,
            exemplarListSorter,
            departmentAccessor,
            translator,
            serverUrlProvider.throwingWhenNull(),
            recordsToViewableRecordParagraphItemsConverter(),
            securityManager
        );
    }

    @Bean
    public CitationApiController citationApiController() {
        // Gets the routing citation service, the same instance that DocumentDetailViewFactory
        // receives.
        return new CitationApiController(
            citationService()
        );
    }

    @Bean
    public RatingApiController ratingApiController() {
        // The asserter maps the Boolean RATING_ENABLED value through the identity lambda, so the
        // setting value itself decides whether rating counts as enabled, with FEATURE_NAME as the
        // feature name.
        return new RatingApiController(
            ratingLoader,
            ratingSaver,
            settingLoader.getDepartmentedProvider(RATING_ENABLED)
                .toEnabledAsserter(value -> value, FEATURE_NAME, null)
        );
    }

    @Bean
    public DocumentPageController documentPageController() {

        // The IdsToRecordsConverter is configured with two sources, documents through the
        // Integer-id loader and records through the non-detailed UUID loader, and is built here
        // for this controller alone.
        return new DocumentPageController(
            nonDetailedDocumentByKindedIdLoader,
            recordIdByField1ValueLoader,
            publicContextPath,
            botFinder,
            recordSearchService,
            new IdsToRecordsConverter()
                .withDocumentSupport(nonDetailedDocumentByKindedIdLoader)
                .withRecordSupport(nonDetailedRichRecordLoader)
        );
    }

    @Bean
    public AuthorityPageController authorityPageController() {
        // Authority pages need only the public context path and the Integer-id authority loader.
        return new AuthorityPageController(
            publicContextPath,
            authorityByKindedIdLoader
        );
    }

    @Bean
    public CurrentPageController currentPageController() {
        // Every collaborator here is injected and passed through unchanged; none is built in this
        // method.
        return new CurrentPageController(
            currentPageFactory,
            localeResolver,
            publicContextPath,
            loginViewDepartmentedProvider,
            representableUserLoader,
            forbiddenMenuItems,
            menuItemsAuthenticatedContextualProvider,
            currentAuthWebResolver,
            numberOfUserAttentionRequiringActionsProvider,
            userLoader
        );
    }

    @Bean
    public PageDataApiController pageDataApiController() {
        // pageDataProviders() goes through the configuration proxy, so the controller holds the
        // same map instance that the container exposes as the pageDataProviders bean.
        return new PageDataApiController(
            pageDataProviders()
        );
    }

    @Bean
    public Map<String, ContextualFunction<UserAuthentication, Department, ?>> pageDataProviders() {
        // Returns an empty, mutable HashMap; nothing in this class adds entries to it.
        return new HashMap<>();
    }

    @Bean
    public RecordPageController recordPageController() {
        // Uses the search factory resolver, the non-detailed record loader and the cover service;
        // unlike the document page it takes no bot finder.
        return new RecordPageController(
            searchFactoryResolver,
            publicContextPath,
            nonDetailedRichRecordLoader,
            coverService
        );
    }

    @Bean
    public GenericRecordDetailViewFactory genericRecordDetailViewFactory() {
        // Joins the document and authority view factories with three layout settings: one per
        // department for documents, one per department for authorities, and LAYOUT_RECORD_DETAIL
        // read per department and fond.
        return new GenericRecordDetailViewFactory(
            documentDetailViewManager(),
            authorityDetailViewFactory(),
            settingLoader.getDepartmentedProvider(LAYOUT_DOCUMENT_DETAIL),
            settingLoader.getDepartmentedProvider(LAYOUT_AUTHORITY_DETAIL),
            settingLoader.getDepartmentedFondedValuesProvider(LAYOUT_RECORD_DETAIL)
        );
    }

    @Bean
    public AuthorityDetailViewFactory authorityDetailViewFactory() {
        // Renders through the converter with exports, while its AUTHORITY_TEMPLATE paragraph
        // renders through the paragraph converter. The five ContextIgnoringContextualProvider
        // values return the same number for every department; they are passed positionally, so
        // their order must match the constructor.
        return new AuthorityDetailViewFactory(
            recordsToViewableRecordItemsWithExportsConverter(),
            translator,
            new StringTemplateParagraph(
                templateEngine,
                translator,
                settingLoader.getDepartmentedProvider(SettingKeys.AUTHORITY_TEMPLATE),
                recordsToViewableRecordParagraphItemsConverter()
            ),
            settingLoader.getDepartmentedProvider(AUTHORITY_DETAIL_TAB_ENABLED),
            settingLoader.getDepartmentedProvider(RECORD_MARC_TAB_ENABLED),
            securityManager,
            ContextIgnoringContextualProvider.of(300),
            ContextIgnoringContextualProvider.of(200),
            ContextIgnoringContextualProvider.of(100),
            ContextIgnoringContextualProvider.of(400),
            ContextIgnoringContextualProvider.of(60),
            recordHierarchyLoader
        );
    }

    @Bean
    public DocumentDetailViewFactory documentDetailViewManager() {
        // The three StringTemplateParagraph objects differ only in their template setting (next to
        // cover, next to header, under cover) and are passed in that order. The long run of
        // providers is positional too: swapping two of the same type still compiles but hands a
        // setting to the wrong slot. Both the CITATION_SERVICE setting and the routing
        // citationService() bean are passed, and the constant provider of 20 gives one value for
        // every department.
        return new DocumentDetailViewFactory(
            recordsToViewableRecordItemsWithExportsConverter(),
            translator,
            new StringTemplateParagraph(
                templateEngine,
                translator,
                settingLoader.getDepartmentedProvider(DOCUMENT_NEXT_TO_COVER_TEMPLATE),
                recordsToViewableRecordParagraphItemsConverter()
            ),
            new StringTemplateParagraph(
                templateEngine,
                translator,
                settingLoader.getDepartmentedProvider(DOCUMENT_NEXT_TO_HEADER_TEMPLATE),
                recordsToViewableRecordParagraphItemsConverter()
            ),
            new StringTemplateParagraph(
                templateEngine,
                translator,
                settingLoader.getDepartmentedProvider(DOCUMENT_UNDER_COVER_TEMPLATE),
                recordsToViewableRecordParagraphItemsConverter()
            ),
            settingLoader.getDepartmentedProvider(DOCUMENT_DETAIL_TAB_ENABLED),
            settingLoader.getDepartmentedProvider(RECORD_MARC_TAB_ENABLED),
            settingLoader.getDepartmentedProvider(DOCUMENT_EXEMPLARS_TAB_ENABLED),
            settingLoader.getDepartmentedProvider(COMMENT_STYLE),
            settingLoader.getDepartmentedProvider(CITATION_SERVICE),
            citationService(),
            settingLoader.getDepartmentedProvider(RATING_ENABLED),
            settingLoader.getDepartmentedProvider(EXEMPLAR_TABS_BY_BUILDINGS_ENABLED),
            settingLoader.getDepartmentedProvider(EXEMPLAR_STATUSES),
            externalDetailRecordLinkLoader,
            searchElsewhereRecordLinkLoader,
            exemplarSearchLoader,
            exemplarListSorter,
            documentExemplarsViewManager(),
            exportDescriptorLoader,
            securityManager,
            departmentAccessor,
            settingLoader.getDepartmentedProvider(DOCUMENT_ARTICLES_TAB_ENABLED),
            settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.EXEMPLARS),
            settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.ARTICLES),
            settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.PARTS),
            settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.CITATION),
            settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.NONE),
            settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.TOC),
            settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.DETAIL),
            settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.MARC),
            settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.LOANS),
            settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.OPERATIONS),
            ContextIgnoringContextualProvider.of(20),
            assignableRecordDepartmentsAuthenticatedContextualProvider
        );
    }

    @Bean
    public DocumentExemplarsViewFactory documentExemplarsViewManager() {
        // Reads default columns, columns per fond, issue columns, the tabs-by-building flag and
        // exemplar statuses as per-department settings; the flag and the statuses are the same
        // keys that DocumentDetailViewFactory receives.
        return new DocumentExemplarsViewFactory(
            securityManager,
            settingLoader.getDepartmentedProvider(EXEMPLAR_DEFAULT_COLUMNS),
            settingLoader.getDepartmentedProvider(EXEMPLAR_COLUMNS_BY_FONDS),
            settingLoader.getDepartmentedProvider(ISSUE_COLUMNS),
            settingLoader.getDepartmentedProvider(EXEMPLAR_TABS_BY_BUILDINGS_ENABLED),
            settingLoader.getDepartmentedProvider(EXEMPLAR_STATUSES),
            currentAuthEditableDepartmentsLoader
        );
    }

    // Session scope gives each HTTP session its own list. Interface proxying makes the bean an
    // interface proxy, so it can be injected into singletons such as the detail-view controller
    // and be resolved to the current session's list on each call, outside a request with no
    // session, the call cannot be resolved.
    @Bean
    @Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.INTERFACES)
    public LastVisitedDocumentsList lastVisitedDocuments() {
        // Passes 5 to LimitedSizeLastVisitedDocumentsList as its size.
        return new LimitedSizeLastVisitedDocumentsList(5);
    }

    // Fills in a mail send request before use. It sets only the fields left null, so values the
    // client sent are never overwritten.
    @Bean
    public TypedAuthenticatedContextualObjectModifier<RecordTemplatedBodyMailSendRequest> recordTemplatedBodyMailSendRequestDefaulter() {
        // Each with call returns an updated request that is assigned back to formObject, so later
        // steps see the earlier defaults.
        return (formObject, department, currentAuth) -> {
            // When no recipient is given, the address is taken from the active user's email held
            // by the contact manager; if that user has none, the recipient stays null.
            if (formObject.getRecipientEmail() == null) {
                final BasicUser activeUser = currentAuth.getActiveUser();
                final Optional<String> email = contactManager.getEmail(activeUser).map(Email::value);
                if (email.isPresent()) {
                    formObject = formObject.withRecipientEmail(email.get());
                }
            }
            // The default subject is the localized message mail.informaceODokumentuX with the
            // record's text as its argument.
            if (formObject.getSubject() == null) {
                // The locale comes from the department's DEFAULT_LOCALE setting, not from the
                // request, so every user in a department gets the subject in the same language.
                final Locale locale = settingLoader.getDepartmentedProvider(DEFAULT_LOCALE).getOn(department);
                formObject = formObject.withSubject(
                    Texts.ofMessageCodedWithLocalizedArgs(
                        "mail.informaceODokumentuX",
                        formObject.getRecord().getText()
                    ).localize(translator, department, locale)
                );
            }
            // Without a chosen template the request falls back to TEMPLATE_DOCUMENT_MAIL; the
            // resolver below lists the templates of that same type.
            if (formObject.getTemplate() == null) {
                formObject = formObject.withTemplate(TEMPLATE_DOCUMENT_MAIL);
            }
            return formObject;
        };
    }

    @Bean
    public AcceptableValuesResolver<RecordTemplatedBodyMailSendRequest, TemplateDescriptor> recordTemplatedBodyMailSendRequestAcceptableTemplatesResolver() {
        // Ignores both the request and the context: every request is offered all template
        // descriptors of the mail template's type.
        return (request, ctx) -> templateDescriptorLoader.getAllByType(TEMPLATE_DOCUMENT_MAIL.getType());
    }

    @Bean
    public RelatedRecordsCountLoader relatedRecordsCountLoader() {
        // Counts related records through the search service, limited by showable fonds and the
        // department hierarchy, and with the same forbidden-status and forbidden-record providers
        // built in recordForbiddenEvaluator.
        return new RelatedRecordsCountLoaderAppserverSearch(
            recordSearchService,
            currentAuthShowableFondsLoader,
            departmentAccessor,
            settingLoader.getDepartmentedProvider(FORBIDDEN_RECORD_STATUSES)
                    .andThen(recordStatusesByIdsLoader::getAllByIds),
            settingLoader.getDepartmentedProvider(FORBIDDEN_RECORDS)
        );
    }

    @Bean
    public RecordRelatedRecordsLoader recordArticlesLoader() {
        // Articles and parts use the same JDBC template, query factory and rich record loader;
        // they differ only in the loader class.
        return new SpringDbRecordArticlesLoader(
            notCriticalJdbcTemplate,
            queryFactory,
            richRecordLoader
        );
    }

    @Bean
    public RecordRelatedRecordsLoader recordPartsLoader() {
        return new SpringDbRecordPartsLoader(
            notCriticalJdbcTemplate,
            queryFactory,
            richRecordLoader
        );
    }

    @Bean
    public Map<String, RecordParagraph> externalDocumentExports() {
        // The external exports use the fixed template TEMPLATE_DOCUMENT_EXTERNAL_SEARCH under the
        // same key that documentExports fills from a department setting, so the two maps offer the
        // same key backed by different templates.
        return Map.of(
            "portaroSearchItemParagraph", new TemplateDescriptorParagraph(
                templateEngine,
                translator,
                TEMPLATE_DOCUMENT_EXTERNAL_SEARCH,
                recordsToViewableRecordParagraphItemsConverter()
            )
        );
    }

    @Bean
    public Map<String, RecordParagraph> documentExports() {
        // Built as a HashMap because the citationDefault entry below holds null, and Map.of throws
        // NullPointerException for null values; 4 is the initial capacity passed to the HashMap.
        final HashMap<String, RecordParagraph> exports = new HashMap<>(4);

        // The search item and search-more paragraphs read their templates from the
        // SEARCH_DOCUMENT_TEMPLATE and SEARCH_DOCUMENT_MORE_TEMPLATE department settings.
        exports.put("portaroSearchItemParagraph", new StringTemplateParagraph(
            templateEngine,
            translator,
            settingLoader.getDepartmentedProvider(SEARCH_DOCUMENT_TEMPLATE),
            recordsToViewableRecordParagraphItemsConverter()
        ));

        exports.put("portaroSearchItemMoreParagraph", new StringTemplateParagraph(
            templateEngine,
            translator,
            settingLoader.getDepartmentedProvider(SEARCH_DOCUMENT_MORE_TEMPLATE),
            recordsToViewableRecordParagraphItemsConverter()
        ));

        // The key exists but holds no paragraph, so a lookup of citationDefault in this map
        // returns null, the same as for an absent key.
        exports.put("citationDefault", null);

        // The news paragraph uses NEWS_TEMPLATE; authorityExports builds its own paragraph from
        // the same setting.
        exports.put("portaroRecordNewsParagraph", new StringTemplateParagraph(
                templateEngine,
                translator,
                settingLoader.getDepartmentedProvider(NEWS_TEMPLATE),
                recordsToViewableRecordParagraphItemsConverter()
        ));

        return exports;
    }

    @Bean
    public Map<String, RecordParagraph> externalAuthorityExports() {
        // Mirrors externalDocumentExports, with TEMPLATE_AUTHORITY_EXTERNAL_SEARCH as the fixed
        // template.
        return Map.of(
            "portaroSearchItemParagraph", new TemplateDescriptorParagraph(
                templateEngine,
                translator,
                TEMPLATE_AUTHORITY_EXTERNAL_SEARCH,
                recordsToViewableRecordParagraphItemsConverter()
            )
        );
    }

    @Bean
    public Map<String, RecordParagraph> authorityExports() {
        // Both entries have non-null values, so Map.of works here; the result is immutable, unlike
        // documentExports.
        return Map.of(
            "portaroSearchItemParagraph", new StringTemplateParagraph(
                templateEngine,
                translator,
                settingLoader.getDepartmentedProvider(SEARCH_AUTHORITY_TEMPLATE),
                recordsToViewableRecordParagraphItemsConverter()
            ),
            "portaroRecordNewsParagraph", new StringTemplateParagraph(
                templateEngine,
                translator,
                settingLoader.getDepartmentedProvider(NEWS_TEMPLATE),
                recordsToViewableRecordParagraphItemsConverter()
            )
        );
    }

    @Bean
    public ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableRecordParagraphItemsConverter() {
        // Uses the no-op exports generator. The real recordExportsGenerator depends on the export
        // maps, whose paragraphs are built with this converter; giving it the real generator would
        // loop recordExportsGenerator, documentExports, this converter and recordExportsGenerator
        // again, and the beans could not be created.
        return new RecordToViewableRecordsConverter(
            new RecordExportsGenerator.NoopRecordExportsGenerator(),
            recordPropertiesGenerator,
            translator,
            serverUrlProvider,
            settingLoader.getDepartmentedProvider(RECORD_DETAIL_FIELDS_FILTERS_BY_FONDS),
            settingLoader.getDepartmentedProvider(DOCUMENT_DETAIL_FIELDS_FILTER),
            settingLoader.getDepartmentedProvider(SHOW_ALL_RECORD_FIELDS_ENABLED),
            ContextIgnoringContextualProvider.of(FieldTypeFilter.allAutonomousPassing()),
            ContextIgnoringContextualProvider.of(false),
            settingLoader.getOnRootProvider(CENTRAL_INDEX_ENABLED),
            recordForbiddenEvaluator(),
            recordStatusResolver
        );
    }

    @Bean
    public ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableRecordItemsWithExportsConverter() {
        // Only this converter uses the real exports generator; it serves the detail-view factories
        // and, from registerModule, the STANDARD view of Record. Its other arguments match the two
        // other converters exactly, so a change to the field filters or flags must be made in all
        // three to keep them alike.
        return new RecordToViewableRecordsConverter(
            recordExportsGenerator(),
            recordPropertiesGenerator,
            translator,
            serverUrlProvider,
            settingLoader.getDepartmentedProvider(RECORD_DETAIL_FIELDS_FILTERS_BY_FONDS),
            settingLoader.getDepartmentedProvider(DOCUMENT_DETAIL_FIELDS_FILTER),
            settingLoader.getDepartmentedProvider(SHOW_ALL_RECORD_FIELDS_ENABLED),
            ContextIgnoringContextualProvider.of(FieldTypeFilter.allAutonomousPassing()),
            ContextIgnoringContextualProvider.of(false),
            settingLoader.getOnRootProvider(CENTRAL_INDEX_ENABLED),
            recordForbiddenEvaluator(),
            recordStatusResolver
        );
    }

    @Bean
    public ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableRecordItemsWithoutExportsConverter() {
        // Built with the same arguments as the paragraph converter, yet a separate bean, so
        // controllers listing records (similar, visited, newest, record API) get records without
        // export paragraphs.
        return new RecordToViewableRecordsConverter(
            new RecordExportsGenerator.NoopRecordExportsGenerator(),
            recordPropertiesGenerator,
            translator,
            serverUrlProvider,
            settingLoader.getDepartmentedProvider(RECORD_DETAIL_FIELDS_FILTERS_BY_FONDS),
            settingLoader.getDepartmentedProvider(DOCUMENT_DETAIL_FIELDS_FILTER),
            settingLoader.getDepartmentedProvider(SHOW_ALL_RECORD_FIELDS_ENABLED),
            ContextIgnoringContextualProvider.of(FieldTypeFilter.allAutonomousPassing()),
            ContextIgnoringContextualProvider.of(false),
            settingLoader.getOnRootProvider(CENTRAL_INDEX_ENABLED),
            recordForbiddenEvaluator(),
            recordStatusResolver
        );
    }

    @Bean
    public RecordExportsGenerator recordExportsGenerator() {
        // Combines the four paragraph maps, for documents and authorities, each internal and
        // external, with exemplar search and sorting, the department hierarchy and a server URL
        // provider that throws when the URL is null.
        return new DefaultRecordExportsGenerator(
            documentExports(),
            externalDocumentExports(),
            authorityExports(),
            externalAuthorityExports(),
            exemplarSearchLoader,
            exemplarListSorter,
            departmentAccessor,
            serverUrlProvider.throwingWhenNull()
        );
    }

    @Bean
    public Function<String, Exporter<List<Record>>> documentsDocExporterByPathLoader() {
        // Returns a factory rather than an exporter: each call parses the given template path into
        // a descriptor and builds a new HTML exporter named records.doc for a list of records.
        return templatePath -> new HtmlFileDocumentsExporter(
            "records.doc",
            BasicTemplateDescriptor.parse(templatePath),
            templateEngine,
            translator,
            recordsToViewableRecordParagraphItemsConverter()
        );
    }

    @Bean
    public RisFileDocumentExporter documentRisExporter() {
        // A single-record RIS exporter with the fixed TEMPLATE_DOCUMENT_RIS template and the
        // content-type resolver; the multiple-record RIS exporter below reuses it.
        return new RisFileDocumentExporter(
            "record.ris",
            TEMPLATE_DOCUMENT_RIS,
            templateEngine,
            documentContentTypeResolver,
            translator,
            recordsToViewableRecordParagraphItemsConverter()
        );
    }

    @Bean
    public MultipleItemsExporterBySingleItemExporter<Record> documentsRisExporter() {
        // Exports a list by running the single-record RIS exporter on each record, with two
        // newlines as the text between items.
        return new MultipleItemsExporterBySingleItemExporter<>(
            "records.ris",
            documentRisExporter(),
            "\n\n"
        );
    }

    @Bean
    public XlsFileExporterByCsvExporter<List<Record>> documentsXlsExporter() {
        // The XLS exporter is built over the CSV exporter bean, so both share the same template
        // and the same record rendering.
        return new XlsFileExporterByCsvExporter<>(
            "records.xls",
            recordsCsvExporter()
        );
    }

    @Bean
    public CsvFileRecordsExporter recordsCsvExporter() {
        // Uses the fixed TEMPLATE_RECORDS_CSV; the searched-records CSV exporters in
        // registerModule build their own CsvFileRecordsExporter from a template path instead.
        return new CsvFileRecordsExporter(
            "records.csv",
            TEMPLATE_RECORDS_CSV,
            templateEngine,
            translator,
            recordsToViewableRecordParagraphItemsConverter()
        );
    }

    @Bean
    public Converter<List<? extends Record>, List<StrictRecordMarcDto>> recordsToRecordMarcDtosConverter() {
        // Instants are written in UTC with the MARCXML formatter, date and datetime ranges in the
        // internal format.
        final BasicRecordsToMarcDtosConverter converter = new BasicRecordsToMarcDtosConverter(
            new InstantToStringConverter(
                UTC_ZONE_PROVIDER,
                MARCXML_INSTANT_FORMATTER
            ),
            DateRangeToStringConverter.ofInternalFormat(),
            DatetimeRangeToTimezonedStringConverter.ofInternalFormat(),
            new ConjunctionObjectFilter<>(
                new LessThan1000RecordFieldFilter(),
                By.anyCode("rid", "dkid", "akid", "fond", "nativeName", "toc", "user").negate()
            )
        );

        // The base converter yields DTOs paired with record UUIDs; this step keeps only the DTOs,
        // in the same order, so callers get a plain list.
        return new ChainingConverter<>(
            converter,
            (List<IdentifiedValue<UUID, StrictRecordMarcDto>> source) -> source.stream()
                .map(IdentifiedValue::value)
                .toList()
        );
    }

    @Bean
    public Converter<Record, String> recordToMarcXmlConverter() {
        // Converts one record by wrapping it as a one-item list for the list converter, then
        // writes the DTO as a string with Jackson; throwWhenNull makes a null result an exception
        // rather than a returned null.
        final Converter<StrictRecordMarcDto, String> recordMarcDtoToStringConverter = new JacksonRecordMarcDtoToStringConverter();
        return new ChainingConverter<>(
            new SingleItemConverterByListConverter<>(recordsToRecordMarcDtosConverter()),
            recordMarcDtoToStringConverter
        ).throwWhenNull();
    }

    @Bean
    public CitationService citationService() {
        // The routing proxy chooses among these four services by the name held in the root
        // CITATION_SERVICE setting, so the choice is the same for every department. The two
        // Citace.com entries differ only in which style set they offer, and both convert records
        // to MARC XML through the shared converter. Map.of rejects duplicate keys, so a new
        // service needs a name not already used here.
        final Map<String, CitationService> loadersByNames = Map.of(
            "Off", new CitationServiceNoOp(),
            "Template", new CitationServiceTemplateEngine(
                TEMPLATE_DOCUMENT_CITATION,
                templateEngine,
                translator,
                recordsToViewableRecordParagraphItemsConverter()
            ),
            "Citace.com", new CitationServiceCitaceCom(
                rest,
                CitationServiceCitaceCom.ALL_AVAILABLE_STYLES,
                settingLoader.getOnRootProvider(CITATION_DOCTYPES_BY_FONDS),
                recordToMarcXmlConverter()
            ),
            "Citace.com:single", new CitationServiceCitaceCom(
                rest,
                CitationServiceCitaceCom.SINGLE_MODE_AVAILABLE_STYLES,
                settingLoader.getOnRootProvider(CITATION_DOCTYPES_BY_FONDS),
                recordToMarcXmlConverter()
            )
        );

        // The proxy is what callers hold, so changing the CITATION_SERVICE setting moves requests
        // among the services above without rebuilding any bean.
        return new CitationServiceRoutingProxy(
            settingLoader.getOnRootProvider(CITATION_SERVICE),
            loadersByNames
        );
    }

    // Runs once, after the context is ready, so every registry below is fully built before modules
    // add to it; nothing registered here is usable before that event.
    @EventListener(ApplicationReadyEvent.class)
    public void registerModule() {
        // Record-id and fond pairs get the same header-response converter in both STANDARD and
        // TABLE_ROW views; ListToModifiedListConverter applies it to each item of a list.
        viewableItemsConverter.register(
            RecordIdFondPair.class,
            STANDARD,
            new SimpleViewableItemsTypedConverter<>(
                new ListToModifiedListConverter<>(
                    new RecordIdFondPairToHeaderResponseConverter()
                )
            )
        );

        viewableItemsConverter.register(
            RecordIdFondPair.class,
            TABLE_ROW,
            new SimpleViewableItemsTypedConverter<>(
                new ListToModifiedListConverter<>(
                    new RecordIdFondPairToHeaderResponseConverter()
                )
            )
        );

        // The STANDARD view of Record uses the converter with exports, so records reaching this
        // generic converter carry export paragraphs.
        viewableItemsConverter.register(
            Record.class,
            STANDARD,
            recordsToViewableRecordItemsWithExportsConverter()
        );

        // Each RecordOperation in a list is mapped to a response through
        // RecordOperationResponse::map.
        viewableItemsConverter.register(
            RecordOperation.class,
            STANDARD,
            new SimpleViewableItemsTypedConverter<>(
                    new ListToModifiedListConverter<>(
                            RecordOperationResponse::map
                    )
            )
        );

        // Using the visited-documents list is allowed for everyone by
        // PermissionResolver.allowing(), with no authentication check.
        permissionRegistry.add(
            SecurityActions.VISITED_DOCUMENTS_USE,
            PermissionResolver.allowing()
        );

        // Sending a record mail requires the permission from
        // permissionFactory.currentEvidedAuthentic() for the current authentication.
        permissionRegistry.add(
            RecordMailSecurityActions.SEND_RECORD_MAIL,
            permissionFactory.currentEvidedAuthentic()
        );

        // The translator registered here takes the translator itself as an argument, so it can
        // pass parts of its text back to the same translator.
        translator.register(
            RecordDatableIdText.class,
            new RecordDatableIdTextTranslator(
                    fieldTypeLoader,
                    translator,
                    PortaroUrls.getUuidToRecordDetailPathConverter()
            )
        );

        // Every exporter below is added only when the exports feature is enabled; the export
        // descriptors at the end of the method are registered either way.
        if (featureManager.isEnabled("exports")) {
            // A single-record CSV exporter made by wrapping a new list exporter named record.csv;
            // it is not the recordsCsvExporter bean, though it uses the same template.
            final Exporter<Record> documentCsvExporter = new SingleItemExporterByMultipleItemsExporter<>(
                new CsvFileRecordsExporter(
                    "record.csv",
                    TEMPLATE_RECORDS_CSV,
                    templateEngine,
                    translator,
                    recordsToViewableRecordParagraphItemsConverter()
                )
            );

            // The single-record XLS wraps a new record.xls exporter built over the shared
            // recordsCsvExporter bean.
            final Exporter<Record> documentXlsExporter = new SingleItemExporterByMultipleItemsExporter<>(
                new XlsFileExporterByCsvExporter<>(
                    "record.xls",
                    recordsCsvExporter()
                )
            );

            // Takes a string carrying the record-doc: prefix and a template path, and builds a
            // single-record doc exporter from that path; for record-doc:X the path handed on would
            // be X.
            final PrefixRemovingStringToEConverter<Exporter<?>> documentDocExporterByPathLoader = new PrefixRemovingStringToEConverter<>(
                "record-doc:",
                templatePath -> new SingleItemExporterByMultipleItemsExporter<>(
                    documentsDocExporterByPathLoader().apply(templatePath)
                )
            );

            // Each call builds a CSV exporter for the given template path and wraps it so that at
            // most SEARCHED_RECORDS_LIMIT_ITEMS search results (400) are exported.
            final Function<String, Exporter<?>> searchedRecordsCsvExporterByPathLoader = templatePath -> SearchedItemsExporter.of(
                new CsvFileRecordsExporter(
                    "records.csv",
                    BasicTemplateDescriptor.parse(templatePath),
                    templateEngine,
                    translator,
                    recordsToViewableRecordParagraphItemsConverter()
                ),
                SEARCHED_RECORDS_LIMIT_ITEMS
            );

            // The searched XLS and RIS exporters wrap the shared list exporters with the same
            // 400-item limit, and are built once, not per template.
            final Exporter<Search<MapBackedParams, Record, RangePaging>> searchedRecordsXlsExporter = SearchedItemsExporter.of(
                documentsXlsExporter(),
                SEARCHED_RECORDS_LIMIT_ITEMS
            );

            // Like the CSV case, but builds a doc exporter from the template path on each call.
            final Function<String, Exporter<Search<MapBackedParams, Record, RangePaging>>> searchedRecordsDocExporterByPathLoader = templatePath -> SearchedItemsExporter.of(
                documentsDocExporterByPathLoader().apply(templatePath),
                SEARCHED_RECORDS_LIMIT_ITEMS
            );

            final Exporter<Search<MapBackedParams, Record, RangePaging>> searchedItemsRisExporter = SearchedItemsExporter.of(
                documentsRisExporter(),
                SEARCHED_RECORDS_LIMIT_ITEMS
            );

            // Static entries map a prefix to one fixed exporter; factory entries are given a
            // converter that builds an exporter from the string after the prefix, so only the doc
            // and searched CSV exports vary by template.
            exporterResolver.addStatic("record-csv:", documentCsvExporter);
            exporterResolver.addStatic("record-xls:", documentXlsExporter);
            // The record-doc: factory converter already carries its prefix from the variable built
            // above, while the other factories wrap their loaders in a prefix converter right
            // here.
            exporterResolver.addFactory("record-doc:", documentDocExporterByPathLoader);
            exporterResolver.addStatic("record-ris:", documentRisExporter());
            exporterResolver.addStatic("records-csv:", recordsCsvExporter());
            exporterResolver.addStatic("records-xls:", documentsXlsExporter());
            // The prefix given to each factory converter repeats its registration key; if the two
            // strings differ, the requested string no longer matches the prefix being stripped.
            exporterResolver.addFactory("records-doc:", new PrefixRemovingStringToEConverter<>(
                "records-doc:",
                documentsDocExporterByPathLoader()
            ));
            exporterResolver.addStatic("records-ris:", documentsRisExporter());
            // Searched CSV exports are built per template path, while searched XLS and RIS use the
            // fixed exporters built above.
            exporterResolver.addFactory("searched-records-csv:", new PrefixRemovingStringToEConverter<>(
                "searched-records-csv:",
                searchedRecordsCsvExporterByPathLoader
            ));
            exporterResolver.addStatic("searched-records-xls:", searchedRecordsXlsExporter);
            exporterResolver.addFactory("searched-records-doc:", new PrefixRemovingStringToEConverter<>(
                "searched-records-doc:",
                searchedRecordsDocExporterByPathLoader
            ));
            exporterResolver.addStatic("searched-records-ris:", searchedItemsRisExporter);
        }

        // Registers the descriptors behind the export buttons: each gives a path of tags, the
        // exporter prefix it uses, the template type for choosing a template and the button text.
        // The searched-records entries add the limit text with SEARCHED_RECORDS_LIMIT_ITEMS,
        // matching the cap in the exporters, and every prefix here must match a key added to
        // exporterResolver above.
        templateLoadingExportDescriptorLoader
            .registerTemplated(
                List.of("record", "csv", "download"),
                "record-csv:",
                TEMPLATE_RECORDS_CSV.getType(),
                Texts.ofMessageCoded("export.CsvButton")
            )
            .registerTemplated(
                List.of("record", "xls", "download"),
                "record-xls:",
                TEMPLATE_RECORDS_CSV.getType(),
                Texts.ofMessageCoded("export.XlsButton")
            )
            .registerTemplated(
                List.of("record", "doc", "download"),
                "record-doc:",
                TEMPLATE_DOCUMENTS_DOC.getType(),
                Texts.ofMessageCoded("export.DocButton")
            )
            .registerTemplated(
                List.of("record", "ris", "download"),
                "record-ris:",
                TEMPLATE_DOCUMENT_RIS.getType(),
                Texts.ofMessageCoded("export.RisButton")
            )
            .registerTemplated(
                List.of("searched-records", "csv", "download"),
                "searched-records-csv:",
                TEMPLATE_RECORDS_CSV.getType(),
                Texts.ofMessageCoded("export.CsvButton"),
                Texts.ofArgumentedMessageCoded("export.LimitXRecords", SEARCHED_RECORDS_LIMIT_ITEMS)
            )
            .registerTemplated(
                List.of("searched-records", "xls", "download"),
                "searched-records-xls:",
                TEMPLATE_RECORDS_CSV.getType(),
                Texts.ofMessageCoded("export.XlsButton"),
                Texts.ofArgumentedMessageCoded("export.LimitXRecords", SEARCHED_RECORDS_LIMIT_ITEMS)
            )
            .registerTemplated(
                List.of("searched-records", "doc", "download"),
                "searched-records-doc:",
                TEMPLATE_DOCUMENTS_DOC.getType(),
                Texts.ofMessageCoded("export.DocButton"),
                Texts.ofArgumentedMessageCoded("export.LimitXRecords", SEARCHED_RECORDS_LIMIT_ITEMS)
            )
            .registerTemplated(
                List.of("searched-records", "ris", "download"),
                "searched-records-ris:",
                TEMPLATE_DOCUMENT_RIS.getType(),
                Texts.ofMessageCoded("export.RisButton"),
                Texts.ofArgumentedMessageCoded("export.LimitXRecords", SEARCHED_RECORDS_LIMIT_ITEMS)
            )
        ;
    }
}
