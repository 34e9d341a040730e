/*
 * Request body with reader identifiers, reader names and a library note, none of them checked for
 * null by Lombok, plus a required readerApproval string. Jackson writes each component under its
 * @JsonProperty key, for example readerAksId as "reader_aks_id".
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import lombok.NonNull;

/**
 * Ziskej JSON request
 */

public record TicketReaderSetZiskejRequest(
        @NullableNotBlank
        @JsonProperty("reader_lid")
        String readerLid,
        @NullableNotBlank
        @JsonProperty("eppn")
        String eppn,
        @NullableNotBlank
        @JsonProperty("reader_aks_id")
        Integer readerAksId,

        @NullableNotBlank
        @JsonProperty("reader_firstname")
        String readerFirstName,
        @NullableNotBlank
        @JsonProperty("reader_lastname")
        String readerLastName,

        @NullableNotBlank
        @JsonProperty("library_zk_note")
        String libraryZkNote,

        // one of the READER_APPROVAL_* values
        @NonNull
        @JsonProperty("reader_approval")
        String readerApproval
) {
    /**
     * The record takes readerApproval as a plain String and never checks it against these
     * constants, so callers must pass one of the four, for example READER_APPROVAL_OK to send
     * "ok".
     */
    public static final String READER_APPROVAL_LATER = "later";
    public static final String READER_APPROVAL_OK = "ok";
    public static final String READER_APPROVAL_STOP = "stop";
    public static final String READER_APPROVAL_REJECT = "reject";
}
