package cz.sollania.portaro.messages;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.messages.dto.Message;
import cz.sollania.portaro.messages.entity.MessageEntity;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Flattens a message to its entity by storing only related ids; every related object but the
 * creation event (mail between users is stored without one) must be non-null.
 */
public class MessageToEntityConverter implements Converter<Message, MessageEntity> {

    @Override
    public MessageEntity convert(@NonNull Message message) {
        // The confirmation flag is passed through as is, so null stays null.
        return new MessageEntity(
                message.getId(),
                message.getDepartment().getId(),
                message.getTopic().getId(),
                message.getSeverity().getId(),
                message.getSenderUser().getId(),
                message.getTargetUser().getId(),
                ObjectUtil.elvis(message.getCreationEvent(), Event::getId),
                message.getConfirmationNecessary()
        );
    }

}
