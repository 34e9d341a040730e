package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import java.util.List;

import lombok.NonNull;

/**
 * Thrown when a lookup finds nothing. It implements UserFriendlyException, so getText is the text
 * for users and getMessage is the technical message.
 */
public class ItemNotFoundException extends DataAccessException implements UserFriendlyException {

    private final Text text;

    private Object desiredItemType;

    private Object desiredItemIdentifier;

    public ItemNotFoundException(Object desiredItemType, Object desiredItemIdentifier) {
        // The identifier goes to the superclass as a string, so a null identifier becomes "null"
        // there.
        super(createDefaultMessage(desiredItemType, desiredItemIdentifier), String.valueOf(desiredItemIdentifier));
        // ofItem runs after super because fields cannot be set before the superclass constructor
        // returns.
        ofItem(desiredItemType, desiredItemIdentifier);
        // With no Text given, the user text is the technical message itself.
        this.text = Texts.ofNative(getMessage());
    }

    public ItemNotFoundException(Object desiredItemType, Object desiredItemIdentifier, Text text) {
        super(createDefaultMessage(desiredItemType, desiredItemIdentifier), String.valueOf(desiredItemIdentifier));
        ofItem(desiredItemType, desiredItemIdentifier);
        this.text = text;
    }

    public ItemNotFoundException(Object desiredItemType, Object desiredItemIdentifier, String msg, Text text) {
        // A null msg falls back to the default message "<type> was not found by <id>".
        super(msg != null ? msg : createDefaultMessage(desiredItemType, desiredItemIdentifier), String.valueOf(desiredItemIdentifier));
        ofItem(desiredItemType, desiredItemIdentifier);
        this.text = text;
    }

    public ItemNotFoundException(Object desiredItemType, Object desiredItemIdentifier, String msg, Text text, Throwable cause) {
        super(msg != null ? msg : createDefaultMessage(desiredItemType, desiredItemIdentifier), String.valueOf(desiredItemIdentifier), cause);
        ofItem(desiredItemType, desiredItemIdentifier);
        this.text = text;
    }

    /**
     * Vyhodi vyjimku typu {@link ItemNotFoundException}, pokud zadane <tt>pocetNalezenychZaznamu</tt> je roveno 0.
     *
     * @param pocetNalezenychZaznamu
     * @param desiredItemType trida hledaneho objektu
     * @param desiredItemIdentifier
     * @throws ItemNotFoundException
     */
    public static void check(int pocetNalezenychZaznamu, Object desiredItemType, Object desiredItemIdentifier) {
        // Only a count of exactly 0 throws. Negative counts pass, and so does any count above 1.
        if (pocetNalezenychZaznamu == 0)
            throw new ItemNotFoundException(desiredItemType, desiredItemIdentifier);
    }

    /**
     * Vyhodi vyjimku typu {@link ItemNotFoundException}, pokud zadane <tt>pocetNalezenychZaznamu</tt> je roveno 0.
     *
     * @param pocetNalezenychZaznamu
     * @param desiredItemType trida hledaneho objektu
     * @param desiredItemIdentifier
     * @param msg explicitne stanovena trochu jina zprava vyjimky ({@link ItemNotFoundException#getMessage()})
     * @param text
     * @throws ItemNotFoundException
     */
    public static void check(int pocetNalezenychZaznamu, Object desiredItemType, Object desiredItemIdentifier, String msg, Text text) {
        if (pocetNalezenychZaznamu == 0)
            throw new ItemNotFoundException(desiredItemType, desiredItemIdentifier, msg, text);
    }

    /**
     * Vyhodi vyjimku typu {@link ItemNotFoundException}, pokud zadane <tt>pocetNalezenychZaznamu</tt> je roveno 0.
     *
     * @param pocetNalezenychZaznamu
     * @param desiredItemType trida hledaneho objektu
     * @param desiredItemIdentifier
     * @param text
     * @throws ItemNotFoundException
     */
    public static void check(int pocetNalezenychZaznamu, Object desiredItemType, Object desiredItemIdentifier, Text text) {
        if (pocetNalezenychZaznamu == 0)
            throw new ItemNotFoundException(desiredItemType, desiredItemIdentifier, createDefaultMessage(desiredItemType, desiredItemIdentifier), text);
    }

    /**
     * Prevede na {@link ItemNotFoundException}. Typ hledane polozky urci podle tridy prvniho prvku kolekce.
     */
    public static ItemNotFoundException ofResolvedDesiredItemType(List<?> all, @NonNull Object id) {
        // The type name comes from the first element's class. An empty list gives the placeholder
        // "empty (so unknown type)", e.g. "empty (so unknown type) was not found by 5".
        var codebookType = all.stream().findFirst().map(e -> e.getClass().getSimpleName()).orElse("empty (so unknown type)");
        return new ItemNotFoundException(codebookType, id);
    }

    public Object getDesiredItemType() {
        return desiredItemType;
    }

    public Object getDesiredItemIdentifier() {
        return desiredItemIdentifier;
    }

    public static String createDefaultMessage(Object desiredItemType, Object desiredItemIdentifier) {
        // For example, type "User" and id 5 give "User was not found by 5".
        return "%s was not found by %s".formatted(desiredItemType, desiredItemIdentifier);
    }

    /**
     * This overwrites the type and identifier after construction and returns this so calls can be
     * chained.
     */
    public ItemNotFoundException ofItem(Object desiredItemType, Object desiredItemIdentifier) {
        this.desiredItemType = desiredItemType;
        this.desiredItemIdentifier = desiredItemIdentifier;
        return this;
    }

    @Override
    public Text getText() {
        return text;
    }
}
