package cz.sollania.portaro.commons.object.filter;

import java.util.Objects;
import java.util.function.Predicate;

import lombok.NonNull;

/**
 * Filter, který podle metody equals potvrzuje objekty rovné danému objektu
 */
public record EqualsPredicate<E>(@NonNull E desiredValue) implements Predicate<E> {

	@Override
	public boolean test(final E object) {
		// A null input never matches, because desiredValue is non-null.
		return Objects.equals(object, this.desiredValue);
	}

	@Override
	public String toString() {
		// Renders as "=value"; for example, desiredValue 5 gives "=5".
		return '=' + desiredValue.toString();
	}
}
