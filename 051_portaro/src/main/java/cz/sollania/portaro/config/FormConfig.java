/*
 * Publishes search-form factories as Spring beans, so that each kind of search can show the
 * criteria forms that belong to it. Each factory's createForms builds new Form objects on every
 * call, and each form holds fields that pair a search parameter with a value editor. The
 * department context and the current authentication select what the injected providers return:
 * fonds, datasources, locations, department trees and reader categories. The selection-search
 * factory picks one private builder method from the requested kinds. The record-oriented builders
 * narrow the datasource choices through getDatasourceEditorAcceptableValues and
 * isSearchForSourceDocument.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.app.CatalogConstants;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.datasource.Datasource;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.file.FileSearchParams;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.editor2.FormField;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.acceptableroot.AcceptableRootValueEditor;
import cz.sollania.portaro.form.editor2.bool.BooleanValueEditor;
import cz.sollania.portaro.form.editor2.date.DateValueEditor;
import cz.sollania.portaro.form.editor2.date.DateValueEditorGranularity;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.number.NumberValueEditor;
import cz.sollania.portaro.form.editor2.scannabletext.ScannableTextValueEditor;
import cz.sollania.portaro.form.editor2.searchoredit.SearchOrEditValueEditor;
import cz.sollania.portaro.form.editor2.searchoredit.StaticSearchParams;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.form.editor2.year.YearValueEditor;
import cz.sollania.portaro.form.property.EditedProperty;
import cz.sollania.portaro.inventory.InventoryConstants;
import cz.sollania.portaro.inventory.MatchState;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.reminder.LoanReminderConstants;
import cz.sollania.portaro.loan.reminder.LoanReminderType;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.messages.MessageConstants;
import cz.sollania.portaro.messages.MessageMedium;
import cz.sollania.portaro.messages.MessageSendingsSendStatus;
import cz.sollania.portaro.messages.MessageSeverity;
import cz.sollania.portaro.messages.MessageTopic;
import cz.sollania.portaro.payment.PaymentConstants;
import cz.sollania.portaro.payment.PaymentProvider;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.operation.RecordOperationType;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.view.SearchFormFactory;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.UserSearchRoleType;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AllArgsConstructor
public class FormConfig {

	/**
	 * Fonds offered in the record-operation search. This is the only form that uses this provider,
	 * and it is not limited to document or authority fonds.
	 */
	@NonNull
	private final ContextualProvider<Department, List<Fond>> allowedFondsDepartmentedProvider;
	/**
	 * Authority fonds for the given department, used only as the required single choice in the
	 * authority index form.
	 */
	@NonNull
	private final ContextualProvider<Department, List<Fond>> allowedAuthorityFondsDepartmentedProvider;
	/**
	 * Document fonds for the given department. They feed the fond and root-fond choices of the
	 * newest, most-watched, top-rated, most-lent, document-index and exemplar forms.
	 */
	@NonNull
	private final ContextualProvider<Department, List<Fond>> allowedDocumentFondsDepartmentedProvider;
	/**
	 * Datasources available in a department. getDatasourceEditorAcceptableValues filters them
	 * before they become the datasource choices of the record selection forms.
	 */
	@NonNull
	private final ContextualProvider<Department, @NonNull List<Datasource>> allowedDatasetsDepartmentedProvider;
	/**
	 * Locations for a department, offered in both the exemplar search and the match search.
	 */
	@NonNull
	private final ContextualProvider<Department, List<Location>> allowedLocationsContextualProvider;
	/**
	 * Supplies all reader categories without a department context. It is used by the loan-reminder
	 * form, while the user search uses the department-bound provider below.
	 */
	@NonNull
	private final AllValuesProvider<ReaderCategory> readerCategoryLoader;
	/**
	 * Passed straight to the editor as the source of acceptable operation types, not resolved into
	 * a list here.
	 */
	@NonNull
	private final AllValuesProvider<RecordOperationType> recordOperationTypeLoader;
	/**
	 * Every injected payment provider becomes an acceptable value of the payment search's provider
	 * field.
	 */
	@NonNull
	private final List<PaymentProvider> paymentProviders;
	/**
	 * Builds the hierarchical department tree rooted at the context department for the newest and
	 * most-lent forms.
	 */
	@NonNull
	private final DepartmentAccessor departmentAccessor;
	/**
	 * Gives the root of the department tree that the current user is shown for editing. That root
	 * backs the department field of the exemplar, user, payment, inventory, loan and loan-reminder
	 * forms.
	 */
	@NonNull
	private final SecurityAccessor securityAccessor;
	/**
	 * Returns the department families the user may edit. They become the enabled items of the
	 * department trees built from securityAccessor, so other nodes can appear without being
	 * selectable.
	 */
	@NonNull
	private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
	@NonNull
	private final ContextualProvider<Department, List<ReaderCategory>> readerCategoriesDepartmentedProvider;
	/**
	 * Per-department bar-code validator. Its editor pattern constrains the bar-code field of the
	 * user search.
	 */
	@NonNull
	private final ContextualProvider<Department, BarCodeValidator> userBarCodeValidatorProvider;


	/**
	 * Builds one criteria form titled per search type. It reads the kinds from params rather than
	 * from the searchKinds argument.
	 */
	@Bean
	public SearchFormFactory fieldsTypeSearchFormFactory()
	{
		return new SearchFormFactory() {
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> searchKinds, @NonNull List<String> searchSubkinds, @NonNull PARAMS params, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale lang) {
				List<Form> forms = new ArrayList<>();
				
				// A missing KIND parameter turns into an empty list, so singleSearchType is false
				// and the form keeps only the name field.
				List<String> kinds = ListUtil.notNullList(params.get(CoreSearchParams.KIND));
				// True only for exactly one kind. For example, ["document"] adds the three
				// document fields, while ["document", "authority"] leaves just the name field.
				boolean singleSearchType = kinds.size() == 1;
				// The raw TYPE value is appended to a message code, so the title key depends on
				// whatever string the caller passed.
				String type = params.get(CoreSearchParams.TYPE);
				
				// The type-specific message code comes first and the generic criteria code second
				// in Texts.ofDefaulted, so a title exists even for a type without its own code.
				Form form = new Form("fields-record-search", Texts.ofDefaulted(
						Texts.ofMessageCoded("hledani.kriteria." + type),
						Texts.ofMessageCoded("hledani.kriteria")
				));

				form.addField(EditedProperty.createWithProperty(CoreSearchParams.NAME, TextValueEditor.getEmptyEditor()
						.withMaxLength(40)));

				// Both conditions are needed: a document kind mixed with other kinds gets no ISBN,
				// author or year fields.
				if (singleSearchType && kinds.contains("document")) {
					form.addField(EditedProperty.createWithProperty(RecordConstants.SearchParams.ISBN_OR_ISSN, TextValueEditor.getEmptyEditor()
							.withMaxLength(20)));
					form.addField(EditedProperty.createWithProperty(RecordConstants.SearchParams.AUTHOR, TextValueEditor.getEmptyEditor()
							.withMaxLength(40)));
					form.addField(EditedProperty.createWithProperty(RecordConstants.SearchParams.PUBLICATION_YEAR, YearValueEditor.getEmptyEditor()));
				}

				forms.add(form);
				return forms;
			}
		};
	}


	/**
	 * Chooses one selection form ("select from found") from the requested kinds. Each call always
	 * returns exactly one form.
	 */
	@Bean
	public SearchFormFactory searchSelectionTypeSearchFormFactory()
	{
		return new SearchFormFactory() {
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> searchKinds, @NonNull List<String> searchSubkinds, @NonNull PARAMS params, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale lang) {

				// Like the fields factory, this reads KIND from params. An absent parameter gives
				// an empty list, which falls through to the generic form.
				List<String> kinds = ListUtil.notNullList(params.get(CoreSearchParams.KIND));

				Form form;
				// The checks run in a fixed order and the first match wins. For example,
				// ["document", "exemplar"] yields the exemplar form, and ["authority", "document"]
				// yields the generic record form, because authority is tested before document.
				if (kinds.contains("exemplar")) {
					form = createExemplarSearchSelectionForm();
				} else if (kinds.contains("loan")) {
					form = createLoanSearchSelectionForm();
				} else if (kinds.contains("authority")) {
					form = createGenericRecordSearchSelectionForm(kinds, params, ctx);
				} else if (kinds.contains("document")) {
					form = createDocumentSearchSelectionForm(kinds, params, ctx);
				} else {
					// Reached for an empty kind list or for kinds none of the branches name. The
					// generic form offers a single free-text field.
					form = createGenericSearchSelectionForm(kinds, ctx);
				}

				// List.of returns an unmodifiable list, so callers cannot add further forms to
				// this result.
				return List.of(form);
			}
		};
	}

	/**
	 * Document selection form with scannable ISBN/ISSN (7 to 20 characters), title and author (3
	 * to 100 each) and publication year. A datasource choice is added only when at least one
	 * datasource qualifies.
	 */
	private <PARAMS extends MapBackedParams> Form createDocumentSearchSelectionForm(
			List<String> kinds, PARAMS params, Department ctx
	) {
		Form form = new Form("document-selection-search",
				Texts.ofMessageCoded("hledani.vybratZVyhledanych"));

		// The ISBN/ISSN field uses a scannable editor instead of a plain text one, so a code can
		// be entered by scanning. Its 7-character minimum sits below the 20-character maximum.
		form.addField(FormField.createWithPropertyAndHint(RecordConstants.SearchParams.ISBN_OR_ISSN,
				Texts.ofMessageCoded("commons.IsbnOrIssn"),
				Texts.ofMessageCoded("search.recordSearchSelectionForm.isbnOrIssn.hint"),
				ScannableTextValueEditor.getEmptyEditor()
						.withMinLength(7)
						.withMaxLength(20)));

		form.addField(FormField.createWithPropertyAndHint(CoreSearchParams.NAME,
				Texts.ofMessageCoded("commons.nazev"),
				Texts.ofMessageCoded("search.recordSearchSelectionForm.nazev.hint"),
				TextValueEditor.getEmptyEditor()
						.withMinLength(3)
						.withMaxLength(100)));

		form.addField(FormField.createWithPropertyAndHint(RecordConstants.SearchParams.AUTHOR,
				Texts.ofMessageCoded("commons.autor"),
				Texts.ofMessageCoded("search.recordSearchSelectionForm.autor.hint"),
				TextValueEditor.getEmptyEditor()
						.withMinLength(3)
						.withMaxLength(100)));

		form.addField(FormField.createWithPropertyAndHint(RecordConstants.SearchParams.PUBLICATION_YEAR,
				Texts.ofMessageCoded("commons.rokVydani"),
				Texts.ofMessageCoded("search.recordSearchSelectionForm.rokVydani.hint"),
				YearValueEditor.getEmptyEditor()));

		// Datasources are filtered against the kinds, the datasource group and the source-document
		// case before they become choices.
		List<LabeledId<String>> acceptableDatasources = getDatasourceEditorAcceptableValues(kinds, params, ctx);
		// With no qualifying datasource the field is left out entirely rather than shown with no
		// options.
		if (!acceptableDatasources.isEmpty()) {
			form.addField(EditedProperty.createWithProperty(CoreSearchParams.DATASOURCE,
					SingleAcceptableValueEditor.getEmptyEditor(acceptableDatasources)));
		}
		return form;
	}

	/**
	 * Record selection for authority searches. The label says "name", but the value goes to the
	 * general query parameter Q instead of NAME, unlike the document form.
	 */
	private <PARAMS extends MapBackedParams> Form createGenericRecordSearchSelectionForm(
			List<String> kinds, PARAMS params, Department ctx
	) {
		Form form = new Form("record-selection-search",
				Texts.ofMessageCoded("hledani.vybratZVyhledanych"));

		// Requires at least 3 characters, so very short prefixes are rejected by the editor before
		// a search is made.
		form.addField(FormField.createWithPropertyAndHint(CoreSearchParams.Q,
				Texts.ofMessageCoded("commons.nazev"),
				Texts.ofMessageCoded("search.recordSearchSelectionForm.nazev.hint"),
				TextValueEditor.getEmptyEditor()
						.withMinLength(3)
						.withMaxLength(100)
						.withPlaceholder(Texts.ofNative("Zadejte počáteční písmena"))));

		// Uses the same datasource filtering and omission rule as the document selection form.
		List<LabeledId<String>> acceptableDatasources = getDatasourceEditorAcceptableValues(kinds, params, ctx);
		if (!acceptableDatasources.isEmpty()) {
			form.addField(EditedProperty.createWithProperty(CoreSearchParams.DATASOURCE,
					SingleAcceptableValueEditor.getEmptyEditor(acceptableDatasources)));
		}
		return form;
	}

	/**
	 * Fallback selection form holding only the Q field, with the same limits and placeholder as
	 * the record variant.
	 */
	private Form createGenericSearchSelectionForm(List<String> kinds, Department ctx) {
		Form form = new Form("generic-selection-search",
				Texts.ofMessageCoded("hledani.vybratZVyhledanych"));

		form.addField(FormField.createWithPropertyAndHint(CoreSearchParams.Q,
				Texts.ofMessageCoded("commons.nazev"),
				Texts.ofMessageCoded("search.recordSearchSelectionForm.nazev.hint"),
				TextValueEditor.getEmptyEditor()
						.withMinLength(3)
						.withMaxLength(100)
						.withPlaceholder(Texts.ofNative("Zadejte počáteční písmena"))));

		return form;
	}

	/**
	 * Turns the department's datasources into labelled choices for the DATASOURCE field.
	 */
	private <PARAMS extends MapBackedParams> List<LabeledId<String>> getDatasourceEditorAcceptableValues(
			List<String> kinds, PARAMS params, Department ctx
	) {
		// Three filters apply in sequence. A datasource must support one of the kinds. It must
		// belong to DATASOURCE_GROUP, but only when that parameter is present. When searching for
		// a source document it must not support only authorities. Example: kinds ["authority"], a
		// single authority fond for source documents, datasource A supporting authority and
		// document, datasource B supporting only authority: A stays and B is dropped.
		return allowedDatasetsDepartmentedProvider.getOn(ctx).stream()
				.filter(datasource -> datasource.supportsAnyOf(kinds))
				.filter(datasource -> !params.has(CoreSearchParams.DATASOURCE_GROUP)
						|| datasource.isOfGroup(params.get(CoreSearchParams.DATASOURCE_GROUP)))
				.filter(datasource -> !isSearchForSourceDocument(params) || !datasource.supportsOnly("authority"))
				.map(datasource -> {
					// Most datasources keep their own label.
					Text text = datasource.getText();
					// Only the local datasource gets the department added, so users can tell which
					// library's local data they are choosing.
					if (datasource.getId().equals(Datasource.DATASOURCE_LOCAL_ID)) {
						// The local label becomes the datasource text followed by the context
						// department's text, joined by a space.
						text = MultiText.ofTexts(datasource.getText(), ctx.getText()).withSpaceDelimiter();
					}
					// The datasource id is the stored value and the text is what the editor shows.
					return new LabeledId<>(datasource.getId(), text);
				})
				.toList();
	}

	// true when exactly one authority fond is searched and it is meant for source documents
	private static <PARAMS extends MapBackedParams> boolean isSearchForSourceDocument(PARAMS params) {
		// Without a FOND parameter the answer is false, and the datasource filter then keeps
		// authority-only datasources.
		if (params.has(RecordConstants.SearchParams.FOND)) {
			List<Fond> fonds = params.get(RecordConstants.SearchParams.FOND);
			// Non-authority fonds in the list are ignored. For example, [document fond,
			// source-document authority fond] still yields true, while two authority fonds yield
			// false.
			List<Fond> authorityFonds = Fond.filterAuthorityFonds(fonds);

			// The size check runs first, so get(0) is never reached on an empty list.
			return authorityFonds.size() == 1 && authorityFonds.get(0).isForSourceDocument();
		} else {
			return false;
		}
	}

	/**
	 * Exemplar selection with one required scannable identifier field of up to 20 characters. The
	 * allowed automatic start lets the scanner input begin without a manual action in the editor.
	 */
	private Form createExemplarSearchSelectionForm() {
		Form form = new Form("exemplar-selection-search",
				Texts.ofMessageCoded("hledani.vybratZVyhledanych"));

		form.addField(EditedProperty.createWithProperty(CoreSearchParams.Q,
				Texts.ofMessageCoded("commons.Identifikator"),
				ScannableTextValueEditor.getEmptyEditor()
						.withMaxLength(20)
						.withPlaceholder(Texts.ofMessageCoded("exemplar.ExemplarIdentifier"))
						.withAllowedAutomaticStart(true)
						.withRequired(true)
		));

		return form;
	}

	/**
	 * The loan selection uses the same identifier editor as the exemplar form, but binds it to
	 * EXEMPLAR_Q, so loans are looked up by the identifier of their exemplar.
	 */
	private Form createLoanSearchSelectionForm() {
		Form form = new Form("loan-selection-search",
				Texts.ofMessageCoded("hledani.vybratZVyhledanych"));

		form.addField(EditedProperty.createWithProperty(LoanConstants.SearchParams.EXEMPLAR_Q,
				Texts.ofMessageCoded("commons.Identifikator"),
				ScannableTextValueEditor.getEmptyEditor()
						.withMaxLength(20)
						.withPlaceholder(Texts.ofMessageCoded("exemplar.ExemplarIdentifier"))
						.withAllowedAutomaticStart(true)
						.withRequired(true)
		));

		return form;
	}


	/**
	 * Returns two forms: a start date that must lie in the past, and facets for document fonds and
	 * departments.
	 */
	@Bean
	public SearchFormFactory newestTypeSearchFormFactory()
	{
		return new SearchFormFactory() {
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> searchKinds, @NonNull List<String> searchSubkinds, @NonNull PARAMS params, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale lang) {
				List<Form> forms = new ArrayList<>();
				
				Form formDate = new Form("newest-from-date-facet", Texts.ofMessageCoded("seznam.novinkyOd"));
				// The date field gets an explicitly empty label, so only the form title ("news
				// since") describes it.
				formDate.addField(EditedProperty.createWithProperty(CoreSearchParams.FROM_DATE, Texts.ofEmpty(), DateValueEditor.getEmptyEditor()
						.withPastValidation()));
				forms.add(formDate);
				
				Form form1 = new Form("newest-other-facets", Texts.ofMessageCoded("hledani.vybratZVyhledanych"));
				form1.addField(EditedProperty.createWithProperty(RecordConstants.SearchParams.FOND, MultipleAcceptableValueEditor.getEmptyEditor(allowedDocumentFondsDepartmentedProvider.getOn(ctx))));
				// The department tree is rooted at the context department and reduced by
				// filterOnline. The most-lent form uses the same tree without that filter.
				form1.addField(EditedProperty.createWithProperty(CoreSearchParams.DEPARTMENT, AcceptableRootValueEditor.getEmptyEditor(departmentAccessor.getHierarchical(ctx).filterOnline())));
				forms.add(form1);
				
				return forms;
			}
		};
	}

	/**
	 * Not a bean itself. It backs the most-watched and top-rated beans, which differ only in the
	 * captured formId.
	 */
	private SearchFormFactory selectableFondSearchFormFactory(final String formId)
	{
		return new SearchFormFactory() {
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> searchKinds, @NonNull List<String> searchSubkinds, @NonNull PARAMS params, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale lang) {
				List<Form> forms = new ArrayList<>();

				Form form = new Form(formId, Texts.ofMessageCoded("hledani.vybratZVyhledanych"));
				// Forced checkboxes make the document fonds show as a checkbox list, whatever the
				// editor would pick by default for multiple choices.
				form.addField(EditedProperty.createWithProperty(RecordConstants.SearchParams.FOND, MultipleAcceptableValueEditor.getEmptyEditor(allowedDocumentFondsDepartmentedProvider.getOn(ctx)).withForcedCheckboxes()));
				forms.add(form);

				return forms;
			}
		};

	}

	/**
	 * Shares its form layout with topRatedTypeSearchFormFactory. Only the form id tells the two
	 * apart.
	 */
	@Bean
	public SearchFormFactory mostWatchedTypeSearchFormFactory()
	{
		return selectableFondSearchFormFactory("most-watched-search");
	}

	@Bean
	public SearchFormFactory topRatedTypeSearchFormFactory()
	{
		return selectableFondSearchFormFactory("top-rated-search");
	}

	/**
	 * Same fond checkboxes as the selectable-fond forms, plus a department tree that, unlike the
	 * newest form's, is not reduced to online departments.
	 */
	@Bean
	public SearchFormFactory mostLentTypeSearchFormFactory()
	{
		return new SearchFormFactory() {
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> searchKinds, @NonNull List<String> searchSubkinds, @NonNull PARAMS params, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale lang) {
				List<Form> forms = new ArrayList<>();
				
				Form form = new Form("most-lent-search", Texts.ofMessageCoded("hledani.vybratZVyhledanych"));
				form.addField(EditedProperty.createWithProperty(RecordConstants.SearchParams.FOND, MultipleAcceptableValueEditor.getEmptyEditor(allowedDocumentFondsDepartmentedProvider.getOn(ctx)).withForcedCheckboxes()));
				form.addField(EditedProperty.createWithProperty(CoreSearchParams.DEPARTMENT, AcceptableRootValueEditor.getEmptyEditor(departmentAccessor.getHierarchical(ctx))));
				forms.add(form);
				
				return forms;
			}
		};
	}

	/**
	 * An index browsed by initial letters (prefix of at most 40 characters) with an optional
	 * multiple choice of document fonds.
	 */
	@Bean
	public SearchFormFactory documentIndexTypeSearchFormFactory()
	{
		return new SearchFormFactory() {
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> searchKinds, @NonNull List<String> searchSubkinds, @NonNull PARAMS params, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale lang) {
				List<Form> forms = new ArrayList<>();

				Form form = new Form("document-index-prefix-facet", Texts.ofMessageCoded("rejstrik.zadejtePocatecniPismena"));
				form.addField(EditedProperty.createWithProperty(RecordConstants.SearchParams.PREFIX, TextValueEditor.getEmptyEditor().withMaxLength(40)));
				forms.add(form);

				Form formSelectFond = new Form("document-index-other-facets", Texts.ofMessageCoded("hledani.vybratZVyhledanych"));
				formSelectFond.addField(EditedProperty.createWithProperty(RecordConstants.SearchParams.FOND, MultipleAcceptableValueEditor.getEmptyEditor(allowedDocumentFondsDepartmentedProvider.getOn(ctx))));
				forms.add(formSelectFond);
				
				return forms;
			}
		};
	}
	
	/**
	 * Authority index: a prefix field plus a required single choice of authority fond.
	 */
	@Bean
	public SearchFormFactory authorityIndexTypeSearchFormFactory()
	{
		return new SearchFormFactory() {
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> searchKinds, @NonNull List<String> searchSubkinds, @NonNull PARAMS params, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale lang) {
				List<Form> forms = new ArrayList<>();

				Form form = new Form("authority-index-prefix-facet", Texts.ofMessageCoded("rejstrik.zadejtePocatecniPismena"));
				form.addField(EditedProperty.createWithProperty(RecordConstants.SearchParams.PREFIX, TextValueEditor.getEmptyEditor().withMaxLength(40)));
				forms.add(form);

				Form formSelectFond = new Form("authority-index-other-facets", Texts.ofMessageCoded("rejstrik.vyberteRejstrik"));
				// withModelAsArray keeps the single chosen fond in an array. That matches FOND
				// being read as a List<Fond> elsewhere, for example in isSearchForSourceDocument.
				formSelectFond.addField(EditedProperty.createWithProperty(RecordConstants.SearchParams.FOND, SingleAcceptableValueEditor.getEmptyEditor(allowedAuthorityFondsDepartmentedProvider.getOn(ctx)).withModelAsArray(true).withRequired(true)));
				forms.add(formSelectFond);
				
				return forms;
			}
		};
	}

	/**
	 * Exemplar search split into four forms: common facets, then from/to ranges for access number,
	 * signature and discard number.
	 */
	@Bean
	public SearchFormFactory exemplarSearchTypeSearchFormFactory()
	{
		return new SearchFormFactory() {
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> searchKinds, @NonNull List<String> searchSubkinds, @NonNull PARAMS params, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale lang) {
				List<Form> forms = new ArrayList<>();
				
				Form formFacets = new Form("exemplar-search-commons", Texts.ofMessageCoded("hledani.vybratZVyhledanych"));

				formFacets.addField(EditedProperty.createWithProperty(CoreSearchParams.Q, Texts.ofMessageCoded("search.exemplarSearchForm.q"),  TextValueEditor.getEmptyEditor().withMaxLength(40)));
				// Filters on ROOT_FOND rather than FOND, with the department's document fonds as
				// choices.
				formFacets.addField(EditedProperty.createWithProperty(RecordConstants.SearchParams.ROOT_FOND, MultipleAcceptableValueEditor.getEmptyEditor(allowedDocumentFondsDepartmentedProvider.getOn(ctx))));
				// The tree root comes from what the user may see for editing, and only the
				// families from currentAuthEditableDepartmentsLoader are enabled. The same pattern
				// recurs in the user, payment, inventory, loan and loan-reminder forms.
				formFacets.addField(EditedProperty.createWithProperty(CoreSearchParams.DEPARTMENT, AcceptableRootValueEditor.getEmptyEditor(securityAccessor.getShowedEditingRootHierarchicalDepartment(currentAuth, ctx)).withEnabledItems(currentAuthEditableDepartmentsLoader.getFamiliesByAuth(currentAuth))));
				formFacets.addField(EditedProperty.createWithProperty(ExemplarConstants.SearchParams.LOCATION, Texts.ofMessageCoded("exemplar.OnLocations"), MultipleAcceptableValueEditor.getEmptyEditor(allowedLocationsContextualProvider.getOn(ctx))));
				// Two independent booleans: one includes non-discarded and the other discarded
				// exemplars, so each state can be toggled separately.
				formFacets.addField(EditedProperty.createWithProperty(CoreSearchParams.INCLUDE_ACTIVE, Texts.ofMessageCoded("exemplar.IncludeNonDiscarded"), BooleanValueEditor.getEmptyEditor()));
				formFacets.addField(EditedProperty.createWithProperty(CoreSearchParams.INCLUDE_DELETED, Texts.ofMessageCoded("exemplar.IncludeDiscarded"), BooleanValueEditor.getEmptyEditor()));
				// The increase year uses a year editor, whereas the bundled-volume year below is
				// free text of at most 20 characters.
				formFacets.addField(EditedProperty.createWithProperty(ExemplarConstants.SearchParams.INCREASE_YEAR, Texts.ofMessageCoded("exemplar.IncreaseYear"), YearValueEditor.getEmptyEditor()));
				formFacets.addField(EditedProperty.createWithProperty(ExemplarConstants.SearchParams.BUNDLED_VOLUME_YEAR, Texts.ofMessageCoded("exemplar.BundledVolumeYear"), TextValueEditor.getEmptyEditor().withMaxLength(20)));
				forms.add(formFacets);
				
				Form formAccessNo = new Form("exemplar-search-access-number", Texts.ofMessageCoded("exemplar.AccessNumber"));
				// The range ends are plain text editors without length or pattern limits, so any
				// string pair can be sent as a range.
				formAccessNo.addField(EditedProperty.createWithProperty(ExemplarConstants.SearchParams.ACCESS_NUMBER_START, Texts.ofMessageCoded("commons.From"), TextValueEditor.getEmptyEditor()));
				formAccessNo.addField(EditedProperty.createWithProperty(ExemplarConstants.SearchParams.ACCESS_NUMBER_END, Texts.ofMessageCoded("commons.To"), TextValueEditor.getEmptyEditor()));
				forms.add(formAccessNo);
				
				Form formSignature = new Form("exemplar-search-signature", Texts.ofMessageCoded("exemplar.Signature"));
				formSignature.addField(EditedProperty.createWithProperty(ExemplarConstants.SearchParams.SIGNATURE_START, Texts.ofMessageCoded("commons.From"), TextValueEditor.getEmptyEditor()));
				formSignature.addField(EditedProperty.createWithProperty(ExemplarConstants.SearchParams.SIGNATURE_END, Texts.ofMessageCoded("commons.To"), TextValueEditor.getEmptyEditor()));
				forms.add(formSignature);
				
				Form formDecreaseNo = new Form("exemplar-search-decrease-number", Texts.ofMessageCoded("exemplar.ubytkoveCislo"));
				formDecreaseNo.addField(EditedProperty.createWithProperty(ExemplarConstants.SearchParams.DISCARD_NUMBER_START, Texts.ofMessageCoded("commons.From"), TextValueEditor.getEmptyEditor()));
				formDecreaseNo.addField(EditedProperty.createWithProperty(ExemplarConstants.SearchParams.DISCARD_NUMBER_END, Texts.ofMessageCoded("commons.To"), TextValueEditor.getEmptyEditor()));
				forms.add(formDecreaseNo);
				
				return forms;
			}
		};
	}
	
	/**
	 * User search with text criteria, the editable-department tree, role and reader-category
	 * choices.
	 */
	@Bean
	public SearchFormFactory userSearchTypeSearchFormFactory()
	{
		return new SearchFormFactory() {
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> searchKinds, @NonNull List<String> searchSubkinds, @NonNull PARAMS params, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale lang) {
				List<Form> forms = new ArrayList<>();
				
				Form form = new Form("user-search", Texts.ofMessageCoded("hledani.kriteria"));
				form.addField(EditedProperty.createWithProperty(CoreSearchParams.Q, Texts.ofMessageCoded("ctenar.PocatecniPismenaCtenare"), TextValueEditor.getEmptyEditor()
						.withMaxLength(40)
						.withPlaceholder(Texts.ofNative("Zadejte počáteční písmena"))));
				form.addField(EditedProperty.createWithProperty(CoreSearchParams.DEPARTMENT, AcceptableRootValueEditor.getEmptyEditor(securityAccessor.getShowedEditingRootHierarchicalDepartment(currentAuth, ctx)).withEnabledItems(currentAuthEditableDepartmentsLoader.getFamiliesByAuth(currentAuth))));
				form.addField(EditedProperty.createWithProperty(UserConstants.SearchParams.EMAIL, TextValueEditor.getEmptyEditor().withMaxLength(40)));
				form.addField(EditedProperty.createWithProperty(UserConstants.SearchParams.LAST_NAME, TextValueEditor.getEmptyEditor().withMaxLength(40)));
				// The bar-code field is validated by the pattern of the context department's
				// bar-code validator, so the accepted format can differ between departments.
				form.addField(EditedProperty.createWithProperty(UserConstants.SearchParams.BAR_CODE, TextValueEditor.getEmptyEditor().withPatternValidation(userBarCodeValidatorProvider.getOn(ctx).getEditorValidationPattern())));
				// Username matching goes through the case-insensitive parameter and allows up to
				// 50 characters, more than the other text fields here.
				form.addField(EditedProperty.createWithProperty(UserConstants.SearchParams.USERNAME_IGNORE_CASE, TextValueEditor.getEmptyEditor().withMaxLength(50)));
				form.addField(EditedProperty.createWithProperty(UserConstants.SearchParams.CARD_NUMBER, TextValueEditor.getEmptyEditor().withMaxLength(40)));
				
				// Roles come from the full UserSearchRoleType codebook, independent of department.
				form.addField(EditedProperty.createWithProperty(UserConstants.SearchParams.ROLE, MultipleAcceptableValueEditor.getEmptyEditor(UserSearchRoleType.CODEBOOK.getAll())));
				// Reader categories are limited to those the provider returns for the context
				// department.
				form.addField(EditedProperty.createWithProperty(UserConstants.SearchParams.READER_CATEGORY, MultipleAcceptableValueEditor.getEmptyEditor(readerCategoriesDepartmentedProvider.getOn(ctx))));
				
				forms.add(form);
				return forms;
			}
		};
	}
	
	/**
	 * Record-operation search by operation type, time range, fond and initiating user.
	 */
	@Bean
	public SearchFormFactory recordOperationTypeSearchFormFactory()
	{
		return new SearchFormFactory() {
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> searchKinds, @NonNull List<String> searchSubkinds, @NonNull PARAMS params, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale lang) {
				List<Form> forms = new ArrayList<>();
				
				Form form = new Form("record-operation-search", Texts.ofMessageCoded("hledani.kriteria"));
				form.addField(EditedProperty.createWithProperty(RecordConstants.SearchParams.OPERATION_TYPE, MultipleAcceptableValueEditor.getEmptyEditor(recordOperationTypeLoader)));
				// Both ends of the range allow date and time and must lie in the past. The view
				// format shows day, month, year, hours and minutes.
				form.addField(EditedProperty.createWithProperty(CoreSearchParams.FROM_DATE, DateValueEditor.getEmptyEditor()
						.withMaximumGranularity(DateValueEditorGranularity.DATE_AND_TIME)
						.withViewFormat("d.L.y H:mm")
						.withPastValidation()));
				form.addField(EditedProperty.createWithProperty(CoreSearchParams.TO_DATE, DateValueEditor.getEmptyEditor()
						.withMaximumGranularity(DateValueEditorGranularity.DATE_AND_TIME)
						.withViewFormat("d.L.y H:mm")
						.withPastValidation()));
				// Uses the general allowed-fonds provider, so the fond choices are not limited to
				// document or authority fonds.
				form.addField(EditedProperty.createWithProperty(RecordConstants.SearchParams.FOND, MultipleAcceptableValueEditor.getEmptyEditor(allowedFondsDepartmentedProvider.getOn(ctx))));
				// The initiator is picked through a user search editor rather than typed, and can
				// be cleared again because deleting the value is allowed.
				form.addField(EditedProperty.createWithProperty(CoreSearchParams.INITIATOR, SearchOrEditValueEditor.getEmptyEditor()
						.withType(ValueEditorAliasType.USER)
						.withStaticSearchParams(new StaticSearchParams("user", "user-search", null))
						.withAllowToDeleteValue(true)));
				
				forms.add(form);
				return forms;
			}
		};
	}
	
	/**
	 * File search by free query, file name and minimum size.
	 */
	@Bean
	public SearchFormFactory fileSearchTypeSearchFormFactory()
	{
		return new SearchFormFactory() {
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> searchKinds, @NonNull List<String> searchSubkinds, @NonNull PARAMS params, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale lang) {
				List<Form> forms = new ArrayList<>();

				Form form = new Form("file-search", Texts.ofMessageCoded("hledani.kriteria"));
				form.addField(EditedProperty.createWithProperty(CoreSearchParams.Q, Texts.ofNative("Hledej soubor"), TextValueEditor.getEmptyEditor()
						.withMaxLength(40)
						.withPlaceholder(Texts.ofNative("Hledej soubor"))));
				form.addField(EditedProperty.createWithProperty(FileSearchParams.FILENAME, TextValueEditor.getEmptyEditor().withMaxLength(40)));
				// The minimum size is a number that must be zero or positive. The parameter name
				// gives its unit as kilobytes.
				form.addField(EditedProperty.createWithProperty(FileSearchParams.MINIMAL_FILE_SIZE_KB,
						NumberValueEditor.getEmptyEditor().withPositiveOrZeroOnlyValidation()));

				forms.add(form);
				return forms;
			}
		};
	}
	
	/**
	 * Payment search by department, provider, creation-date range and transaction id.
	 */
	@Bean
	public SearchFormFactory paymentSearchTypeSearchFormFactory()
	{
		return new SearchFormFactory() {
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> searchKinds, @NonNull List<String> searchSubkinds, @NonNull PARAMS params, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale lang) {
				List<Form> forms = new ArrayList<>();
				
				Form form = new Form("payment-search", Texts.ofMessageCoded("hledani.kriteria"));
				form.addField(EditedProperty.createWithProperty(CoreSearchParams.DEPARTMENT, AcceptableRootValueEditor.getEmptyEditor(securityAccessor.getShowedEditingRootHierarchicalDepartment(currentAuth, ctx)).withEnabledItems(currentAuthEditableDepartmentsLoader.getFamiliesByAuth(currentAuth))));
				form.addField(EditedProperty.createWithProperty(PaymentConstants.SearchParams.PROVIDER, MultipleAcceptableValueEditor.getEmptyEditor(paymentProviders)));
				// The parameter names define a half-open range: the start date is inclusive and
				// the end date exclusive. Both must lie in the past.
				form.addField(EditedProperty.createWithProperty(PaymentConstants.SearchParams.INCLUSIVE_FROM_CREATION_DATE, DateValueEditor.getEmptyEditor().withPastValidation()));
				form.addField(EditedProperty.createWithProperty(PaymentConstants.SearchParams.EXCLUSIVE_TO_CREATION_DATE, DateValueEditor.getEmptyEditor().withPastValidation()));
				// The transaction id must be at least 1, so zero and negative ids are rejected by
				// the editor.
				form.addField(EditedProperty.createWithProperty(PaymentConstants.SearchParams.TRANSACTION_ID, NumberValueEditor.getEmptyEditor().withMinValidation(1.0)));
				
				forms.add(form);
				return forms;
			}
		};
	}
	
	/**
	 * The inventory search offers only the editable-department tree.
	 */
	@Bean
	public SearchFormFactory inventorySearchTypeSearchFormFactory()
	{
		return new SearchFormFactory() {
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> searchKinds, @NonNull List<String> searchSubkinds, @NonNull PARAMS params, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale lang) {
				List<Form> forms = new ArrayList<>();
				
				Form form = new Form("inventory-search", Texts.ofMessageCoded("hledani.kriteria"));
				form.addField(EditedProperty.createWithProperty(CoreSearchParams.DEPARTMENT, AcceptableRootValueEditor.getEmptyEditor(securityAccessor.getShowedEditingRootHierarchicalDepartment(currentAuth, ctx)).withEnabledItems(currentAuthEditableDepartmentsLoader.getFamiliesByAuth(currentAuth))));
				
				forms.add(form);
				return forms;
			}
		};
	}
	
	/**
	 * Match search by match state and location.
	 */
	@Bean
	public SearchFormFactory matchSearchTypeSearchFormFactory()
	{
		return new SearchFormFactory() {
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> searchKinds, @NonNull List<String> searchSubkinds, @NonNull PARAMS params, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale lang) {
				List<Form> forms = new ArrayList<>();
				
				Form form = new Form("match-search", Texts.ofMessageCoded("hledani.kriteria"));
				// MatchState.CODEBOOK is passed as the codebook itself, whereas other forms pass
				// CODEBOOK.getAll().
				form.addField(EditedProperty.createWithProperty(InventoryConstants.SearchParams.MATCH_STATE, MultipleAcceptableValueEditor.getEmptyEditor(MatchState.CODEBOOK)));
				form.addField(EditedProperty.createWithProperty(ExemplarConstants.SearchParams.LOCATION, Texts.ofMessageCoded("exemplar.OnLocations"), MultipleAcceptableValueEditor.getEmptyEditor(allowedLocationsContextualProvider.getOn(ctx))));
				
				forms.add(form);
				return forms;
			}
		};
	}
	
	/**
	 * The loan search, like the inventory search, offers only the editable-department tree.
	 */
	@Bean
	public SearchFormFactory loanSearchTypeSearchFormFactory()
	{
		return new SearchFormFactory() {
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> searchKinds, @NonNull List<String> searchSubkinds, @NonNull PARAMS params, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale lang) {
				List<Form> forms = new ArrayList<>();
				
				Form form = new Form("loan-search", Texts.ofMessageCoded("hledani.kriteria"));
				form.addField(EditedProperty.createWithProperty(CoreSearchParams.DEPARTMENT, AcceptableRootValueEditor.getEmptyEditor(securityAccessor.getShowedEditingRootHierarchicalDepartment(currentAuth, ctx)).withEnabledItems(currentAuthEditableDepartmentsLoader.getFamiliesByAuth(currentAuth))));
				
				forms.add(form);
				return forms;
			}
		};
	}
	
	/**
	 * Loan-reminder search by department, reminder type, whether sent reminders are included, and
	 * reader category.
	 */
	@Bean
	public SearchFormFactory loanReminderSearchTypeSearchFormFactory()
	{
		return new SearchFormFactory() {
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> searchKinds, @NonNull List<String> searchSubkinds, @NonNull PARAMS params, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale lang) {
				List<Form> forms = new ArrayList<>();
				
				Form form = new Form("loan-reminder-search", Texts.ofMessageCoded("hledani.kriteria"));
				form.addField(EditedProperty.createWithProperty(CoreSearchParams.DEPARTMENT, AcceptableRootValueEditor.getEmptyEditor(securityAccessor.getShowedEditingRootHierarchicalDepartment(currentAuth, ctx)).withEnabledItems(currentAuthEditableDepartmentsLoader.getFamiliesByAuth(currentAuth))));
				form.addField(EditedProperty.createWithProperty(LoanReminderConstants.SearchParams.LOAN_REMINDER_TYPE, MultipleAcceptableValueEditor.getEmptyEditor(LoanReminderType.CODEBOOK.getAll())));
				form.addField(EditedProperty.createWithProperty(LoanReminderConstants.SearchParams.SENT_INCLUDED, BooleanValueEditor.getEmptyEditor()));
				// Reader categories come from the department-free loader, unlike the user search,
				// which limits them to the context department.
				form.addField(EditedProperty.createWithProperty(UserConstants.SearchParams.READER_CATEGORY, MultipleAcceptableValueEditor.getEmptyEditor(readerCategoryLoader)));
				
				forms.add(form);
				return forms;
			}
		};
	}
	
	/**
	 * Message search by target and sender user, creation date and four codebook facets.
	 */
	@Bean
	public SearchFormFactory messageSearchTypeSearchFormFactory()
	{
		return new SearchFormFactory() {
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> searchKinds, @NonNull List<String> searchSubkinds, @NonNull PARAMS params, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale lang) {
				List<Form> forms = new ArrayList<>();
				
				Form form = new Form("message-search", Texts.ofMessageCoded("hledani.kriteria"));
				// Target and sender use identical user search editors, and each value can be
				// cleared independently.
				form.addField(EditedProperty.createWithProperty(MessageConstants.SearchParams.TARGET_USER, SearchOrEditValueEditor.getEmptyEditor()
						.withType(ValueEditorAliasType.USER)
						.withStaticSearchParams(new StaticSearchParams("user", "user-search",null))
						.withAllowToDeleteValue(true)));
				form.addField(EditedProperty.createWithProperty(MessageConstants.SearchParams.SENDER_USER, SearchOrEditValueEditor.getEmptyEditor()
						.withType(ValueEditorAliasType.USER)
						.withStaticSearchParams(new StaticSearchParams("user", "user-search",null))
						.withAllowToDeleteValue(true)));
				// Only a single creation date is offered here, with no past validation, unlike the
				// range fields elsewhere in this class.
				form.addField(EditedProperty.createWithProperty(MessageConstants.SearchParams.CREATE_DATE, DateValueEditor.getEmptyEditor()));
				form.addField(EditedProperty.createWithProperty(MessageConstants.SearchParams.MESSAGE_STATUS, MultipleAcceptableValueEditor.getEmptyEditor(MessageSendingsSendStatus.CODEBOOK)));
				form.addField(EditedProperty.createWithProperty(MessageConstants.SearchParams.SEVERITY, MultipleAcceptableValueEditor.getEmptyEditor(MessageSeverity.CODEBOOK)));
				form.addField(EditedProperty.createWithProperty(MessageConstants.SearchParams.TOPIC, MultipleAcceptableValueEditor.getEmptyEditor(MessageTopic.CODEBOOK)));
				form.addField(EditedProperty.createWithProperty(MessageConstants.SearchParams.MESSAGE_MEDIUM, MultipleAcceptableValueEditor.getEmptyEditor(MessageMedium.CODEBOOK)));
				
				forms.add(form);
				return forms;
			}
		};
	}
	
}
