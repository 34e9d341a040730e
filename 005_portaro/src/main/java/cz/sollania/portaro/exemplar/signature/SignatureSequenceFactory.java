package cz.sollania.portaro.exemplar.signature;

import cz.sollania.portaro.commons.object.Provider;

import org.jspecify.annotations.Nullable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Creates signature sequences from definition rows. Proposals ranked (highest first): continuing a
 * signature the title already has when title signatures are enabled (the title's signature itself,
 * see NumberedSignatureSequence), then sequences of the fond, then fond-less sequences.
 */
@RequiredArgsConstructor
public class SignatureSequenceFactory {

    @NonNull private final Provider<Boolean> titleSignaturesEnabledProvider;

    public SignatureSequence<? extends SignatureSequenceItem> create(@NonNull Integer id, boolean ofFond, @Nullable String prefix, long lastNumber, @Nullable Integer length, @Nullable String suffix) {
        double lastAuthenticity = ofFond ? 0.5 : 0.25;
        boolean titleSignatures = Boolean.TRUE.equals(titleSignaturesEnabledProvider.get());
        double knownAuthenticity = titleSignatures ? lastAuthenticity + 0.5 : lastAuthenticity;
        return new NumberedSignatureSequence(id, prefix, lastNumber, length, suffix, knownAuthenticity, lastAuthenticity, titleSignatures);
    }
}
