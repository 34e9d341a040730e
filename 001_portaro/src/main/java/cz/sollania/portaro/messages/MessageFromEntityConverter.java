/*
 * Turns a list of message entities into Message DTOs, loading the referenced users, creation
 * events and departments in bulk before mapping each entity. Each kind of reference is loaded by
 * one BatchFiller call over the whole list, which gives a map keyed by entity. The mapping step
 * then reads those maps and resolves topic and severity through the enum codebooks.
 */
package cz.sollania.portaro.messages;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.BatchFiller;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.messages.dto.Message;
import cz.sollania.portaro.messages.entity.MessageEntity;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class MessageFromEntityConverter implements Converter<List<? extends MessageEntity>, List<Message>> {

    /**
     * The single user loader serves both sender and target lookups; convert calls it twice, once
     * per id getter.
     */
    @NonNull
    private final AllByIdsLoadable<BasicUser, Integer> basicUserLoader;
    @NonNull
    private final AllByIdsLoadable<Event, UUID> eventLoader;
    @NonNull
    private final AllByIdsLoadable<Department, Integer> departmentLoader;

    @Override
    public List<Message> convert(@NonNull List<? extends MessageEntity> messageEntities) {
        // Batch loading replaces a lookup per message. The results are keyed by the entity
        // instances themselves, so the lambda below must look them up with entities from this same
        // list.
        Map<? extends MessageEntity, BasicUser> senderUsers =
                BatchFiller.of(basicUserLoader).load(messageEntities, MessageEntity::getSenderUserId);
        Map<? extends MessageEntity, BasicUser> targetUsers =
                BatchFiller.of(basicUserLoader).load(messageEntities, MessageEntity::getTargetUserId);
        Map<? extends MessageEntity, Event> events =
                BatchFiller.of(eventLoader).load(messageEntities, MessageEntity::getCreationEventId);
        Map<? extends MessageEntity, Department> departments =
                BatchFiller.of(departmentLoader).load(messageEntities, MessageEntity::getDepartmentId);

        // The output keeps the input's order and size, one Message per entity. Topic and severity
        // ids are resolved through static codebooks rather than through loaders.
        return ListUtil.convert(messageEntities,
                entity -> new Message(entity.getId(), MessageTopic.CODEBOOK.getById(entity.getMessageTopicId()),
                        MessageSeverity.CODEBOOK.getById(entity.getMessageSeverityId()),
                        senderUsers.get(entity), targetUsers.get(entity), departments.get(entity), events.get(entity),
                        entity.getConfirmationNecessary()));
    }

}
