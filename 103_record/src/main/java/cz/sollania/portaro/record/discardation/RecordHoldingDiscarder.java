/*
 * Contract for discarding one record holding described by a RecordHoldingDiscardationCommand.
 */
package cz.sollania.portaro.record.discardation;

public interface RecordHoldingDiscarder {

    void discard(RecordHoldingDiscardationCommand command);

}
