/*
 * Decorator that runs each load and refresh of the wrapped RecordFieldsLoader inside the given
 * transaction template, so the reads of one call share one transaction.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
public class TransactionalRecordFieldsLoader implements RecordFieldsLoader {

	@NonNull
	private final RecordFieldsLoader delegate;

	@NonNull
	private final TransactionTemplate readonlyTransactionTemplate;

	@Override
	public List<IdentifiedFieldContainer> load(@NonNull List<RecordIdFondPair> recordIdFondPairs) {
		// TransactionTemplate.execute may return null. requireNonNull turns a null result from the
		// delegate into a NullPointerException instead of passing it on to callers.
		return Objects.requireNonNull(readonlyTransactionTemplate.execute(status -> delegate.load(recordIdFondPairs)));
	}

	@Override
	public IdentifiedFieldContainer refresh(@NonNull Record record) {
		return Objects.requireNonNull(readonlyTransactionTemplate.execute(status -> delegate.refresh(record)));
	}
}
