package cz.sollania.portaro.exemplar.signature;

/**
 * Signature sequence definition (def_sign_rady) of a fond.
 */
public interface SignatureSequence<E extends SignatureSequenceItem> {

    /**
     * Whether the signature belongs to this sequence.
     */
    boolean matches(String signature);

    /**
     * The sequence item of a known signature of this sequence.
     */
    E createKnown(String signature);

    /**
     * The last item given from this sequence.
     */
    E createLast();

}
