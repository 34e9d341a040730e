/*
 * Maps three refusal reason codes in JSON to enum constants through their @JsonProperty strings.
 * mapToModel then turns each constant into the ZiskejRefuseReason model value of the same name, so
 * the JSON spelling stays separate from the domain type.
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.ext.ziskej.model.ZiskejRefuseReason;

import lombok.NonNull;

public enum RefuseReasonZiskejRequestResponse {
    @JsonProperty("refuse-reason-wrong-citation")
    REFUSE_REASON_WRONG_CITATION,

    @JsonProperty("refuse-reason-dk-impossible")
    REFUSE_REASON_DK_IMPOSSIBLE,

    @JsonProperty("refuse-reason-dk-unavailable")
    REFUSE_REASON_DK_UNAVAILABLE;

    public static @NonNull ZiskejRefuseReason mapToModel(@NonNull RefuseReasonZiskejRequestResponse response) {
        return switch (response) {
            case REFUSE_REASON_WRONG_CITATION -> ZiskejRefuseReason.REFUSE_REASON_WRONG_CITATION;
            case REFUSE_REASON_DK_IMPOSSIBLE -> ZiskejRefuseReason.REFUSE_REASON_DK_IMPOSSIBLE;
            case REFUSE_REASON_DK_UNAVAILABLE -> ZiskejRefuseReason.REFUSE_REASON_DK_UNAVAILABLE;
        };
    }
}
