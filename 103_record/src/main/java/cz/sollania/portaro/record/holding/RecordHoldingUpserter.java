/*
 * Declares the single holding upsert operation, plus a Testing implementation that builds a result
 * in memory from the command without any lookup.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.id.UuidGenerator;

public interface RecordHoldingUpserter {

  RecordHoldingUpsertResult upsert(RecordHoldingUpsertCommand command);

  class Testing implements RecordHoldingUpserter {

    @Override
    public RecordHoldingUpsertResult upsert(RecordHoldingUpsertCommand command) {
      // Each call generates new identifiers, and the record is referenced only by its id.
      var savedHolding = new RecordHolding(
          UuidGenerator.forIdentifier(),
          command.record().getId(),
          command.department(),
          UuidGenerator.forIdentifier(),
          command.discarded() ? UuidGenerator.forIdentifier() : null,
          null
      );
      return new RecordHoldingUpsertResult(savedHolding);
    }

  }

}
