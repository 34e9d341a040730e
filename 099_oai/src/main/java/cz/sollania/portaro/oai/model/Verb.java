/*
 * Maps the six protocol verbs between their case-sensitive request parameter text and enum
 * constants, and Jackson uses the same spelling when it serializes them.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;

public enum Verb {
    @JsonProperty("Identify") IDENTIFY,
    @JsonProperty("ListMetadataFormats") LIST_METADATA_FORMATS,
    @JsonProperty("ListSets") LIST_SETS,
    @JsonProperty("GetRecord") GET_RECORD,
    @JsonProperty("ListIdentifiers") LIST_IDENTIFIERS,
    @JsonProperty("ListRecords") LIST_RECORDS;

    /**
     * Matching is exact, so a verb with different casing or an unknown verb throws
     * IllegalStateException instead of returning null.
     */
    public static Verb fromRequestParam(@NonNull String requestParam) {
        return switch (requestParam) {
            case "Identify" -> IDENTIFY;
            case "ListMetadataFormats" -> LIST_METADATA_FORMATS;
            case "ListSets" -> LIST_SETS;
            case "GetRecord" -> GET_RECORD;
            case "ListIdentifiers" -> LIST_IDENTIFIERS;
            case "ListRecords" -> LIST_RECORDS;
            default -> throw new IllegalStateException("Incorrect OAI verb request param %s".formatted(requestParam));
        };
    }

    /**
     * Inverse of fromRequestParam; the switch covers every constant, so each verb converts back to
     * the exact string it was parsed from.
     */
    public String toRequestParam() {
        return switch (this) {
            case IDENTIFY -> "Identify";
            case LIST_METADATA_FORMATS -> "ListMetadataFormats";
            case LIST_SETS -> "ListSets";
            case GET_RECORD -> "GetRecord";
            case LIST_IDENTIFIERS -> "ListIdentifiers";
            case LIST_RECORDS -> "ListRecords";
        };
    }
}
