/*
 * Runtime exception with two messages: a technical one naming the record id, and a localized text
 * for the user built from a message code.
 */
package cz.sollania.portaro.loan.returning;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import cz.sollania.portaro.record.Record;

import lombok.Getter;
import lombok.NonNull;

/**
 * Dokument je rezervovany jinym ctenarem, takze se timto zpusobem (napr. samoobsluzne) vratit nesmi.
 */
@Getter
public class CannotReturnThisWayRecordIsReservedByAnotherUserException extends RuntimeException implements UserFriendlyException {

    /**
     * Message the user sees, resolved from the message code when the text is rendered.
     */
    @NonNull private final Text text;

    public CannotReturnThisWayRecordIsReservedByAnotherUserException(@NonNull Record document) {
        super("Cannot return this way, record %s is reserved by another user".formatted(document.getId()));
        // The user text does not mention the record; the record id appears only in the technical
        // message.
        this.text = Texts.ofMessageCoded("loan.NelzeVratitTimtoZpusobemDokumentJeRezervovan");
    }

}
