/*
 * Adapts a contextual sequence provider into a plain Provider<Long> that is bound to one sequence
 * name, so callers need no knowledge of the name.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RecordSequenceValueProvider implements Provider<Long> {

    @NonNull
    private final ContextualProvider<@NonNull String, @NonNull Long> recordSequenceProvider;
    @NonNull
    private final String sequenceName;

    public static RecordSequenceValueProvider of(ContextualProvider<@NonNull String, @NonNull Long> recordSequenceProvider, String sequenceName) {
        return new RecordSequenceValueProvider(recordSequenceProvider, sequenceName);
    }

    @Override
    public Long get() {
        // Nothing is cached here; every get() call goes back to the contextual provider for that
        // name.
        return recordSequenceProvider.getOn(sequenceName);
    }

    @Override
    public String toString() {
        return "recordSequence(" + sequenceName + ")";
    }

}
