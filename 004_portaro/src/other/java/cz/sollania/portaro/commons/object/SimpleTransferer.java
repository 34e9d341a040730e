/*
 * Moves one value from a provider to a saver, logging the value and the class names of both
 * collaborators at info level in between.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.object.repo.Saver;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SimpleTransferer<E> implements Transferer<E> {

	@Override
	public void transfer(final Provider<E> provider, final Saver<E> saver) {
		final E transferingObject = provider.get();
		log.info(
				"Transferring {} by {} and {}",
				transferingObject, provider.getClass().getSimpleName(), saver.getClass().getSimpleName()
		);
		saver.save(transferingObject);
	}

}
