/*
 * Registers the scalar datatype DATABAZE whose values are ForeignDatabase objects keyed by Integer
 * ids.
 */
package cz.sollania.portaro.foreigndatabase;

import cz.sollania.portaro.datatype.ScalarDatatype;

public class ForeignDatabaseConstants {

    public static class Datatype {
        public static final ScalarDatatype FOREIGN_DATABASE
                = cz.sollania.portaro.datatype.Datatype.scalar("DATABAZE", ForeignDatabase.class, Integer.class);
    }

}
