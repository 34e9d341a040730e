/*
 * Flattens a message into its storable record by replacing its department, topic, severity,
 * sender, target user and creation event with their ids. The confirmation flag is copied as is.
 */
package cz.sollania.portaro.messages;

import cz.sollania.portaro.messages.dto.Message;
import cz.sollania.portaro.messages.entity.MessageEntity;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class MessageToEntityConverter implements Converter<Message, MessageEntity> {

    @Override
    public MessageEntity convert(@NonNull Message message) {
        // Each of the six related objects is dereferenced without a check, so a message lacking
        // any of them fails with NullPointerException.
        return new MessageEntity(
                message.getId(),
                message.getDepartment().getId(),
                message.getTopic().getId(),
                message.getSeverity().getId(),
                message.getSenderUser().getId(),
                message.getTargetUser().getId(),
                message.getCreationEvent().getId(),
                message.getConfirmationNecessary()
        );
    }

}
