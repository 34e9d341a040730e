package cz.sollania.portaro.exemplar.signature;

import cz.sollania.portaro.record.fond.Fond;

import java.util.List;

import org.jspecify.annotations.Nullable;

public interface SignatureSequenceLoader {

    /**
     * Sequences of the fond; a null fond gives the sequences without fond.
     */
    List<SignatureSequence<? extends SignatureSequenceItem>> getByFond(@Nullable Fond fond);

}
