/*
 * Wraps another saver so that each save runs inside a transaction started in code through a Spring
 * TransactionTemplate. save hands the entity to a callback, which forwards it to the target saver.
 * An unchecked exception thrown by the target makes the template roll the transaction back.
 */
package cz.sollania.portaro.commons.object.repo;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
public class ProgrammaticalTransactionalSaver<ENTITY> implements Saver<ENTITY> {
	
	@NonNull
	private final Saver<ENTITY> target;
	@NonNull
	private final TransactionTemplate transactionTemplate;
	
	public static <ENTITY> ProgrammaticalTransactionalSaver<ENTITY> create(@NonNull Saver<ENTITY> target, @NonNull PlatformTransactionManager transactionManager) {
		return new ProgrammaticalTransactionalSaver<>(target, new TransactionTemplate(transactionManager));
	}
	
	/**
	 * Changes the template in place and returns this, so call it before saves are made. From then
	 * on each save suspends any running transaction and commits in its own.
	 */
	public ProgrammaticalTransactionalSaver<ENTITY> withRequiresNewPropagation() {
		this.transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		return this;
	}
	
	@Override
	public void save(ENTITY entity) {
		this.transactionTemplate.executeWithoutResult(txStatus -> inTransaction(txStatus, entity));
	}
	
	private void inTransaction(TransactionStatus txStatus, ENTITY entity) {
		this.target.save(entity);
	}
	
}
