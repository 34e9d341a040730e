/*
 * Wraps a plain string that is tied to no record into a string holder. The holder carries the raw
 * value unchanged, a label derived through notEmptyString, and a display text.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;

import lombok.NonNull;

/**
 * Converter for basic primitive fields, i.e. String values not related to any record.
 *
 */
public class SimpleStringTypedValueConverter implements TypedFieldValueConverter<StringValueCommand,
        StringFieldValueHolder> {

    @Override
    public @NonNull StringFieldValueHolder convert(@NonNull final StringValueCommand command) {
        return new StringFieldValueHolder(
                command.raw(),
                StringUtil.notEmptyString(command.raw()),
                getUserFriendlyText(command.raw())
        );
    }

    private Text getUserFriendlyText(final String raw) {
        // Null or whitespace-only input gives empty text, although the raw value still keeps the
        // whitespace.
        if (StringUtil.isNullOrBlank(raw)) {
            return Texts.ofEmpty();
        }

        return Texts.ofNative(raw);
    }

}
