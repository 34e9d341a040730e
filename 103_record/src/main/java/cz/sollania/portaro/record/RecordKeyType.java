/*
 * Defines a fixed set of record key types and a codebook built from them. Each type is identified
 * by a string id that also serves as its name. The constants are grouped by prefix (ORIG_, FLAT_,
 * SORT_, CORE_) or by kind, such as years and standard identifiers. The codebook at the end lists
 * every constant as the values it provides.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticAllValuesProvider;
import cz.sollania.portaro.commons.object.repo.AllValuesProvidedCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

/**
 * Adds no state beyond the id and name kept by the inherited base.
 */
public class RecordKeyType extends BasicNamedLabeledIdentified<String> implements Identified<String> {

    /**
     * The string passed to each constructor is the id, not the field name, so renaming a field
     * leaves the id unchanged, while changing a string changes which key type it is.
     */
    public static final RecordKeyType NUMERIC_ID = new RecordKeyType("numeric_id");
    public static final RecordKeyType EXTERNAL_ID = new RecordKeyType("external_id");

    public static final RecordKeyType ORIG_PRIMARY_NAME = new RecordKeyType("orig_primary_name");
    public static final RecordKeyType ORIG_ALTERNATIVE_NAME = new RecordKeyType("orig_alternative_name");
    public static final RecordKeyType ORIG_AUTHOR_NAME = new RecordKeyType("orig_author_name");
    public static final RecordKeyType ORIG_PRIMARY_AUTHOR = new RecordKeyType("orig_primary_author");
    public static final RecordKeyType ORIG_SECONDARY_AUTHOR = new RecordKeyType("orig_secondary_author");
    public static final RecordKeyType ORIG_PUBLISHER_NAME = new RecordKeyType("orig_publisher_name");
    public static final RecordKeyType FLAT_PRIMARY_NAME = new RecordKeyType("flat_primary_name");
    public static final RecordKeyType FLAT_ALTERNATIVE_NAME = new RecordKeyType("flat_alternative_name");
    public static final RecordKeyType PRIMARY_AUTHOR_LIFE_FROM_YEAR = new RecordKeyType("primary_author_life_from_year");
    public static final RecordKeyType PRIMARY_AUTHOR_LIFE_TO_YEAR = new RecordKeyType("primary_author_life_to_year");
    /**
     * These two ids begin with "sedondary", not with the spelling of the field names, so anything
     * matching these key types by id has to use the strings exactly as written here.
     */
    public static final RecordKeyType SECONDARY_AUTHOR_LIFE_FROM_YEAR = new RecordKeyType("sedondary_author_life_from_year");
    public static final RecordKeyType SECONDARY_AUTHOR_LIFE_TO_YEAR = new RecordKeyType("sedondary_author_life_to_year");
    public static final RecordKeyType PUBLICATION_END_YEAR = new RecordKeyType("publication_end_year");
    public static final RecordKeyType PUBLICATION_START_YEAR = new RecordKeyType("publication_start_year");
    public static final RecordKeyType PUBLICATION_PLACE = new RecordKeyType("publication_place");

    /**
     * Sort keys cover names, authors and the publication start year, but not the publication end
     * year or place.
     */
    public static final RecordKeyType SORT_PRIMARY_NAME = new RecordKeyType("sort_primary_name");
    public static final RecordKeyType SORT_ALTERNATIVE_NAME = new RecordKeyType("sort_alternative_name");
    public static final RecordKeyType SORT_AUTHOR_NAME = new RecordKeyType("sort_author_name");
    public static final RecordKeyType SORT_PRIMARY_AUTHOR = new RecordKeyType("sort_primary_author");
    public static final RecordKeyType SORT_SECONDARY_AUTHOR = new RecordKeyType("sort_secondary_author");
    public static final RecordKeyType SORT_PUBLICATION_START_YEAR = new RecordKeyType("sort_publication_start_year");

    /**
     * ISSN and ISBN each have a core and an orig variant, while the other identifiers have a
     * single key.
     */
    public static final RecordKeyType CORE_ISSN = new RecordKeyType("core_issn");
    public static final RecordKeyType ORIG_ISSN = new RecordKeyType("orig_issn");
    public static final RecordKeyType CORE_ISBN = new RecordKeyType("core_isbn");
    public static final RecordKeyType ORIG_ISBN = new RecordKeyType("orig_isbn");
    /**
     * The field name covers two meanings, but the id is only "cna".
     */
    public static final RecordKeyType CNA_OR_ICO = new RecordKeyType("cna");
    public static final RecordKeyType CNB = new RecordKeyType("cnb");
    public static final RecordKeyType OCLC = new RecordKeyType("oclc");

    /**
     * Passes the id as both id and name, so a key type's name is the same string as its id. The
     * constructor is public, so instances can be made outside this list, but those are not among
     * the codebook's values.
     */
    public RecordKeyType(String id) {
        super(id, id);
    }

    /**
     * Declared after all constants because static fields initialize in text order; placed above
     * them, it would receive nulls. The list repeats all 30 constants, and a new constant has to
     * be added here as well to be part of the codebook.
     */
    public static final Codebook<RecordKeyType, String> RECORD_KEY_TYPE_CODEBOOK = AllValuesProvidedCodebook.ofIdentified(StaticAllValuesProvider.of(
            NUMERIC_ID,
            EXTERNAL_ID,
            ORIG_PRIMARY_NAME,
            ORIG_ALTERNATIVE_NAME,
            ORIG_AUTHOR_NAME,
            ORIG_PRIMARY_AUTHOR,
            ORIG_SECONDARY_AUTHOR,
            ORIG_PUBLISHER_NAME,
            FLAT_PRIMARY_NAME,
            FLAT_ALTERNATIVE_NAME,
            PRIMARY_AUTHOR_LIFE_FROM_YEAR,
            PRIMARY_AUTHOR_LIFE_TO_YEAR,
            SECONDARY_AUTHOR_LIFE_FROM_YEAR,
            SECONDARY_AUTHOR_LIFE_TO_YEAR,
            PUBLICATION_END_YEAR,
            PUBLICATION_START_YEAR,
            PUBLICATION_PLACE,

            SORT_PRIMARY_NAME,
            SORT_ALTERNATIVE_NAME,
            SORT_AUTHOR_NAME,
            SORT_PRIMARY_AUTHOR,
            SORT_SECONDARY_AUTHOR,
            SORT_PUBLICATION_START_YEAR,

            CORE_ISSN,
            ORIG_ISSN,
            CORE_ISBN,
            ORIG_ISBN,
            CNA_OR_ICO,
            CNB,
            OCLC)
    );

}
