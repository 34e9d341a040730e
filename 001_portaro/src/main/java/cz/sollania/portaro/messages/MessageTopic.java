/*
 * A fixed catalogue of message topics, each pairing an integer id with a localized label from a
 * message code. CODEBOOK gathers all the constants for lookup.
 */
package cz.sollania.portaro.messages;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The OBJECT shape makes Jackson write each topic as an object with its id and text, not as its
 * constant name.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@RequiredArgsConstructor
@Getter
public enum MessageTopic implements LabeledIdentified<Integer> {
    /**
     * Ids are grouped by thousands: 0 is common, loans use 1000 to 1300, user topics 2000 to 2110,
     * and single topics sit at 3000, 5000, 6000 and 8000. The id is the value the message
     * converter writes into the record, so changing one changes what is stored for that topic.
     */
    COMMON(0, Texts.ofMessageCoded("message.topic.Common")),

    LOAN_COMMON(1000,  Texts.ofMessageCoded("message.topic.LoansCommon")),
    REMINDER(1100,     Texts.ofMessageCoded("message.topic.Reminder")),
    ORDER(1200,        Texts.ofMessageCoded("message.topic.Order")),
    PRE_REMINDER(1300, Texts.ofMessageCoded("message.topic.PreReminder")),

    USER_COMMON(2000,       Texts.ofMessageCoded("message.topic.UserCommon")),
    USER_REGISTRATION(2100, Texts.ofMessageCoded("message.topic.UserRegistration")),
    /**
     * This topic takes 2110, inside the hundred that starts at user registration (2100).
     */
    REGISTRATION_CREATION(2110, Texts.ofMessageCoded("message.topic.RegistrationCreation")),

    MESSAGE_FROM_READER(3000, Texts.ofMessageCoded("message.topic.MessageFromReader")),

    LIBRARY_NOTIFICATION(5000, Texts.ofMessageCoded("message.topic.LibraryNotification")),

    ADVERTISEMENT_COMMON(6000, Texts.ofMessageCoded("message.topic.Advertisement")),

    ERROR_COMMON(8000, Texts.ofMessageCoded("message.topic.Error"));

    @NonNull
    private final Integer id;

    @NonNull
    private final Text text;

    /**
     * The codebook is built from values() after all the constants exist, so it covers every topic
     * listed above.
     */
    public static final Codebook<MessageTopic, Integer> CODEBOOK = new StaticCodebook<>(MessageTopic.values());

}
