/*
 * Defines a fixed set of record key types and collects them into one codebook for lookup by id
 * string. Each key type passes its id string as both base-class values.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticAllValuesProvider;
import cz.sollania.portaro.commons.object.repo.AllValuesProvidedCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

public class RecordKeyType extends BasicNamedLabeledIdentified<String> implements Identified<String> {

    public static final RecordKeyType NUMERIC_ID = new RecordKeyType("numeric_id");
    public static final RecordKeyType ORIG_AUTHOR_NAME = new RecordKeyType("orig_author_name");
    public static final RecordKeyType ORIG_PRIMARY_NAME = new RecordKeyType("orig_primary_name");
    public static final RecordKeyType FLAT_PRIMARY_NAME = new RecordKeyType("flat_primary_name");
    public static final RecordKeyType PUBLICATION_END_YEAR = new RecordKeyType("publication_end_year");
    public static final RecordKeyType PUBLICATION_START_YEAR = new RecordKeyType("publication_start_year");
    public static final RecordKeyType ORIG_PUBLISHER_NAME = new RecordKeyType("orig_publisher_name");
    public static final RecordKeyType CORE_ISBN = new RecordKeyType("core_isbn");
    public static final RecordKeyType ORIG_ISBN = new RecordKeyType("orig_isbn");
    /**
     * The constant name mentions ICO, but its id is only cna, and codebook lookups match that id.
     */
    public static final RecordKeyType CNA_OR_ICO = new RecordKeyType("cna");



    /**
     * Passes the id as both arguments of BasicNamedLabeledIdentified, so a key type has no text
     * separate from its id.
     */
    public RecordKeyType(String id) {
        super(id, id);
    }

    /**
     * Static fields initialize in textual order, so declaring this after the constants ensures the
     * provider receives assigned values rather than nulls. It lists all ten constants, so a
     * RecordKeyType created elsewhere through the public constructor is not found through this
     * codebook.
     */
    public final static Codebook<RecordKeyType, String> RECORD_KEY_TYPE_CODEBOOK = AllValuesProvidedCodebook.ofIdentified(StaticAllValuesProvider.of(
            NUMERIC_ID,
            ORIG_AUTHOR_NAME,
            ORIG_PRIMARY_NAME,
            FLAT_PRIMARY_NAME,
            PUBLICATION_END_YEAR,
            PUBLICATION_START_YEAR,
            ORIG_PUBLISHER_NAME,
            CORE_ISBN,
            ORIG_ISBN,
            CNA_OR_ICO));

}
