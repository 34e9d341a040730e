/*
 * Declares the typed keys under which record properties are stored and read. Each key pairs a
 * string name with the shape of its value: scalar or list, and plain or labeled value. The
 * builders in RecordPropertiesGenerators add values under these constants, so any value added must
 * match the key's type parameter.
 */
package cz.sollania.portaro.record.prop;

import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.object.LabeledRefOrName;
import cz.sollania.portaro.commons.object.LabeledValue;
import cz.sollania.portaro.prop.ObjectPropertyKey;

import java.util.List;

public class RecordPropertyKeys {

    /**
     * The name is a plain string scalar, while the subtitle and responsibility statement keep
     * Labeled values.
     */
    public static final ObjectPropertyKey<String> NAME =
            ObjectPropertyKey.ofScalar("name", String.class);

    public static final ObjectPropertyKey<List<String>> ALTERNATIVE_NAMES =
            ObjectPropertyKey.ofList("alternativeNames", String.class);

    /**
     * ISBN and ISSN keys hold labeled values, which pair the normalized identifier with a display
     * label, rather than bare strings.
     */
    public static final ObjectPropertyKey<List<LabeledValue<String>>> ISBNS =
            ObjectPropertyKey.ofListOfValues("isbns", String.class);

    public static final ObjectPropertyKey<List<LabeledValue<String>>> ISSNS =
            ObjectPropertyKey.ofListOfValues("issns", String.class);

    public static final ObjectPropertyKey<List<LabeledRefOrName>> PUBLISHERS =
            ObjectPropertyKey.ofList("publishers", LabeledRefOrName.class);

    /**
     * Holds a single labeled integer rather than a plain Integer, matching LabeledValue.ofNumber
     * in the explicit builder.
     */
    public static final ObjectPropertyKey<LabeledValue<Integer>> PUBLICATION_START_YEAR =
            ObjectPropertyKey.ofScalarValue("publicationStartYear", Integer.class);

    public static final ObjectPropertyKey<List<Labeled>> SUBTITLE =
            ObjectPropertyKey.ofList("subtitle", Labeled.class);

    public static final ObjectPropertyKey<Labeled> RESPONSIBILITY_STATEMENT =
            ObjectPropertyKey.ofScalar("responsibilityStatement", Labeled.class);

    public static final ObjectPropertyKey<List<LabeledRefOrName>> PRIMARY_AUTHORS =
            ObjectPropertyKey.ofList("primaryAuthors", LabeledRefOrName.class);

    public static final ObjectPropertyKey<List<LabeledRefOrName>> SECONDARY_AUTHORS =
            ObjectPropertyKey.ofList("secondaryAuthors", LabeledRefOrName.class);

    public static final ObjectPropertyKey<String> PRIMARY_CPK_ID =
            ObjectPropertyKey.ofScalar("primaryCpkId", String.class);

}
