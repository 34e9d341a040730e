/*
 * Holds the names of two setting sections used for records.
 */
package cz.sollania.portaro.record;

public class RecordSettingKeys {

    public static final String SECTION_OPAC_RECORD  = "OPAC_RECORD";

    public static final String SECTION_DEFVAL = "DEFVAL";

}
