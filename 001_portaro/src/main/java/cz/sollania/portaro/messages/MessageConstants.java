/*
 * Groups the search parameters used to filter messages. Each one is built by
 * PropertyFactory.ofSearchProperty from four things: a parameter name, a coded label key, the
 * datatype the value is entered as, and the TypeDescriptor naming the Java type the value is
 * converted to. Enum-backed filters are typed as a List of that enum, built with
 * TypeDescriptor.collection.
 */
package cz.sollania.portaro.messages;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.messages.dto.Message;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.SearchParamsConstants;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.List;

import org.springframework.core.convert.TypeDescriptor;

public class MessageConstants {

	/**
	 * Implements SearchParamsConstants, so code that refers to MessageConstants.SearchParams also
	 * sees any constants declared on that interface.
	 */
	public static class SearchParams implements SearchParamsConstants {
	
		/**
		 * Declared with a number-list datatype but a single BasicUser TypeDescriptor. The datatype
		 * describes how the value is entered, and the descriptor describes what it is converted
		 * to.
		 */
		public static final JavatypedDatatypedProperty<BasicUser> SENDER_USER =
				PropertyFactory.ofSearchProperty("senderUser", Texts.ofMessageCoded("message.SenderUser"), Datatype.listOf(CoreConstants.Datatype.NUMBER),
						TypeDescriptor.valueOf(BasicUser.class));

		public static final JavatypedDatatypedProperty<BasicUser> TARGET_USER =
				PropertyFactory.ofSearchProperty("targetUser", Texts.ofMessageCoded("message.TargetUser"), Datatype.listOf(CoreConstants.Datatype.NUMBER),
						TypeDescriptor.valueOf(BasicUser.class));

		/**
		 * Topics are entered as numbers and severities as text, but both convert to a List of
		 * their enum.
		 */
		public static final JavatypedDatatypedProperty<List<MessageTopic>> TOPIC =
				PropertyFactory.ofSearchProperty("topic", Texts.ofMessageCoded("message.Topic"), Datatype.listOf(CoreConstants.Datatype.NUMBER),
						TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(MessageTopic.class)));

		public static final JavatypedDatatypedProperty<List<MessageSeverity>> SEVERITY =
				PropertyFactory.ofSearchProperty("severity", Texts.ofMessageCoded("message.Severity"), Datatype.listOf(CoreConstants.Datatype.TEXT),
						TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(MessageSeverity.class)));

		/**
		 * A single date value rather than a list, converted to an Instant.
		 */
		public static final JavatypedDatatypedProperty<Instant> CREATE_DATE =
				PropertyFactory.ofSearchProperty("dateCreated", Texts.ofMessageCoded("message.DateCreated"), CoreConstants.Datatype.DATE,
						TypeDescriptor.valueOf(Instant.class));
	
		/**
		 * Entered as plain TEXT, but typed as the Message DTO.
		 */
		public static final JavatypedDatatypedProperty<Message> MESSAGE =
				PropertyFactory.ofSearchProperty("message", Texts.ofMessageCoded("message.Message"), CoreConstants.Datatype.TEXT,
						TypeDescriptor.valueOf(Message.class));

		/**
		 * Entered as text, matching the String ids that MessageMedium constants carry.
		 */
		public static final JavatypedDatatypedProperty<List<MessageMedium>> MESSAGE_MEDIUM =
				PropertyFactory.ofSearchProperty("messageMedium", Texts.ofMessageCoded("message.Medium"), Datatype.listOf(CoreConstants.Datatype.TEXT),
						TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(MessageMedium.class)));

		/**
		 * Uses the generic commons.stav label key rather than one under the message prefix.
		 */
		public static final JavatypedDatatypedProperty<List<MessageSendingsSendStatus>> MESSAGE_STATUS =
				PropertyFactory.ofSearchProperty("messageStatus", Texts.ofMessageCoded("commons.stav"), Datatype.listOf(CoreConstants.Datatype.TEXT),
						TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(MessageSendingsSendStatus.class)));
		
	}

}
