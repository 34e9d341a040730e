/*
 * Passes each record-show event on to every registered listener, one after another, in the order
 * they were added. Because the list is an ArrayList, a listener added twice is called twice, and
 * each removal drops only one occurrence.
 */
package cz.sollania.portaro.record.view.show;

import cz.sollania.portaro.record.Record;

import java.util.ArrayList;
import java.util.List;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class CompositeRecordShowListener implements RecordShowListener {

	@NonNull
	private final List<RecordShowListener> listeners = new ArrayList<>();

	public void addListener(RecordShowListener listener) {
		listeners.add(listener);
	}

	public void removeListener(RecordShowListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void recordShowed(Record record) {
		for (RecordShowListener listener : listeners) listener.recordShowed(record);
	}

}
