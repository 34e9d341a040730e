/*
 * Maps an XML reply that reports two records, an authority and a document, giving the UUID,
 * integer id and fond of each, bound to the element names in the constants below.
 */
package cz.sollania.portaro.record;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.UUID;

import lombok.NonNull;

/**
 * Uses the same root element as RecordSaveAppserverResponse, so the two replies differ only in
 * their child elements.
 */
@JacksonXmlRootElement(localName = RecordSaveAppserverResponse.RECORD_ENVELOPE)
public record SourceRecordSaveAppserverResponse(

        @NonNull @JacksonXmlProperty(localName = SOURCE_RECORD_AUTHORITY_RECORD_ID) UUID sourceAuthorityId,

        @NonNull @JacksonXmlProperty(localName = SOURCE_RECORD_DOCUMENT_RECORD_ID) UUID sourceDocumentId,

        @NonNull @JacksonXmlProperty(localName = SOURCE_RECORD_AUTHORITY_ID) Integer sourceAuthorityKindedId,

        @NonNull @JacksonXmlProperty(localName = SOURCE_RECORD_AUTHORITY_FOND_ID) Integer sourceAuthorityFondId,

        @NonNull @JacksonXmlProperty(localName = SOURCE_RECORD_DOCUMENT_ID) Integer sourceDocumentKindedId,

        @NonNull @JacksonXmlProperty(localName = SOURCE_RECORD_DOCUMENT_FOND_ID) Integer sourceDocumentFondId) {

            public static final String SOURCE_RECORD_AUTHORITY_RECORD_ID = "aut_record_id";
            public static final String SOURCE_RECORD_DOCUMENT_RECORD_ID = "doc_record_id";
            /**
             * Same element name as RecordSaveAppserverResponse.ID, so the authority's integer id
             * sits where a plain save reply puts the record's id.
             */
            public static final String SOURCE_RECORD_AUTHORITY_ID = "ID";
            public static final String SOURCE_RECORD_AUTHORITY_FOND_ID = "AUTH_FOND";
            public static final String SOURCE_RECORD_DOCUMENT_ID = "DOC_ID";
            public static final String SOURCE_RECORD_DOCUMENT_FOND_ID = "DOC_FOND";

}
