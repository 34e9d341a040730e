/*
 * Field and subfield identifiers for the document data the importer handles. Each subfield is
 * built from its parent top field plus a one-letter subfield code.
 */
package cz.sollania.portaro.importer;

import cz.sollania.portaro.record.detail.SubfieldTypeId;
import cz.sollania.portaro.record.detail.TopfieldTypeId;

import static cz.sollania.portaro.record.detail.FieldTypeId.autField;
import static cz.sollania.portaro.record.detail.FieldTypeId.subfield;

public class ImportConstants {

    public static final TopfieldTypeId TITLE_F = autField("245");
    public static final SubfieldTypeId TITLE_NAME_SF = subfield(TITLE_F, "a");

    /**
     * Authors use two separate top fields, and both keep the name in subfield a.
     */
    public static final TopfieldTypeId AUTHOR_F = autField("100");
    public static final SubfieldTypeId AUTHOR_NAME_SF = subfield(AUTHOR_F, "a");
    public static final TopfieldTypeId AUTHOR_NEXT_F = autField("700");
    public static final SubfieldTypeId AUTHOR_NEXT_NAME_SF = subfield(AUTHOR_NEXT_F, "a");

    public static final TopfieldTypeId ISBN_F = autField("20");
    public static final SubfieldTypeId ISBN_SF = subfield(ISBN_F, "a");

    /**
     * Place, publisher and year share one top field and differ only in subfield codes a, b and c.
     */
    public static final TopfieldTypeId PUBLICATION_F = autField("264");
    public static final SubfieldTypeId PUBLICATION_PLACE_SF = subfield(PUBLICATION_F, "a");
    public static final SubfieldTypeId PUBLISHER_SF = subfield(PUBLICATION_F, "b");
    public static final SubfieldTypeId PUBLICATION_YEAR_SF = subfield(PUBLICATION_F, "c");

    public static final TopfieldTypeId EDITION_F = autField("250");
    public static final SubfieldTypeId EDITION_SF = subfield(EDITION_F, "a");

}
