/*
 * Returns the explicitly set value, or asks the fallback provider while none is set; setting null
 * clears the override.
 */
package cz.sollania.portaro.commons.object;

public class FallbackingSettableProvider<E> implements SameTypeSettableProvider<E> {

	private E value = null;
	private final Provider<E> fallbackValueProvider;

	public FallbackingSettableProvider(Provider<E> fallbackValueProvider) {
		this.fallbackValueProvider = fallbackValueProvider;
	}

	@Override
	public E get() {
		if (value != null) {
			return value;
		}
		return fallbackValueProvider.get();
	}

	@Override
	public void set(E value) {
		this.value = value;
	}

}
