/*
 * A MultiLocker that also reports its number of locks.
 */
package cz.sollania.portaro.commons.concurrent;

public interface SizedMultiLocker<KEY> extends MultiLocker<KEY> {

    int size();

}
