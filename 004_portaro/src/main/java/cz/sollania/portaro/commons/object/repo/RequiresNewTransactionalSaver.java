/*
 * Passes each save to the target saver inside a new transaction declared by Spring's annotation,
 * which suspends any transaction the caller has open.
 */
package cz.sollania.portaro.commons.object.repo;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
public class RequiresNewTransactionalSaver<ENTITY> implements Saver<ENTITY> {
	
	@NonNull
	private final Saver<ENTITY> target;
	
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void save(ENTITY entity) {
		this.target.save(entity);
	}
}
