/*
 * Text view sizes for clients; Jackson writes them as lowercase oneline and multiline.
 */
package cz.sollania.portaro.record.view.datatype.format;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum TextViewSizeResponse {

    @JsonProperty("oneline")
    ONELINE,

    @JsonProperty("multiline")
    MULTILINE

}
