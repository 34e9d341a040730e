package cz.sollania.portaro.appserver.dml;

import java.util.List;

/**
 * Creates the table writes saving the object.
 */
public interface TableWriteGenerator<E> {

    List<TableWrite> generateWrites(E object);
}
