/*
 * Signals that a looked-up item was not found, and carries the desired item type, its identifier
 * and a user-facing Text. When no message is given, the constructors build one from the type and
 * id. They record both values through ofItem, and either derive the Text from the message or take
 * one that is supplied. The static check helpers throw it when a count is zero.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import java.util.List;

import lombok.NonNull;

public class ItemNotFoundException extends DataAccessException  implements UserFriendlyException
{
    /**
     * Returned by getText and set once in each constructor; it is null if a caller passes a null
     * Text.
     */
    private final Text text;
    /**
     * Not final, because ofItem can overwrite it after construction.
     */
    private Object desiredItemType;
    private Object desiredItemIdentifier;

    public ItemNotFoundException(final Object desiredItemType, final Object desiredItemIdentifier)
    {
        // The identifier's String.valueOf form goes to the superclass as the second argument, so a
        // null id becomes "null".
        super(createDefaultMessage(desiredItemType, desiredItemIdentifier), String.valueOf(desiredItemIdentifier));

        ofItem(desiredItemType, desiredItemIdentifier);

        // Without a supplied Text, the message itself becomes the user-facing text.
        text = Texts.ofNative(getMessage());
    }

    public ItemNotFoundException(final Object desiredItemType, final Object desiredItemIdentifier, final Text text)
    {
        super(createDefaultMessage(desiredItemType, desiredItemIdentifier), String.valueOf(desiredItemIdentifier));

        ofItem(desiredItemType, desiredItemIdentifier);

        this.text = text;
    }

    public ItemNotFoundException(final Object desiredItemType, final Object desiredItemIdentifier, final String message, final Text text)
    {
        // A null message falls back to createDefaultMessage.
        super(message != null ? message : createDefaultMessage(desiredItemType, desiredItemIdentifier), String.valueOf(desiredItemIdentifier));

        ofItem(desiredItemType, desiredItemIdentifier);

        this.text = text;
    }

    public ItemNotFoundException(final Object desiredItemType, final Object desiredItemIdentifier, final String message, final Text text, final Throwable cause)
    {
        super(
            message != null ? message : createDefaultMessage(desiredItemType, desiredItemIdentifier),
            String.valueOf(desiredItemIdentifier),
            cause
        );

        ofItem(desiredItemType, desiredItemIdentifier);

        this.text = text;
    }

    /**
     * Throws only when count is exactly zero; any other count, including a negative one, passes.
     */
    public static void check(final int count, final Object desiredItemType, final Object desiredItemIdentifier)
    {
        if (count == 0)
            throw new ItemNotFoundException(desiredItemType, desiredItemIdentifier);
    }

    public static void check(final int count, final Object desiredItemType, final Object desiredItemIdentifier, final String message, final Text text)
    {
        if (count == 0)
            throw new ItemNotFoundException(desiredItemType, desiredItemIdentifier, message, text);
    }

    public static void check(final int count, final Object desiredItemType, final Object desiredItemIdentifier, final Text text)
    {
        // Passes the default message explicitly, which gives the same result as the four-argument
        // constructor with a null message.
        if (count == 0)
            throw new ItemNotFoundException(desiredItemType, desiredItemIdentifier, createDefaultMessage(desiredItemType, desiredItemIdentifier), text);
    }

    /**
     * Creates {@link ItemNotFoundException} for given {@code id}, with desired item type resolved
     * as the simple class name of the first element of {@code all}, or "unknown type" if {@code all}
     * is empty.
     * @param all items whose first element gives the desired item type
     * @param id identifier of desired item
     * @return resolved {@link ItemNotFoundException}
     */
    public static ItemNotFoundException ofResolvedDesiredItemType(final List<?> all, final @NonNull Object id)
    {
        final String codebookType = all.stream()
                              .findFirst()
                              .map(e -> e.getClass().getSimpleName())
                              .orElse("unknown type");

        return new ItemNotFoundException(codebookType, id);
    }

    /**
     * A Class type is replaced by its simple name, so Integer.class with id 5 gives "Integer was
     * not found by 5"; a String type is used as it stands.
     */
    public static String createDefaultMessage(Object desiredItemType, Object desiredItemIdentifier)
    {
        if (desiredItemType instanceof Class<?>)
            desiredItemType = ((Class<?>) desiredItemType).getSimpleName();

        return "%s was not found by %s".formatted(desiredItemType, desiredItemIdentifier);
    }

    public Object getDesiredItemType()
    {
        return desiredItemType;
    }

    public Object getDesiredItemIdentifier()
    {
        return desiredItemIdentifier;
    }

    /**
     * Overwrites the type and identifier and returns this for chaining; the message and Text stay
     * as they were built.
     */
    public ItemNotFoundException ofItem(final Object desiredItemType, final Object desiredItemIdentifier)
    {
        this.desiredItemType = desiredItemType;
        this.desiredItemIdentifier = desiredItemIdentifier;

        return this;
    }

    @Override
    public Text getText()
    {
        return this.text;
    }
}
