/*
 * Maps a message-sending domain object back to its storable record, for one of four kinds: SMS,
 * email, post or internal. Each branch replaces related objects with their ids. Message, recipient
 * user and message medium are read directly, while each event may be absent and is then stored as
 * a null id. Any other type raises UnsupportedOperationException.
 */
package cz.sollania.portaro.messages;

import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.messages.dto.MessageSending;
import cz.sollania.portaro.messages.dto.MessageSendingEmail;
import cz.sollania.portaro.messages.dto.MessageSendingInternal;
import cz.sollania.portaro.messages.dto.MessageSendingPost;
import cz.sollania.portaro.messages.dto.MessageSendingSms;
import cz.sollania.portaro.messages.entity.MessageSendingEmailEntity;
import cz.sollania.portaro.messages.entity.MessageSendingEntity;
import cz.sollania.portaro.messages.entity.MessageSendingInternalEntity;
import cz.sollania.portaro.messages.entity.MessageSendingPostEntity;
import cz.sollania.portaro.messages.entity.MessageSendingSmsEntity;

import java.util.Optional;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class MessageSendingToEntityConverter implements Converter<MessageSending, MessageSendingEntity> {

    @Override
    public MessageSendingEntity convert(@NonNull MessageSending dto) {
        // Message, recipient user and medium are dereferenced without a check, so a sending that
        // lacks any of them fails with NullPointerException; only the events go through Optional.
        // For example, an SMS with no confirmation event yields a record whose confirmation event
        // id is null.
        if(dto instanceof MessageSendingSms mss) {
            return new MessageSendingSmsEntity(
                    dto.getId(),
                    dto.getMessage().getId(),
                    dto.getRecipientUser().getId(),
                    dto.getMessageMedium().getId(),
                    Optional.ofNullable(dto.getSendingEvent()).map(Event::getId).orElse(null),
                    Optional.ofNullable(dto.getReceiptionEvent()).map(Event::getId).orElse(null),
                    Optional.ofNullable(dto.getConfirmationEvent()).map(Event::getId).orElse(null),
                    mss.getRecipientPhoneNumber(),
                    mss.getContent(),
                    mss.getErrorMessage()
            );
        }
        if(dto instanceof MessageSendingEmail mse) {
            // Arguments follow the record constructor's order, which puts the sender address last,
            // after the error message; keep that order when adding fields.
            return new MessageSendingEmailEntity(
                    dto.getId(),
                    dto.getMessage().getId(),
                    dto.getRecipientUser().getId(),
                    dto.getMessageMedium().getId(),
                    Optional.ofNullable(dto.getSendingEvent()).map(Event::getId).orElse(null),
                    Optional.ofNullable(dto.getReceiptionEvent()).map(Event::getId).orElse(null),
                    Optional.ofNullable(dto.getConfirmationEvent()).map(Event::getId).orElse(null),
                    mse.getRecipientEmailAddress(),
                    mse.getSubject(),
                    mse.getBody(),
                    mse.getAttachmentDirectoryId(),
                    mse.getErrorMessage(),
                    mse.getSenderEmailAddress()
            );
        }
        // The fulltext id is copied as is. The printing event is handled like the shared events,
        // becoming a null id when absent.
        if(dto instanceof MessageSendingPost mse) {
            return new MessageSendingPostEntity(
                    dto.getId(),
                    dto.getMessage().getId(),
                    dto.getRecipientUser().getId(),
                    dto.getMessageMedium().getId(),
                    Optional.ofNullable(dto.getSendingEvent()).map(Event::getId).orElse(null),
                    Optional.ofNullable(dto.getReceiptionEvent()).map(Event::getId).orElse(null),
                    Optional.ofNullable(dto.getConfirmationEvent()).map(Event::getId).orElse(null),
                    mse.getAddress(),
                    mse.getFulltextId(),
                    Optional.ofNullable(mse.getPrintingEvent()).map(Event::getId).orElse(null)
            );
        }
        // Beyond the shared ids, only subject and body are stored for the internal kind.
        if(dto instanceof MessageSendingInternal msi) {
            return new MessageSendingInternalEntity(
                    dto.getId(),
                    dto.getMessage().getId(),
                    dto.getRecipientUser().getId(),
                    dto.getMessageMedium().getId(),
                    Optional.ofNullable(dto.getSendingEvent()).map(Event::getId).orElse(null),
                    Optional.ofNullable(dto.getReceiptionEvent()).map(Event::getId).orElse(null),
                    Optional.ofNullable(dto.getConfirmationEvent()).map(Event::getId).orElse(null),
                    msi.getSubject(),
                    msi.getBody()
            );
        }
        throw new UnsupportedOperationException("Unknown instance");
    }

}
