/*
 * Contract for discarding a record as described by a RecordDiscardationCommand.
 */
package cz.sollania.portaro.record.discardation;

public interface RecordDiscarder {

    void discard(RecordDiscardationCommand command);

}
