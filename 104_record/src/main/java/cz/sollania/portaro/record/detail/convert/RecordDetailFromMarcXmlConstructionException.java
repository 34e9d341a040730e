/*
 * Unchecked exception for a failure to build a record detail from MARC XML. It keeps the offending
 * XML and the cause, reports a fixed severity, and offers a message-coded text for display to
 * users.
 */
package cz.sollania.portaro.record.detail.convert;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.SeveritedException;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@Getter
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class RecordDetailFromMarcXmlConstructionException extends RuntimeException implements SeveritedException, UserFriendlyException {

    public static final String DEFAULT_MESSAGE = "Error while constructing detail from MARC21 xml";
    @NonNull
    String xml;

    @Override
    public int getSeverity() {
        // Every instance reports severity 1 through SeveritedException, whatever the cause.
        return 1;
    }

    public RecordDetailFromMarcXmlConstructionException(String xml, Throwable t) {
        super(DEFAULT_MESSAGE, t);
        this.xml = xml;
    }

    /**
     * The user-facing text is resolved from a message code, while DEFAULT_MESSAGE serves as the
     * technical exception message.
     */
    @NonNull
    Text text = Texts.ofMessageCoded("record.ErrorWhileFromMarcXmlReconstruction");

}
