/*
 * Moves one value from a provider to a consumer, logging the value and the class names of both
 * before handing it over; a null value is passed on as it is.
 */
package cz.sollania.portaro.commons.object;

import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SimpleTransferer<E> implements Transferer<E> {
	@Override
	public void transfer(final Provider<E> provider, final Consumer<E> saver) {
		final E transferingObject = provider.get();
		log.info("Transferring {} by {} and {}",
			transferingObject,
			provider.getClass().getSimpleName(),
			saver.getClass().getSimpleName());
		saver.accept(transferingObject);
	}
}
