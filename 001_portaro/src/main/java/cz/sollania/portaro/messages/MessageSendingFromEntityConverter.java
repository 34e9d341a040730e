/*
 * Turns a batch of stored message-sending records into domain objects of the matching kind: email,
 * internal, post or SMS. convert first gathers every event id the records point to. It then loads
 * events, recipient users and messages with one batch load each. Only after that does it build the
 * results, so the per-kind factory methods read from the three prefetched maps instead of loading
 * anything per record. The result list follows the input order, one object per record.
 */
package cz.sollania.portaro.messages;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.BatchFiller;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.messages.dto.Message;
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
import cz.sollania.portaro.user.BasicUser;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class MessageSendingFromEntityConverter implements Converter<List<? extends MessageSendingEntity>, List<MessageSending>> {

    @NonNull
    private final AllByIdsLoadable<Event, UUID> eventLoader;

    @NonNull
    private final AllByIdsLoadable<BasicUser, Integer> basicUserLoader;

    @NonNull
    private final AllByIdsLoadable<Message, UUID> messageLoader;

    @Override
    public List<MessageSending> convert(@NonNull List<? extends MessageSendingEntity> entities) {

        // Each record contributes up to three shared event ids, plus a printing event id for post
        // records, and nulls are skipped so only real ids are requested. Ids are not de-duplicated
        // here. For example, a post record with sending and printing events set yields two ids,
        // and two records that share one event yield that id twice.
        var eventIds = entities.stream()
                .<UUID>flatMap(e -> {
                    var names = new LinkedList<UUID>();
                    addIfNotNull(names, e.getReceiptionEventId());
                    addIfNotNull(names, e.getConfirmationEventId());
                    addIfNotNull(names, e.getSendingEventId());
                    if(e instanceof MessageSendingPostEntity pe)
                        addIfNotNull(names, pe.getPrintingEventId());
                    return names.stream();
                })
                .filter(Objects::nonNull)
                .toList();

        // The events are keyed by their own UUID through the identity function, because the
        // factories look them up by the ids stored in each record.
        var eventMap = BatchFiller.of(eventLoader)
                .load(eventIds, Function.identity());

        // Users and messages are keyed by the record itself, as the map types show, so the
        // factories call get(entity) rather than get with an id.
        var recipientUsersMap = BatchFiller.of(basicUserLoader)
                .load(entities, MessageSendingEntity::getRecipientUserId);

        var messageMap = BatchFiller.of(messageLoader)
                .load(entities, MessageSendingEntity::getMessageId);

        // The instanceof chain picks the factory for the concrete record type. Any other subtype
        // stops the whole conversion with IllegalStateException instead of being skipped.
        return ListUtil.convert(entities, entity -> {
            if (entity instanceof MessageSendingEmailEntity se) return createMessageSendingEmail(eventMap, recipientUsersMap, messageMap, se);
            if (entity instanceof MessageSendingInternalEntity sie) return createMessageSendingInternal(eventMap, recipientUsersMap, messageMap, sie);
            if (entity instanceof MessageSendingPostEntity spe) return createMessageSendingPost(eventMap, recipientUsersMap, messageMap, spe);
            if (entity instanceof MessageSendingSmsEntity sse) return createMessageSendingSms(eventMap, recipientUsersMap, messageMap, sse);
            throw new IllegalStateException("Unknown MessageSending entity");
        });

    }

    /**
     * The sending, reception and confirmation events come from eventMap by the record's ids. The
     * message and recipient come from the per-record maps, and the email fields are copied
     * unchanged.
     */
    private MessageSendingEmail createMessageSendingEmail(
            Map<UUID, Event> eventMap,
            Map<? extends MessageSendingEntity, BasicUser> recipientUsersMap,
            Map<? extends MessageSendingEntity, Message> messageMap,
            MessageSendingEmailEntity entity
    ) {
        return new MessageSendingEmail(
                entity.getId(),
                messageMap.get(entity),
                recipientUsersMap.get(entity),
                eventMap.get(entity.getSendingEventId()),
                eventMap.get(entity.getReceiptionEventId()),
                eventMap.get(entity.getConfirmationEventId()),
                entity.getRecipientEmailAddress(),
                entity.getSenderEmailAddress(),
                entity.getSubject(),
                entity.getBody(),
                entity.getAttachmentDirectoryId(),
                entity.getErrorMessage()
        );
    }

    /**
     * Same shared fields as the email kind; beyond them the internal kind carries only subject and
     * body.
     */
    private MessageSendingInternal createMessageSendingInternal(
            Map<UUID, Event> eventMap,
            Map<? extends MessageSendingEntity, BasicUser> recipientUsersMap,
            Map<? extends MessageSendingEntity, Message> messageMap,
            MessageSendingInternalEntity entity
    ) {
        return new MessageSendingInternal(
                entity.getId(),
                messageMap.get(entity),
                recipientUsersMap.get(entity),
                eventMap.get(entity.getSendingEventId()),
                eventMap.get(entity.getReceiptionEventId()),
                eventMap.get(entity.getConfirmationEventId()),
                entity.getSubject(),
                entity.getBody()
        );
    }

    /**
     * Post is the only kind with a fourth event, the printing event. Its id is among those loaded
     * only because convert collects printing ids for post records.
     */
    private MessageSendingPost createMessageSendingPost(
            Map<UUID, Event> eventMap,
            Map<? extends MessageSendingEntity, BasicUser> recipientUsersMap,
            Map<? extends MessageSendingEntity, Message> messageMap,
            MessageSendingPostEntity entity
    ) {
        return new MessageSendingPost(
                entity.getId(),
                messageMap.get(entity),
                recipientUsersMap.get(entity),
                eventMap.get(entity.getSendingEventId()),
                eventMap.get(entity.getReceiptionEventId()),
                eventMap.get(entity.getConfirmationEventId()),
                entity.getAddress(),
                entity.getFkFulltextContent(),
                eventMap.get(entity.getPrintingEventId())
        );
    }

    /**
     * Besides the shared fields, the SMS kind copies the phone number, content and error message
     * as stored.
     */
    private MessageSendingSms createMessageSendingSms(
            Map<UUID, Event> eventMap,
            Map<? extends MessageSendingEntity, BasicUser> recipientUsersMap,
            Map<? extends MessageSendingEntity, Message> messageMap,
            MessageSendingSmsEntity entity
    ) {
        return new MessageSendingSms(
                entity.getId(),
                messageMap.get(entity),
                recipientUsersMap.get(entity),
                eventMap.get(entity.getSendingEventId()),
                eventMap.get(entity.getReceiptionEventId()),
                eventMap.get(entity.getConfirmationEventId()),
                entity.getRecipientPhoneNumber(),
                entity.getContent(),
                entity.getErrorMessage()
        );
    }

    /**
     * Used while collecting event ids, so that absent ids never reach the event loader.
     */
    private <T> void addIfNotNull(List<T> list, T element) {
        if(element != null) list.add(element);
    }

}
