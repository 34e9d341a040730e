/*
 * Composite listener that passes each document-show event on to every registered listener, in the
 * order they were added, on the caller's thread.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.record.document.RichDocument;

import java.util.ArrayList;
import java.util.List;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class DocumentShowMultipleListener implements DocumentShowListener {

    @NonNull
    private final List<DocumentShowListener> listeners = new ArrayList<>();

    /**
     * Duplicates are kept, so a listener added twice is called twice; removal drops only its first
     * occurrence.
     */
    public void addListener(DocumentShowListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DocumentShowListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void documentShowed(RichDocument d) {
        // An exception thrown by one listener stops the listeners after it from being notified.
        for (DocumentShowListener listener : listeners) {
            listener.documentShowed(d);
        }
    }
}
