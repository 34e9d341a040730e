package cz.sollania.portaro.sequence;

import java.util.List;

/**
 * Loads the definitions of a kind of number sequence.
 */
public interface SequenceLoader<E> {

    List<E> getAll();

}
