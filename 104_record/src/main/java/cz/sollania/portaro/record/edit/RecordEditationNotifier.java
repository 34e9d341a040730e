/*
 * Callback through which record editation changes are reported as events.
 */
package cz.sollania.portaro.record.edit;

public interface RecordEditationNotifier {

    void notifyChange(RecordEditationEvent recordEditationEvent);
}
