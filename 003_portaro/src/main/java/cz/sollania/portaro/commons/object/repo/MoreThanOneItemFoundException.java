package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

/**
 * Pokud se očekává vyhledání jedné položky, počet však je větší než jedna
 */
public class MoreThanOneItemFoundException extends DataAccessException implements UserFriendlyException {

    private final Text text;
    private Object desiredItemType;
    private Object desiredItemIdentifier;

    /**
     * @param desiredtItemType              typ hledané položky
     * @param desiredItemIdentifier         identifikátor hledané položky
     */
    public MoreThanOneItemFoundException(Object desiredtItemType, Object desiredItemIdentifier) {
        // The default message is always built from type and identifier, and the identifier is also
        // passed to the parent as text via String.valueOf, so a null identifier becomes the string
        // "null" rather than failing.
        super(MoreThanOneItemFoundException.createDefaultMessage(desiredtItemType, desiredItemIdentifier),
                String.valueOf(desiredItemIdentifier));
        // ofItem must run before the text is set so the getters are filled even if later code
        // inspects the exception during construction.
        this.ofItem(desiredtItemType, desiredItemIdentifier);
        // getMessage already holds the default message here, so the user-facing text equals the
        // technical message for this constructor.
        this.text = Texts.ofNative(getMessage());
    }

    /**
     * @param desiredItemType               typ hledané položky
     * @param desiredItemIdentifier         identifikátor hledané položky
     * @param localizableMessage            uživatelsky formátovatelná zpráva
     */
    public MoreThanOneItemFoundException(Object desiredItemType, Object desiredItemIdentifier, Text localizableMessage) {
        super(MoreThanOneItemFoundException.createDefaultMessage(desiredItemType, desiredItemIdentifier),
                String.valueOf(desiredItemIdentifier));
        this.ofItem(desiredItemType, desiredItemIdentifier);
        // The localizable message is stored as given; nothing here replaces a null value with a
        // default.
        this.text = localizableMessage;
    }

    /**
     * @param desiredItemType               typ hledané položky
     * @param desiredItemIdentifier         identifikátor hledané položky
     * @param exMsg                         zpráva výjimky
     * @param localizableMessage            uživatelsky formátovatelná zpráva
     */
    public MoreThanOneItemFoundException(Object desiredItemType, Object desiredItemIdentifier, String exMsg, Text localizableMessage) {
        // A null exMsg falls back to the default message; an empty string is kept as is.
        super(exMsg != null ? exMsg : MoreThanOneItemFoundException.createDefaultMessage(desiredItemType, desiredItemIdentifier),
                String.valueOf(desiredItemIdentifier));
        this.ofItem(desiredItemType, desiredItemIdentifier);
        this.text = localizableMessage;
    }

    /**
     * @param desiredItemType               typ hledané položky
     * @param desiredItemIdentifier         identifikátor hledané položky
     * @param exMsg                         zpráva výjimky
     * @param localizableMessage            uživatelsky formátovatelná zpráva
     * @param cause                         vnitřní výjimka
     */
    public MoreThanOneItemFoundException(Object desiredItemType, Object desiredItemIdentifier, String exMsg, Text localizableMessage, Throwable cause) {
        super(exMsg != null ? exMsg : MoreThanOneItemFoundException.createDefaultMessage(desiredItemType, desiredItemIdentifier),
                String.valueOf(desiredItemIdentifier), cause);
        this.ofItem(desiredItemType, desiredItemIdentifier);
        this.text = localizableMessage;
    }

    /**
     * Pokud {@code counter} větší než jedna, throws {@link MoreThanOneItemFoundException}
     *
     * @param counter               počet položek
     * @param desiredItemType       typ hledané položky
     * @param desiredItemIdentifier identifikátor hledané položky
     * @throws MoreThanOneItemFoundException pokud je položek více než jedna
     */
    public static void check(int counter, Object desiredItemType, Object desiredItemIdentifier) {
        // Counts of zero and one both pass, so this check only guards against duplicates, never
        // against a missing item.
        if (counter > 1) {
            throw new MoreThanOneItemFoundException(desiredItemType, desiredItemIdentifier);
        }
    }

    /**
     * Pokud {@code counter} větší než jedna, throws {@link MoreThanOneItemFoundException}
     *
     * @param counter               počet položek
     * @param desiredItemType       typ hledané položky
     * @param desiredItemIdentifier identifikátor hledané položky
     * @param exMsg                 zpráva výjimky
     * @throws MoreThanOneItemFoundException pokud je položek více než jedna
     */
    public static void check(int counter, Object desiredItemType, Object desiredItemIdentifier, String exMsg) {
        // The same exMsg is used as both technical and user text, so a null exMsg yields the
        // default technical message but the native text is built from null.
        MoreThanOneItemFoundException.check(counter, desiredItemType, desiredItemIdentifier, exMsg, Texts.ofNative(exMsg));
    }

    /**
     * Pokud {@code counter} větší než jedna, throws {@link MoreThanOneItemFoundException}
     *
     * @param counter               počet položek
     * @param desiredItemType       typ hledané položky
     * @param desiredItemIdentifier identifikátor hledané položky
     * @param exMsg                 zpráva výjimky
     * @param localizableMessage    uživatelsky formátovatelná zpráva
     * @throws MoreThanOneItemFoundException pokud je položek více než jedna
     */
    public static void check(int counter, Object desiredItemType, Object desiredItemIdentifier, String exMsg, Text localizableMessage) {
        if (counter > 1) {
            throw new MoreThanOneItemFoundException(desiredItemType, desiredItemIdentifier, exMsg, localizableMessage);
        }
    }

    /**
     * @return hledaný typ položky
     */
    public Object getDesiredItemType() {
        return this.desiredItemType;
    }

    /**
     * @return identifikátor hledané položky
     */
    public Object getDesiredItemIdentifier() {
        return this.desiredItemIdentifier;
    }

    public static String createDefaultMessage(Object desiredItemType, Object desiredItemIdentifier) {
        // Example: type "User" and identifier 5 give "Required one item of User matching 5, but
        // more found".
        return "Required one item of " + desiredItemType + " matching " + desiredItemIdentifier + ", but more found";
    }

    /**
     * Returns this so callers can chain it after construction, and it can overwrite the type and
     * identifier set by a constructor.
     */
    public MoreThanOneItemFoundException ofItem(Object desiredtItemType, Object desiredItemIdentifier) {
        this.desiredItemType = desiredtItemType;
        this.desiredItemIdentifier = desiredItemIdentifier;
        return this;
    }

    @Override
    public Text getText() {
        return this.text;
    }
}
