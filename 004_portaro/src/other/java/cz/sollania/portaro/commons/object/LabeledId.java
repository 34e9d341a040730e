/*
 * Pairs a serializable id with a Text label that defaults to the id's string form or to empty
 * text. It also has static reflection helpers that find a two-argument constructor by the type of
 * its second parameter.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.ObjectUtil;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class LabeledId<ID extends Serializable> extends BasicIdentified<ID>
		implements Serializable, Identified<ID>, LabeledIdentified<ID> {

	@Getter
	@NonNull
	Text text;

	public LabeledId() {
		this(null, Texts.ofEmpty());
	}

	/**
	 * A null id gets empty text rather than the string "null"; for example, id 42 gets native text
	 * "42".
	 */
	public LabeledId(ID id) {
		this(id, id == null ? Texts.ofEmpty() : Texts.ofNative(String.valueOf(id)));
	}


	public LabeledId(ID id, Text text) {
		super(id);
		// A null text passed here is replaced by empty text, so the label field is never null.
		this.text = ObjectUtil.firstNotNull(text, Texts.ofEmpty());
	}

	/**
	 * Unlike the one-argument constructor, this does not check for a null id, so String.valueOf
	 * turns null into native text "null".
	 */
	public static <ID extends Serializable> LabeledId<ID> createWithIdAsNativeText(ID id) {
		return new LabeledId<>(id, Texts.ofNative(String.valueOf(id)));
	}



	//TODO přesunout někam
	public static <E> Constructor<E> getIdAndStringParameterConstructor(Class<E> clazz) {
		return findIdAndSomeParameterConstructor(clazz, String.class)
				.orElseThrow(() -> new IllegalStateException(String.format(
						"Class %s has no or no usable constructor (with 2 arguments and 2. arg is String)", clazz)));
	}

	public static <E> Optional<Constructor<E>> findIdAndSomeParameterConstructor(Class<E> clazz,
			Class<?> secondParamClass) {
		if (clazz.getConstructors().length == 0) {
			return Optional.empty();
		}
		// Takes the first declared constructor that has exactly two parameters and whose second
		// parameter type equals the given class exactly. Subtypes do not match, and the first
		// parameter is not checked.
		return Arrays.stream(clazz.getDeclaredConstructors())
				.filter(constructor -> constructor.getParameterTypes().length
						== 2 && constructor.getParameterTypes()[1].equals(secondParamClass))
				.<Constructor<E>>map(constructor -> (Constructor<E>) constructor)
				.findFirst();
	}

}
