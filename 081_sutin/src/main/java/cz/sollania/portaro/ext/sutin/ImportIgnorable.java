/*
 * Lets a loaded object tell a converter whether to skip it.
 */
package cz.sollania.portaro.ext.sutin;

public interface ImportIgnorable {

    boolean isImported();
}
