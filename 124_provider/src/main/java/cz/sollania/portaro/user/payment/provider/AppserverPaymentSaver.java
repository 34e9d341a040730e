/*
 * Persists a payment through the appserver DML service and stores the returned integer id back on
 * the payment. For a payment in PAID state it then creates one transaction per payment item. It
 * creates them only when the transaction loader finds none for that payment id. The id must be set
 * before the transaction step, because both the lookup and each new transaction use it.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.appserver.mapping.AppserverSaveResponseHandler;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentState;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.payment.TransactionLoader;
import cz.sollania.portaro.payment.TypedUserAmount;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class AppserverPaymentSaver<E extends Payment> implements Saver<E> {

	@NonNull
	private final TableWriteGenerator<E> tableWriteGenerator;

	@NonNull
	private final DmlAppserverService service;

	@NonNull
	private final TransactionLoader transactionLoader;

	@NonNull
	private final Saver<List<Transaction>> transactionsSaver;


	@Override
	public void save(@NonNull E payment) {

		// The generator turns the payment into write statements, and the handler reads the integer
		// id from column "id_platby_placeni" of "platby_placeni", so a new payment gets its id
		// here.
		Integer paymentId = service.executeStatement(tableWriteGenerator.generateWrites(payment), AppserverSaveResponseHandler.forConcreteColumnIntegerId("platby_placeni", "id_platby_placeni"));
		payment.setId(paymentId);

		if (payment.getState() == PaymentState.PAID) {
			saveTransactions(payment);
		}
	}

	/**
	 * Synchronized on this saver, so two concurrent saves through the same instance cannot both
	 * see an empty list and both create transactions; separate saver instances are not covered.
	 */
	private synchronized void saveTransactions(@NonNull E payment) {
		try {
			/*
			Transactions are created only when the payment has none saved yet, so a repeated save does not create duplicates.
			 */
			List<Transaction> allByPayment = transactionLoader.getAllByPayment(payment.getId());
			if(allByPayment.isEmpty()) {
				// Each item becomes its own transaction with the item's sum, type and owner plus
				// the payment's payer, cashier, department and id, and is saved alone as a
				// one-element list.
				for (TypedUserAmount paymentItem : payment.getItems()) {
					Transaction tx = Transaction.createNewPayment(paymentItem.getSum(), paymentItem.getType(), paymentItem.getOwner(), payment.getPayer(), payment.getCashier(), payment.getDepartment(), payment.getId());
					transactionsSaver.save(List.of(tx));
				}
			}
		} catch (Exception e) {
			// Any failure, including from the loader, is logged and rethrown unchecked, so save
			// fails after the payment row itself was already written.
			log.error("Exception while saving transactions for payment {}", payment, e);
			throw new RuntimeException("Exception while saving transactions for payment %s".formatted(payment), e);
		}
	}
}
