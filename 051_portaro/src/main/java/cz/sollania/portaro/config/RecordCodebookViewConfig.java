/*
 * Creates the fond REST controller from six injected collaborators. It also builds the converter
 * that turns editable field types into per-fond responses, using the entry field type id resolver
 * and the field value editor loader.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.edit.RecordEditationAvailableFondsResolver;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.view.FieldValueEditorLoader;
import cz.sollania.portaro.view.web.rest.record.EditableFieldTypesToFondedResponsesConverter;
import cz.sollania.portaro.view.web.rest.record.FondApiController;

import java.util.List;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import static lombok.AccessLevel.PRIVATE;

@Configuration
@RequiredArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
public class RecordCodebookViewConfig {
	/**
	 * Passed to the controller as its source of enabled fonds.
	 */
	@NonNull AllValuesProvider<Fond> enabledFondsProvider;
	/**
	 * Maps a fond to the list of enabled fonds it can include.
	 */
	@NonNull Function<Fond, List<Fond>> enabledIncludableFondsExpander;
	@NonNull FieldTypesByFondLoader fieldTypesByFondLoader;
	@NonNull RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;
	@NonNull FieldValueEditorLoader fieldValueEditorLoader;
	@NonNull RecordEditationAvailableFondsResolver recordEditationAvailableFondsResolver;

	/**
	 * The converter exists only inside this bean and is created once, together with the
	 * controller.
	 */
	@Bean
	public FondApiController fondApiController() {
		return new FondApiController(
				enabledFondsProvider,
				enabledIncludableFondsExpander,
				recordEditationAvailableFondsResolver,
				fieldTypesByFondLoader,
				new EditableFieldTypesToFondedResponsesConverter(
						recordEntryFieldTypeIdResolver,
						fieldValueEditorLoader));
	}
}
