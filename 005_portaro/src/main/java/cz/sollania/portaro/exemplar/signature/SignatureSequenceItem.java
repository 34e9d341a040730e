package cz.sollania.portaro.exemplar.signature;

import cz.sollania.portaro.sequence.SequenceItem;

/**
 * One signature of a signature sequence; authenticity ranks the proposals of several sequences
 * (higher first).
 */
public interface SignatureSequenceItem extends SequenceItem {

    @Override
    SignatureSequenceItem next();

    double getAuthenticity();

}
