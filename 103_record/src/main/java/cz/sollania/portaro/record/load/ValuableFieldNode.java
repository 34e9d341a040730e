/*
 * Contract for a record field node whose value may come from a formula or lookups. It exposes the
 * owning record, its id, and flags for record link and origin, and it accepts a generated record
 * link and a formula evaluation once they are computed.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluation;
import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;
import cz.sollania.portaro.record.detail.value.FieldValue;

import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

public interface ValuableFieldNode<VH extends FieldValue<?, ?>> {

	@NonNull
	public RecordIdFondPair record();

	@NonNull
	public RecordDatableId id();

	@NonNull
	public Optional<Formula<?>> formula();

	@NonNull
	public Set<LookupDefinition> lookups();

	public boolean hasRecordLink();

	public boolean hasRecordOrigin();

	public void setGeneratedRecordLink(@NonNull RecordIdFondPair recordLink);

	public boolean hasValueEvaluation();

	@NonNull
	public FormulaEvaluation<VH> existingValueEvaluation();

	public void setFormulaEvaluation(@NonNull FormulaEvaluation<VH> evaluation);

	/**
	 * By default the origin is a one-element set holding only this node's own record.
	 */
	public default Set<RecordIdFondPair> selfOrigin() {
		return Set.of(record());
	}
}
