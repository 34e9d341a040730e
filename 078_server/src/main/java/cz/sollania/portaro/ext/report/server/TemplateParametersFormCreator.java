/*
 * Builds the form in which a user fills in a report template's parameters, and packages it for
 * submission. createFormSettings makes a base form from a TemplateParametersRequest record for the
 * department, then appends one field per PrintParameter. createFormPackage wraps that form
 * together with the given props and a submit target resolved from a record of the same kind. Each
 * field's editor is chosen first by the parameter's internal name, and by its source type only
 * when the name gives none.
 */
package cz.sollania.portaro.ext.report.server;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.report.server.datatypes.PrintParameter;
import cz.sollania.portaro.form.conversation.SubmittingFormPackage;
import cz.sollania.portaro.form.conversation.SubmittingFormPackage;
import cz.sollania.portaro.form.property.EditedProperty;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.form.FormByFormObjectFactory;
import cz.sollania.portaro.form.submit.FormSubmitTarget;
import cz.sollania.portaro.form.submit.FormSubmitTargetByFormObjectResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.bool.BooleanValueEditor;
import cz.sollania.portaro.form.editor2.date.DateValueEditor;
import cz.sollania.portaro.form.editor2.number.NumberValueEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor

public class TemplateParametersFormCreator {

	@NonNull
	private final FormByFormObjectFactory formByFormObjectFactory;
	@NonNull
	private final FormSubmitTargetByFormObjectResolver formSubmitTargetByFormObjectResolver;
	/**
	 * Locations, departments and reader categories are loaded in full through getAll each time a
	 * matching parameter gets a choice editor.
	 */
	@NonNull
	private final Codebook<Location, Integer> locationLoader;
	@NonNull
	private final Codebook<Department, Integer> departmentLoader;
	@NonNull
	private final Codebook<ReaderCategory, String> readerCategoryLoader;

	/**
	 * Tvoří formulář udávající parametry šablony. Každý vstupní parametry v šabloně skrze pole umí přijmout jeden daný parametr.
	 * @param templateId	id šablony
	 * @param parameters	parametry
	 * @param props			vlastnosti předchozí žádosti
	 * @return				formulář šablony
	 */
	public Form createFormSettings ( final UUID templateId, final List<PrintParameter> parameters, final Map<String, Object> props, final Department ctx) {
		// The record carries the template id and the previous values; the factory builds the base
		// form from it.
		final TemplateParametersRequest formObject = new TemplateParametersRequest(templateId, props);
		final Form formSetting = formByFormObjectFactory.createFormByFormObject(formObject, ctx);

		for (final PrintParameter parameter : parameters) {
			// Fields follow the order of the parameter list. The field name is the internal name,
			// and the label is the server-given name used as native text rather than as a message
			// code.
			formSetting.addField(EditedProperty.withGeneratedId (parameter.getInternalName(), Texts.ofNative (parameter.getName()), getMostSuitableValueEditor(parameter.getSourceType(), parameter.getInternalName()) ) );
		}
		return formSetting;
	}

	/**
	 * Vytváří formulářový balíček sestavy
	 * @param templateId id šablony
	 * @param parameters parametry šablony
	 * @param props vlastnosti předchozí žádosti
	 * @param ctx kontext
	 * @return formulářový balíček
	 */
	public SubmittingFormPackage<?> createFormPackage (final UUID templateId, final List< PrintParameter > parameters, final Map<String, Object> props, final Department ctx ) {
		final TemplateParametersRequest formObject = new TemplateParametersRequest(templateId, props);
		// createFormSettings builds its own request record; the record here only resolves the
		// submit target.
		final Form formSetting = createFormSettings(templateId, parameters, props, ctx);
		FormSubmitTarget formSubmitTarget = formSubmitTargetByFormObjectResolver.resolve(formObject);

		return (SubmittingFormPackage<?>) new SubmittingFormPackage<>(formSetting, props, formSubmitTarget);
	}

	/**
	 * Vrátí nejvhodnější ValueEditor - přednostně podle interního názvu parametru, jinak podle typu zdroje
	 * @param sourceType typ zdroje parametru
	 * @param internalParameterName interní název parametru
	 * @return vybraný editor hodnoty
	 */
	private ValueEditor getMostSuitableValueEditor(final String sourceType, final String internalParameterName) {
		// A name-based editor wins over the source type. For example, a parameter named department
		// with source type Numeric gets the department choice editor, not a number field.
		if ( getMostSuitableValueEditorByParameterName(internalParameterName).isPresent() ) {
			return getMostSuitableValueEditorByParameterName(internalParameterName).get();
		}
		return getMostSuitableValueEditorBySourceType(sourceType);
	}

	private ValueEditor getMostSuitableValueEditorBySourceType(final String sourceType) {
		// Both switches throw NullPointerException on a null string. Numeric and Date editors are
		// required and Boolean is optional; any other source type falls back to a required text
		// editor.
		return switch (sourceType) {
			case "Numeric" -> NumberValueEditor.getEmptyEditor().withRequired(true);
			case "Boolean" -> BooleanValueEditor.getEmptyEditor();
			case "Date" -> DateValueEditor.getEmptyEditor().withRequired(true);
			default -> TextValueEditor.getEmptyEditor().withRequired(true);
		};
	}

	private Optional<ValueEditor> getMostSuitableValueEditorByParameterName(final String internalParameterName) {
		// Only validLocation, department and readerCategory match here, so contextDepartment and
		// locale get an editor by source type. Each match is a required single-choice editor over
		// every entry of its loader.
		final Optional<ValueEditor> optionalEditor = switch (internalParameterName) {
			case ReportServerParameterVocabulary.LOCATION_PARAMETER_NAME ->
							Optional.of(SingleAcceptableValueEditor.getEmptyEditor(locationLoader.getAll()).withRequired(true));
			case ReportServerParameterVocabulary.SELECTED_DEPARTMENT_PARAMETER_NAME ->
							Optional.of(SingleAcceptableValueEditor.getEmptyEditor(departmentLoader.getAll()).withRequired(true));
			case ReportServerParameterVocabulary.READER_CATEGORY_PARAMETER_NAME ->
							Optional.of(SingleAcceptableValueEditor.getEmptyEditor(readerCategoryLoader.getAll()).withRequired(true));
			default -> Optional.empty();
		};
		return optionalEditor;
	}

}
