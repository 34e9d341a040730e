/*
 * Holds the scalar datatype "ZSERVER", which is bound to the ZServer class.
 */
package cz.sollania.portaro.search.z;

import cz.sollania.portaro.datatype.ScalarDatatype;

public class ZServerConstants {
    
    public static class Datatype {
        
        public static final ScalarDatatype Z_SERVER = cz.sollania.portaro.datatype.Datatype.scalar("ZSERVER", ZServer.class);
        
    }
    
}
