/*
 * Holds one mutable value that get returns and set replaces. Lombok's @NonNull rejects null both
 * in the constructor and in set.
 */
package cz.sollania.portaro.commons.object;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
public class InMemorySameTypeSettableProvider<E> implements SameTypeSettableProvider<E> {

	@NonNull
	E value;

	@Override
	public E get() {
		return value;
	}

	@Override
	public void set(@NonNull E value) {
		this.value = value;
	}

}
