/*
 * Identifier with a localized label text that is never null. Constructors derive the text: empty
 * for a missing id, the id's string form when no text is given. The static helpers use reflection
 * to find a two-argument constructor on any class, matched by its second parameter type.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.ObjectUtil;

import jakarta.annotation.Nullable;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;

public class LabeledId<ID extends Serializable>
    extends BasicIdentified<ID>
    implements Serializable, Identified<ID>, LabeledIdentified<ID> {

    @Getter private final @NonNull Text text;

    /**
     * Prazdny identifikator
     */
    public LabeledId() {
        // Null id with an empty text.
        this(null, Texts.ofEmpty());
    }

    public LabeledId(ID id) {
        // An id of 42 gives the native text "42". A null id gives an empty text, not "null".
        this(id, id == null ? Texts.ofEmpty() : Texts.ofNative(String.valueOf(id)));
    }

    public LabeledId(ID id, @Nullable Text text) {
        super(id);
        // A null text falls back to an empty text.
        this.text = ObjectUtil.firstNotNull(text, Texts.ofEmpty());
    }

    /**
     * Unlike the one-argument constructor, a null id here yields the text "null", because
     * String.valueOf renders null that way.
     */
    public static <ID extends Serializable> LabeledId<ID> createWithIdAsNativeText(ID id) {
        return new LabeledId<>(id, Texts.ofNative(String.valueOf(id)));
    }

    /**
     * Vrati konstruktor s parametry 1. ID, 2. String (label) nebo EXCEPTION (pokud neexistuje)
     */
    public static <E> Constructor<E> getIdAndStringParameterConstructor(Class<E> clazz) {
        return LabeledId.<E>findIdAndSomeParameterConstructor(clazz, String.class).orElseThrow(() ->
                new IllegalStateException(String.format("Class %s has no or no usable constructor (with 2 arguments and 2. arg is String)", clazz)));
    }

    /**
     * Only the parameter count and the exact class of the second parameter are checked. The first
     * parameter's type is ignored, and subclasses of secondParamClass do not match.
     */
    public static <E> Optional<Constructor<E>> findIdAndSomeParameterConstructor(Class<E> clazz, Class<?> secondParamClass) {
        // This check counts only public constructors, while the search below scans all declared
        // ones. So a class without public constructors gives empty, and a returned match may be
        // non-public.
        if (clazz.getConstructors().length == 0) {
            return Optional.empty();
        }
        //noinspection unchecked
        return Arrays.stream(clazz.getDeclaredConstructors())
                .filter(constructor -> constructor.getParameterTypes().length == 2 && constructor.getParameterTypes()[1].equals(secondParamClass))
                .map(constructor -> (Constructor<E>) constructor)
                .findFirst();
    }

}
