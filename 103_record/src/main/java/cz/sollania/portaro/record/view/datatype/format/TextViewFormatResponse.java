/*
 * Text view formats for clients; Jackson writes them as simpleText and markdown.
 */
package cz.sollania.portaro.record.view.datatype.format;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum TextViewFormatResponse {

    @JsonProperty("simpleText")
    SIMPLE_TEXT,

    @JsonProperty("markdown")
    MARKDOWN

}
