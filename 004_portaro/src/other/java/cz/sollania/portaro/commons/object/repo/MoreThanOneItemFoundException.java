/*
 * Signals that a lookup meant to find one item found several, and carries the searched type and
 * identifier plus a user-facing Text. The static check methods throw it when a given count is
 * above one. Each constructor builds the message through createDefaultMessage unless an explicit
 * message is supplied, and records the type and identifier through ofItem.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

public class MoreThanOneItemFoundException extends DataAccessException implements UserFriendlyException {

    private final Text text;

    private Object desiredItemType;

    private Object desiredItemIdentifier;

    public MoreThanOneItemFoundException(Object desiredItemType, Object desiredItemIdentifier) {
        // The identifier also goes to the parent as a string via String.valueOf, so a null
        // identifier becomes "null" there.
        super(createDefaultMessage(desiredItemType, desiredItemIdentifier), String.valueOf(desiredItemIdentifier));
        ofItem(desiredItemType, desiredItemIdentifier);
        // getMessage is read after super has set the message, so the native text repeats the
        // default message.
        this.text = Texts.ofNative(getMessage());
    }

    public MoreThanOneItemFoundException(Object desiredItemType, Object desiredItemIdentifier, Text text) {
        super(createDefaultMessage(desiredItemType, desiredItemIdentifier), String.valueOf(desiredItemIdentifier));
        ofItem(desiredItemType, desiredItemIdentifier);
        this.text = text;
    }

    public MoreThanOneItemFoundException(Object desiredItemType, Object desiredItemIdentifier, String msg, Text text) {
        // A null msg falls back to the default message, so callers can pass null to keep it.
        super(msg != null ? msg : createDefaultMessage(desiredItemType, desiredItemIdentifier), String.valueOf(desiredItemIdentifier));
        ofItem(desiredItemType, desiredItemIdentifier);
        this.text = text;
    }

    public MoreThanOneItemFoundException(Object desiredItemType, Object desiredItemIdentifier, String msg, Text text, Throwable cause) {
        super(msg != null ? msg : createDefaultMessage(desiredItemType, desiredItemIdentifier), String.valueOf(desiredItemIdentifier), cause);
        ofItem(desiredItemType, desiredItemIdentifier);
        this.text = text;
    }

    /**
     * Vyhodi vyjimku typu {@link MoreThanOneItemFoundException}, pokud zadane <tt>pocetNalezenychZaznamu</tt> je vice nez 1.
     *
     * @param pocetNalezenychZaznamu
     * @param desiredItemType trida hledaneho objektu
     * @param desiredItemIdentifier
     * @throws MoreThanOneItemFoundException
     */
    public static void check(int pocetNalezenychZaznamu, Object desiredItemType, Object desiredItemIdentifier) {
        // Counts of 0 and 1 pass silently, while 2 or more throws, so this check does not report a
        // missing item.
        if (pocetNalezenychZaznamu > 1)
            throw new MoreThanOneItemFoundException(desiredItemType, desiredItemIdentifier);
    }

    /**
     * Vyhodi vyjimku typu {@link MoreThanOneItemFoundException}, pokud zadane <tt>pocetNalezenychZaznamu</tt> je vice nez 1.
     *
     * @param pocetNalezenychZaznamu
     * @param desiredItemType trida hledaneho objektu
     * @param desiredItemIdentifier
     * @param msg explicitne stanovena trochu jina zprava vyjimky ({@link MoreThanOneItemFoundException#getMessage()})
     * @param text
     * @throws MoreThanOneItemFoundException
     */
    public static void check(int pocetNalezenychZaznamu, Object desiredItemType, Object desiredItemIdentifier, String msg, Text text) {
        if (pocetNalezenychZaznamu > 1)
            throw new MoreThanOneItemFoundException(desiredItemType, desiredItemIdentifier, msg, text);
    }

    public Object getDesiredItemType() {
        return desiredItemType;
    }

    public Object getDesiredItemIdentifier() {
        return desiredItemIdentifier;
    }

    public static String createDefaultMessage(Object desiredItemType, Object desiredItemIdentifier) {
        // For type Book and id 5 this gives "Required one item of type Book by id 5, but more
        // found".
        return String.format("Required one item of type %s by id %s, but more found",
                desiredItemType,
                desiredItemIdentifier
        );
    }

    /**
     * Returns this for chaining. Calling it after construction changes what the getters return but
     * not the message or text that were already built.
     */
    public MoreThanOneItemFoundException ofItem(Object desiredItemType, Object desiredItemIdentifier) {
        this.desiredItemType = desiredItemType;
        this.desiredItemIdentifier = desiredItemIdentifier;
        return this;
    }

    @Override
    public Text getText() {
        return text;
    }
}
