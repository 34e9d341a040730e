/*
 * Turns a RecordDatableIdText into localized output for a department context. It loads the field
 * type named by the id, builds a Markdown paragraph holding one link to the record's detail page,
 * and localizes that Markdown with the injected translator. The link label combines the record's
 * name, the field type's text and the raw field type id. The URL comes from the injected
 * converter, applied to the record's UUID.
 */
package cz.sollania.portaro.record.view.localization;

import cz.sollania.portaro.commons.localization.CustomTypeTranslator;
import cz.sollania.portaro.commons.localization.MarkdownText;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.commons.util.ObjectUtil.firstNotNull;
import static cz.sollania.portaro.markdown.creator.GenericElements.link;
import static cz.sollania.portaro.markdown.creator.GenericElements.paragraph;

@RequiredArgsConstructor
public class RecordDatableIdTextTranslator implements CustomTypeTranslator<RecordDatableIdText, Department> {

	@NonNull
	private final ByIdLoadable<FieldType<?>, FieldTypeId> fieldTypeLoader;
	@NonNull
	private final Translator<Department> translator;
	@NonNull
	private final Function<UUID, String> recordIdToRecordDetailUrlConverter;

	@Override
	public Optional<String> translate(@NonNull RecordDatableIdText text, @NonNull Department ctx,
			@NonNull Locale locale) {
		// The loaded field type only supplies the localizable middle part of the label.
		var fieldType = fieldTypeLoader.getById(text.value().toFieldTypeId());
		var recordIdFondPair = text.value().recordIdFondPair();

		// The placeholders fill in order: the record's native name, or its abbreviation when that
		// name is null; then the field type's text; then the field type id's string form in
		// parentheses. The link target is the converter's URL for the record's UUID.
		var textToLocalize = MarkdownText.create(
				paragraph(
						link(
								MultiText.ofTexts(
										"{}: {} ({})",
										Texts.ofNative(firstNotNull(recordIdFondPair.nativeName(), recordIdFondPair.id().abbr())),
										fieldType.getText(),
										Texts.ofNative(text.value().toFieldTypeId().toString())
								),
								recordIdToRecordDetailUrlConverter.apply(recordIdFondPair.id().id())
						)
				)
		);

		// Localizing the assembled Markdown with the same translator, department and locale also
		// translates the nested field type text.
		return textToLocalize.tryLocalize(translator, ctx, locale);
	}

}
