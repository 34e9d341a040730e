/*
 * Converts a domain text format into its response form, mapping view size and view format
 * separately, and tags it with a serialized type.
 */
package cz.sollania.portaro.record.view.datatype.format;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.record.detail.format.TextValueFormat;
import cz.sollania.portaro.record.detail.format.TextViewFormat;
import cz.sollania.portaro.record.detail.format.TextViewSize;

import lombok.NonNull;

public record TextValueFormatResponse(
        TextViewSizeResponse viewSize,
        TextViewFormatResponse viewFormat
) implements ValueFormatResponse {

    public static TextValueFormatResponse map(TextValueFormat textValueFormat) {
        // The two enums are mapped independently, so any size can pair with any format, for
        // example MULTILINE with MARKDOWN.
        return new TextValueFormatResponse(mapViewSize(textValueFormat.viewSize()), mapViewFormat(textValueFormat.viewFormat()));
    }

    /**
     * Like mapViewFormat below, this switch has no default, so a new domain constant must gain a
     * case before this compiles.
     */
    private static @NonNull TextViewSizeResponse mapViewSize(TextViewSize viewSize) {
        return switch (viewSize) {
            case ONELINE -> TextViewSizeResponse.ONELINE;
            case MULTILINE -> TextViewSizeResponse.MULTILINE;
        };
    }

    private static @NonNull TextViewFormatResponse mapViewFormat(TextViewFormat viewFormat) {
        return switch (viewFormat) {
            case SIMPLE_TEXT -> TextViewFormatResponse.SIMPLE_TEXT;
            case MARKDOWN -> TextViewFormatResponse.MARKDOWN;
        };
    }

    @JsonProperty
    @Override
    public String type() {
        return "text_value_format";
    }

}
