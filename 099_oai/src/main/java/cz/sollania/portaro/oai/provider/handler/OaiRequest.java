/*
 * A form model for building an OAI-PMH request by hand: the chosen verb, set, metadata format,
 * date range, resumption token and identifier. It is submitted as a GET page request to the OAI
 * endpoint. The two nested classes feed the form editors. The set resolver turns every record
 * export into a selectable set. The identifier modifier reads the department's document id pattern
 * and shows its fixed leading part as an editor prefix, so the user types only the variable tail.
 */
package cz.sollania.portaro.oai.provider.handler;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;
import cz.sollania.portaro.commons.object.NamedLabeledIdentified;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.api.ActionRequestMethod;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditorModifier;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.record.export.RecordExport;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.With;

import org.springframework.lang.Nullable;

@Form(id = "oaiRequest", title = "OAI request", footer = "<br/>\n<br/>\n/api/oai?verb=ListSets\n<br/>\n/api/oai/{set}?verb=GetRecord&metadataPrefix=marc21&identifier={identifier}\n<br/>\n/api/oai/{set}?verb=ListIdentifiers&metadataPrefix=marc21&from=2023-03-16&until=2023-03-18\n<br/>\n/api/oai/{set}?verb=ListRecords&metadataPrefix=marc21&from=2023-03-16&until=2023-03-18\n")
@FormSubmit(path = "/api/oai#{formObject.set == null ? '' : '/' + formObject.set}", method = ActionRequestMethod.GET, asPage = true)
@With
public record OaiRequest(

	@NotNull
	@SingleAcceptableEditor(valuesSourceBean = "oaiVerbRequestLoader", visibleIfSingleValue = true)
	@FormPropertyLabel("verb")
	OaiVerbRequest verb,

	@Size(max = 20)
	@SingleAcceptableEditor(valuesSourceBean = "oaiRequestAllowedSetsResolver", visibleIfSingleValue = true)
	@FormPropertyLabel("set")
	@Nullable
	String set,

	@SingleAcceptableEditor(valuesSourceBean = "oaiMetadataFormatLoader", visibleIfSingleValue = true)
	@FormPropertyLabel("metadataPrefix")
	@Nullable
	OaiMetadataFormat metadataPrefix,

	@Size(max = 20)
	@TextEditor(editorOptions = @EditorOptions(placeholder = "2023-03-16"))
	@FormPropertyLabel("from")
	@Nullable
	String from,

	@Size(max = 20)
	@TextEditor(editorOptions = @EditorOptions(placeholder = "2023-03-18"))
	@FormPropertyLabel("until")
	@Nullable
	String until,

	@Size(max = 1000)
	@TextEditor
	@FormPropertyLabel("resumptionToken")
	@Nullable
	String resumptionToken,

	@Size(min = 5, max = 80)
	@TextEditor
	@ValueEditorModifier("oaiRequestIdentifierEditorModifier")
	@FormPropertyLabel("identifier")
	@Nullable
	String identifier
) {
	
	
	// Fills the set dropdown with one option per record export. The option id is the export's OAI
	// set id and its label is the export's set name.
	@AllArgsConstructor(onConstructor_ = @__(@ConstructorProperties({"recordExportLoader"})))
	public static class OaiRequestAllowedSetsResolver implements AcceptableValuesResolver<OaiRequest, NamedLabeledIdentified<String>> {

		@NonNull
		private final AllValuesProvider<? extends RecordExport> recordExportLoader;

		@Override
		public List<NamedLabeledIdentified<String>> resolveAcceptableValues(OaiRequest formObject, Department department) {
			// Options keep the order returned by getAll and are rebuilt on every call.
			return ListUtil.convert(recordExportLoader.getAll(), recordExport -> new BasicNamedLabeledIdentified<>(recordExport.getOaiSetId(), recordExport.getOaiSetName()));
		}

	}

	
	// Adapts the identifier text editor to the department's document id pattern.
	@AllArgsConstructor(onConstructor_ = @__(@ConstructorProperties({"documentIdPattern", "recordIdPatternPlaceholder", "kindedIdPatternPlaceholder"})))
	public static class OaiRequestIdentifierEditorModifier implements TextValueEditorModifier<OaiRequest> {
		
		@NonNull
		private final ContextualProvider<Department, @NonNull String> documentIdPattern;
		
		@NonNull
		private final String recordIdPatternPlaceholder;
		
		@NonNull
		private final String kindedIdPatternPlaceholder;

		@Override
		public TextValueEditor modify(TextValueEditor textValueEditor, OaiRequest formObject, Department department) {
			// The pattern is looked up per department, so two departments can show different
			// prefixes.
			String pattern = documentIdPattern.getOn(department);
			// Example: with placeholder name "recordId" and pattern "oai:lib:{recordId}", the
			// suffix "{recordId}" is stripped and "oai:lib:" becomes the prefix.
			String wholeRecordIdPlaceholder = "{" + recordIdPatternPlaceholder + "}";
			// pokud vzor končí zástupným symbolem, část před ním se v editoru zobrazí jako pevný prefix
			Optional<String> recordIdPlaceholderPrefix = StringUtil.removeSuffixOpt(pattern, wholeRecordIdPlaceholder);
			if (recordIdPlaceholderPrefix.isPresent()) {
				// Including the prefix in the model means the submitted identifier is the whole
				// pattern-shaped string, not just the typed tail.
				return textValueEditor
						.withPrefix(recordIdPlaceholderPrefix.get())
						.withIncludePrefixAndSuffixToModel(true)
						.withPlaceholder(Texts.ofNative(recordIdPatternPlaceholder));
			}
			// The kinded-id placeholder is tried only when the pattern does not end with the
			// record-id placeholder, so the record-id form wins if both could match.
			String wholeKindedIdPlaceholder = "{" + kindedIdPatternPlaceholder + "}";
			Optional<String> kindedIdPlaceholderPrefix = StringUtil.removeSuffixOpt(pattern, wholeKindedIdPlaceholder);
			if (kindedIdPlaceholderPrefix.isPresent()) {
				return textValueEditor
						.withPrefix(kindedIdPlaceholderPrefix.get())
						.withIncludePrefixAndSuffixToModel(true)
						.withPlaceholder(Texts.ofNative(kindedIdPatternPlaceholder));
			}
			// A pattern that ends with neither placeholder leaves the editor as it was, with no
			// prefix and no placeholder text.
			return textValueEditor;
		}


	}

}
