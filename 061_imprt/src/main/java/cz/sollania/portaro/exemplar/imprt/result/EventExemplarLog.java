/*
 * JSON form of an exemplar outcome; the JSON key is lower-case "barcode".
 */
package cz.sollania.portaro.exemplar.imprt.result;

import com.fasterxml.jackson.annotation.JsonProperty;

public record EventExemplarLog(
        @JsonProperty("accessNumber") String accessNumber,
        @JsonProperty("barcode") String barcode,
        @JsonProperty("countOfAddedExemplars") Integer countOfAddedExemplars
) {
}
