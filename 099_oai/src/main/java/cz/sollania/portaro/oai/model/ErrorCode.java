/*
 * Lists the protocol's error codes, and Jackson writes each as its JsonProperty value. Renaming a
 * constant leaves the output unchanged, but editing a value changes it.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum ErrorCode {
    @JsonProperty("cannotDisseminateFormat")
    CANNOT_DISSEMINATE_FORMAT,
    @JsonProperty("idDoesNotExist")
    ID_DOES_NOT_EXIST,
    @JsonProperty("badArgument")
    BAD_ARGUMENT,
    @JsonProperty("badVerb")
    BAD_VERB,
    @JsonProperty("noMetadataFormats")
    NO_METADATA_FORMATS,
    @JsonProperty("noRecordsMatch")
    NO_RECORDS_MATCH,
    @JsonProperty("badResumptionToken")
    BAD_RESUMPTION_TOKEN,
    @JsonProperty("noSetHierarchy")
    NO_SET_HIERARCHY,
    /**
     * Unlike the others, this constant's written code, unknownError, does not mirror its name.
     */
    @JsonProperty("unknownError")
    UNKNOWN
}
