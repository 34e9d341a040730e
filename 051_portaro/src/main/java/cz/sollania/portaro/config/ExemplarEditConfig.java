/*
 * Spring configuration that wires exemplar editing: default and most suitable locations,
 * department filtering, which form fields may be edited, editor tweaks, request defaulters, the
 * choice of discard numbers, and converters between requests and exemplars. Most beans are built
 * from the injected collaborators. Several beans also call other @Bean methods of this class, such
 * as defaultLocationDepartmentedProvider() or exemplarRequestPreValidationDefaultModifier().
 * Because Spring proxies a @Configuration class by default, those calls return the container's
 * single instance rather than building new objects each time.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.exemplar.ExemplarSequenceItemLoader;
import cz.sollania.portaro.exemplar.ExemplarType;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceItem;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceLoader;
import cz.sollania.portaro.exemplar.account.Account;
import cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWayLoader;
import cz.sollania.portaro.exemplar.discard.DiscardNumberSequenceItem;
import cz.sollania.portaro.exemplar.discard.DiscardNumberSequenceItemLoader;
import cz.sollania.portaro.exemplar.discard.ExemplarDiscardionRequest;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatusLoader;
import cz.sollania.portaro.exemplar.loancategory.LoanCategoryLoader;
import cz.sollania.portaro.exemplar.location.MostSuitableEditableLocationAuthenticatedContextualProvider;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceItem;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceLoader;
import cz.sollania.portaro.exemplar.thematicgroup.ThematicGroup;
import cz.sollania.portaro.exemplar.volume.VolumeLoader;
import cz.sollania.portaro.exemplar.volume.VolumePeriodicity;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.form.editor2.list.ListValueEditor;
import cz.sollania.portaro.form.editor2.list.ListValueEditorModifier;
import cz.sollania.portaro.form.editor2.list.ListValueEditorOptions;
import cz.sollania.portaro.form.editor2.object.ObjectValueEditor;
import cz.sollania.portaro.form.editor2.scannabletext.ScannableTextValueEditorModifier;
import cz.sollania.portaro.form.editor2.FormFieldsNamesContextualFunction;
import cz.sollania.portaro.form.property.CanDoActionResolver;
import cz.sollania.portaro.location.DepartmentLocationRelationLoader;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.location.SmartDefaultLocationDepartmentedProvider;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.sequence.DefaultSequenceItem;
import cz.sollania.portaro.sequence.SequenceItem;
import cz.sollania.portaro.setting.SettingKey;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarIdentifierRequest;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequest;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequestDefaulter;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequestPreValidationDefaultModifier;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequestToExemplarsConverter;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequestUtils;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarToExemplarRequestConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.converter.Converter;

@Configuration
@RequiredArgsConstructor
@Slf4j
public class ExemplarEditConfig {
	
	@NonNull private final SecurityAccessor securityAccessor;
	@NonNull private final ByIdLoadable<Location, Integer> locationLoader;
	@NonNull private final DepartmentLocationRelationLoader departmentLocationRelationLoader;
	@NonNull private final cz.sollania.portaro.security.SecurityManager securityManager;
	@NonNull private final SettingLoader settingLoader;
	/**
	 * Supplies discard numbers taken from existing discardions of the given departments; it works
	 * alongside the sequence-based loader further down.
	 */
	@NonNull private final DiscardNumberSequenceItemLoader<SequenceItem> fromDiscardionsDiscardNumberSequenceItemLoader;
	@NonNull private final ContextualProvider<Department, @NonNull ThematicGroup> defaultThematicGroupProvider;
	@NonNull private final AcquisitionWayLoader acquisitionWayLoader;
	@NonNull private final LoanCategoryLoader loanCategoryLoader;
	@NonNull private final ExemplarStatusLoader exemplarStatusLoader;
	@NonNull private final VolumeLoader volumeLoader;
	@NonNull private final ByIdLoadable<cz.sollania.portaro.record.Record, UUID> nonDetailedDocumentLoader;
	@NonNull private final ExemplarSequenceItemLoader<AccessNumberSequenceItem> accessNumberSequenceItemLoader;
	@NonNull private final ExemplarSequenceItemLoader<SignatureSequenceItem> signatureSequenceItemLoader;
	@NonNull private final AccessNumberSequenceLoader accessNumberSequenceLoader;
	@NonNull private final SignatureSequenceLoader signatureSequenceLoader;
	@NonNull private final ContextualProvider<Department, BarCodeValidator> exemplarBarCodeValidatorProvider;
	@NonNull private final Provider<@NonNull Account> defaultAccountProvider;
	@NonNull private final Provider<@NonNull Currency> defaultCurrencyProvider;
	/**
	 * Gives the departments the authenticated user may edit, relative to a context department. It
	 * feeds the exemplarable filter, the location choice and the discard number choice.
	 */
	@NonNull private final AuthenticatedContextualProvider<Department, List<Department>> editableDepartmentsAuthenticatedContextualProvider;
	@NonNull private final AuthenticatedContextualProvider<Department, List<Location>> editableLocationsAuthenticatedContextualProvider;
	/**
	 * Supplies discard numbers from a sequence; the discard number provider below calls it with an
	 * empty department list.
	 */
	@NonNull private final DiscardNumberSequenceItemLoader<DiscardNumberSequenceItem> fromSequenceDiscardNumberSequenceItemLoader;
	@NonNull private final AuthenticationHolder authenticationHolder;
	@NonNull private final Provider<Department> currentDepartmentProvider;
	
	@Bean
	public ContextualProvider<Department, @NonNull Location> defaultLocationDepartmentedProvider() {
		// Combines the department-scoped DEFAULT_LOCATION setting with the location loader and the
		// department-location relations to resolve one location per department.
		return new SmartDefaultLocationDepartmentedProvider(settingLoader.getDepartmentedProvider(SettingKeys.DEFAULT_LOCATION), locationLoader, departmentLocationRelationLoader);
	}
	
	@Bean
	public AuthenticatedContextualProvider<Department, List<Department>> exemplarableEditableDepartmentsAuthenticatedContextualProvider() {
		// Keeps only departments whose getExemplarable is true and then drops equal duplicates.
		// Example: [A(true), B(false), A(true)] yields [A]. Stream.toList returns an unmodifiable
		// list.
		return editableDepartmentsAuthenticatedContextualProvider
				.andThen(departments -> departments.stream()
						.filter(Department::getExemplarable)
						.distinct()
						.toList()
				);
	}
	
	@Bean
	public CanDoActionResolver<ExemplarIdentifierRequest> exemplarEditCanGenerateField() {
		// The form argument is ignored; the answer depends only on the current authentication and
		// the current department.
		return form -> securityManager.can(
				ExemplarSecurityActions.EXEMPLAR_FIELD_GENERATE,
				authenticationHolder.getCurrentAuth(),
				currentDepartmentProvider.get()
		);
	}
	
	@Bean
	public AllValuesProvider<ExemplarType> exemplarTypeLoader() {
		return ExemplarType.CODEBOOK;
	}
	
	@Bean
	public FormFieldsNamesContextualFunction<ExemplarRequest, Department> editableExemplarRequestPropsProvider() {
		return (exemplarRequest, ctx) -> {
			// A non-null volume marks the request as an issue, so the issue field list is used;
			// otherwise the exemplar field list is used.
			var propsProvider =
					exemplarRequest.volume() != null ? editableIssuePropsDepartmentedProvider() : editableExemplarPropsDepartmentedProvider();
			// Copied into a new ArrayList so that adding "identifiers" never changes the list
			// returned by the setting provider.
			var all = new ArrayList<>(propsProvider.getOn(ctx));
			// Any one identifier field enables the combined "identifiers" field. Example:
			// ["barCode", "note"] becomes ["barCode", "note", "identifiers"], while ["note"] stays
			// unchanged.
			boolean addIdentifiers = all.stream().anyMatch(item -> "accessNumber".equals(item) || "signature".equals(item) || "barCode".equals(item));
			if (addIdentifiers) {
				all.add("identifiers");
			}
			return all;
		};
	}
	
	@Bean
	public FormFieldsNamesContextualFunction<ExemplarIdentifierRequest, Department> editableExemplarRequestIdentifiersPropsProvider() {
		return (exemplarIdentifierRequest, ctx) -> {
			// Makes the same issue-versus-exemplar choice as the request-level provider, but from
			// the parent form's volume. It returns the setting as is, with no "identifiers" entry
			// added.
			SettingKey<List<String>> settingKey =
					exemplarIdentifierRequest.getParentForm().volume() != null ? SettingKeys.EDITABLE_ISSUE_PROPS : SettingKeys.EDITABLE_EXEMPLAR_PROPS;
			return settingLoader.getDepartmentedProvider(settingKey).getOn(ctx);
		};
	}
	
	@Bean
	public ScannableTextValueEditorModifier<ExemplarIdentifierRequest> exemplarEditationBarCodeScannableTextEditorAnnotationModifier() {
		// The validation pattern comes from the bar code validator configured for the context
		// department, so bar code rules can differ between departments.
		return (editor, formObject, ctx) -> editor.withPatternValidation(exemplarBarCodeValidatorProvider.getOn(ctx).getEditorValidationPattern());
	}
	
	@Bean
	public ListValueEditorModifier<ObjectValueEditor, ExemplarIdentifierRequest, ExemplarRequest> exemplarRequestListEditorModifier() {
		return (objectEditor, exemplarRequest, ctx) -> {
			// The unchecked cast assumes this modifier is only registered for list editors.
			var editor = (ListValueEditor) objectEditor;
			// For a persisted request, the list editor as a whole is disabled while its item
			// sub-editor is explicitly re-enabled. Editors of unsaved requests pass through
			// untouched.
			if (DataUtils.isPersisted(exemplarRequest)) {
				// Throws IllegalArgumentException when the editor has no options or the options
				// carry no sub-editor.
				var objectValueEditor =
						((Optional<ListValueEditorOptions<?, ?>>) editor.getOptions()).flatMap(ListValueEditorOptions::getSubEditor)
								.map(ove -> ove.withDisabled(false))
								.orElseThrow(() -> new IllegalArgumentException("Object value editor is null, but it should not happen"));
				return editor.withDisabled(true).withSubEditor(objectValueEditor);
			} else {
				return editor;
			}
		};
	}
	
	@Bean
	public ContextualProvider<Department, List<String>> editableIssuePropsDepartmentedProvider() {
		return settingLoader.getDepartmentedProvider(SettingKeys.EDITABLE_ISSUE_PROPS);
	}
	
	@Bean
	public ContextualProvider<Department, List<String>> editableExemplarPropsDepartmentedProvider() {
		return settingLoader.getDepartmentedProvider(SettingKeys.EDITABLE_EXEMPLAR_PROPS);
	}
	
	@Bean
	public AuthenticatedContextualProvider<Department, Location> mostSuitableEditableLocationAuthenticatedContextualProvider() {
		// Chooses a location from the user's editable departments, with the department default
		// location and the department-location relations as inputs.
		return new MostSuitableEditableLocationAuthenticatedContextualProvider(editableDepartmentsAuthenticatedContextualProvider, defaultLocationDepartmentedProvider(), departmentLocationRelationLoader);
	}
	
	@Bean
	public TypedAuthenticatedContextualObjectModifier<ExemplarRequest> exemplarRequestDefaulter() {
		// Shares every collaborator with importingExemplarRequestDefaulter; the two differ only in
		// the last boolean argument, which is false here.
		return new ExemplarRequestDefaulter(
				defaultThematicGroupProvider,
				acquisitionWayLoader,
				loanCategoryLoader,
				exemplarStatusLoader,
				exemplarRequestPreValidationDefaultModifier(),
				securityAccessor,
				mostSuitableEditableLocationAuthenticatedContextualProvider(),
				defaultAccountProvider,
				defaultCurrencyProvider,
				false
		);
	}
	
	@Bean
	public ExemplarRequestDefaulter importingExemplarRequestDefaulter() {
		// Same construction as exemplarRequestDefaulter, except the final flag is true. It is
		// exposed under its concrete type rather than the modifier interface.
		return new ExemplarRequestDefaulter(
				defaultThematicGroupProvider,
				acquisitionWayLoader,
				loanCategoryLoader,
				exemplarStatusLoader,
				exemplarRequestPreValidationDefaultModifier(),
				securityAccessor,
				mostSuitableEditableLocationAuthenticatedContextualProvider(),
				defaultAccountProvider,
				defaultCurrencyProvider,
				true
		);
	}
	
	@Bean
	public ExemplarRequestUtils exemplarRequestUtils() {
		// Groups the item loaders and sequence loaders for signatures and access numbers. The
		// pre-validation modifier receives it.
		return new ExemplarRequestUtils(
				signatureSequenceItemLoader,
				signatureSequenceLoader,
				accessNumberSequenceItemLoader,
				accessNumberSequenceLoader
		);
	}
	
	@Bean
	public ExemplarRequestPreValidationDefaultModifier exemplarRequestPreValidationDefaultModifier() {
		// Reuses the same default-location and editable-props beans as the form providers above,
		// so defaulting and form display read the same department settings.
		return new ExemplarRequestPreValidationDefaultModifier(
				securityManager,
				securityAccessor,
				editableLocationsAuthenticatedContextualProvider,
				defaultLocationDepartmentedProvider(),
				editableIssuePropsDepartmentedProvider(),
				editableExemplarPropsDepartmentedProvider(),
				exemplarRequestUtils(),
				defaultThematicGroupProvider,
				acquisitionWayLoader,
				exemplarStatusLoader,
				loanCategoryLoader,
				defaultAccountProvider
		);
	}
	
	@Bean
	public AuthenticatedContextualProvider<Department, List<LabeledIdentified<String>>> discardNumberSequenceAuthenticatedContextualProvider() {
		return (currentAuth, ctx) -> {
			// Candidates from existing discardions are limited to the departments the current user
			// may edit in this context.
			var discardNumbersByDiscardions = fromDiscardionsDiscardNumberSequenceItemLoader.get(
					editableDepartmentsAuthenticatedContextualProvider.getOn(currentAuth, ctx)
			);
			// When no discardion yields a number, a single item from a fresh DefaultSequenceItem
			// is used instead. This guarantees at least one candidate before the union.
			if (discardNumbersByDiscardions.isEmpty()) {
				discardNumbersByDiscardions = List.of(new DefaultSequenceItem().next());
			}
			// Called with an empty list rather than the user's departments.
			var discardNumberBySequences = fromSequenceDiscardNumberSequenceItemLoader.get(
					List.of()
			);
			// The discardion-based numbers are placed first in the union, ahead of the
			// sequence-based numbers.
			var all = ListUtil.union(
					discardNumbersByDiscardions,
					discardNumberBySequences
			);
			// Each number becomes a selectable option whose id is the raw value. Its label is the
			// value followed by the localized "exemplar.edit.generated" text in parentheses.
			// Example: value "15" gives the label "15 (…)" with the message text inside the
			// parentheses.
			var selectableDiscardNumbers = ListUtil.convert(
					all,
					source -> (LabeledIdentified<String>) new LabeledId<>(
							source.getValue(),
							MultiText.ofTexts("{} ({})", Texts.ofNative(source.getValue()), Texts.ofMessageCoded("exemplar.edit.generated"))
					)
			);
			// Removes duplicate options after conversion, for example when both sources produce
			// the same number.
			return ListUtil.removeDuplicates(selectableDiscardNumbers);
		};
	}
	
	@Bean
	public TypedAuthenticatedContextualObjectModifier<ExemplarDiscardionRequest> discardionRequestDefaulter() {
		// The discardion defaulter draws its discard number options from the provider above.
		return new ExemplarDiscardionRequest.DiscardionRequestDefaulter(discardNumberSequenceAuthenticatedContextualProvider());
	}
	
	@Bean
	public AllValuesProvider<VolumePeriodicity> volumePeriodicity() {
		// Exposes the VolumePeriodicity codebook as the source of all selectable periodicity
		// values.
		return VolumePeriodicity.CODEBOOK;
	}
	
	@Bean
	public ExemplarIdentifierRequest exemplarRequestIdentifiersPrototype() {
		// All four constructor arguments are null, so this bean starts with no identifier values
		// set.
		return new ExemplarIdentifierRequest(null, null, null, null);
	}
	
	@Bean
	public Converter<ExemplarRequest, List<Exemplar>> exemplarRequestToExemplarsConverter() {
		// Turns one edit request into a list of exemplars, so a single request can produce several
		// exemplars.
		return new ExemplarRequestToExemplarsConverter();
	}
	
	@Bean
	public Converter<Exemplar, ExemplarRequest> exemplarToExemplarRequestConverter() {
		// The reverse direction needs the record loader and the volume loader to fill in the
		// request.
		return new ExemplarToExemplarRequestConverter(nonDetailedDocumentLoader, volumeLoader);
	}
	
}
