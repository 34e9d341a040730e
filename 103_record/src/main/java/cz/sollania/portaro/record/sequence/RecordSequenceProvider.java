/*
 * Hands out the next value of a named counter kept in the record_sequence table. A single UPDATE
 * with RETURNING runs inside a read-write transaction, so the increment and the read of the new
 * value happen in one statement.
 */
package cz.sollania.portaro.record.sequence;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
public class RecordSequenceProvider implements ContextualProvider<String, Long> {

	private final @NonNull NamedParameterJdbcOperations jdbcTemplate;
	private final @NonNull TransactionTemplate readwriteTransactiontemplate;


	/**
	 * Inkrementuje v DB hodnotu sekvence se zadaným jménem a vrátí ji
	 *
	 * @param name Název sekvence
	 * @return Nová hodnota sekvence
	 */
	@Override
	public Long getOn(String name) throws ItemNotFoundException {

		return readwriteTransactiontemplate.execute(status -> {
			// Example: a row with current_value 41 is set to 42, and 42 is returned.
			String sql = """
				update record_sequence
				set current_value = current_value + 1
				where name = :name
				RETURNING current_value
				""";

			// The name is bound as a named parameter rather than concatenated into the SQL text.
			var params = new MapSqlParameterSource("name", name);

			Long newValue = jdbcTemplate.queryForObject(sql, params, Long.class);
			if (newValue == null)
				throw new IllegalArgumentException("RecordSequence with name=" + name + " does not exist");
			return newValue;
		});
	}

}
