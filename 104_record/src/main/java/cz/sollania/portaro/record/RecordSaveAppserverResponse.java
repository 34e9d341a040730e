/*
 * Maps the XML reply of a record save on the application server onto a Java record: the root
 * element carries the saved record's UUID, its integer id, its fond and its directory id, each
 * bound to the element name held in the constants below.
 */
package cz.sollania.portaro.record;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.UUID;

import lombok.NonNull;

@JacksonXmlRootElement(localName = RecordSaveAppserverResponse.RECORD_ENVELOPE)
public record RecordSaveAppserverResponse(

        @NonNull @JacksonXmlProperty(localName = RECORD_ID) UUID recordId,

        @NonNull @JacksonXmlProperty(localName = ID) Integer recordKindedId,

        @NonNull @JacksonXmlProperty(localName = FOND_ID) Integer fondId,

        @NonNull @JacksonXmlProperty(localName = FULLTEXT_SKUPINA_ID) Integer directoryId) {

    /**
     * Also used as the root name by SourceRecordSaveAppserverResponse, so both replies share one
     * envelope.
     */
    public static final String RECORD_ENVELOPE = "record";
    public static final String RECORD_ID = "record_id";
    public static final String ID = "ID";
    public static final String FOND_ID = "FOND";
    public static final String FULLTEXT_SKUPINA_ID = "FULLTEXT_SKUPINA";
}
