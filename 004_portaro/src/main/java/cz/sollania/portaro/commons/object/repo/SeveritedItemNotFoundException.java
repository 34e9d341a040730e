/*
 * Not-found exception that also carries a numeric severity and user-facing text. Each constructor
 * passes the item type and identifier to the parent and keeps the severity.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.SeveritedException;

public class SeveritedItemNotFoundException
		extends ItemNotFoundException
		implements SeveritedException, UserFriendlyException
{
	
	private final int severity;
	
	public SeveritedItemNotFoundException(
			Object desiredItemType,
			Object desiredItemIdentifier,
			int severity)
	{
		// With no text given, the shared not-found message code becomes the text.
		super(desiredItemType, desiredItemIdentifier, Texts.ofMessageCoded("commons.NotFound"));
		this.severity = severity;
	}
	
	public SeveritedItemNotFoundException(
			Object desiredItemType,
			Object desiredItemIdentifier,
			String message,
			Text text,
			int severity)
	{
		super(desiredItemType, desiredItemIdentifier, message, text);
		this.severity = severity;
	}
	
	public SeveritedItemNotFoundException(Object desiredItemType, Object desiredItemIdentifier, String message, Text text, int severity, Throwable cause) {
		super(desiredItemType, desiredItemIdentifier, message, text, cause);
		this.severity = severity;
	}
	
	/**
	 * Returns the item unchanged when it is non-null. On null it throws with severity 1 and the
	 * default text, e.g. notNullItem(null, Book.class, 5) throws for type Book and id 5.
	 */
	public static <E> E notNullItem(E item, Class<?> desiredItemType, Object desiredItemIdentifier) throws SeveritedItemNotFoundException {
		if (item != null)
			return item;
		else
			throw new SeveritedItemNotFoundException(desiredItemType, desiredItemIdentifier, 1);
	}
	
	@Override
	public int getSeverity() {
		return severity;
	}
	
}
