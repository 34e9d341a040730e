/*
 * Collects the record module's shared constants in nested holder classes: id prefixes, a message
 * code, a cache name, action names, scalar datatypes, built-in search fields and typed search
 * parameters. The nested Datatype class feeds the other two groups: search fields and search
 * parameters take its datatypes as their datatype, often wrapped in a list. Each nested class is
 * initialised by the JVM on its first use, so Datatype is ready before SearchFields or
 * SearchParams read its fields.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.property.SimpleProperty;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.file.FileConstants;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.record.datasource.Datasource;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.spec.RecordIdFieldTypeId;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondType;
import cz.sollania.portaro.record.operation.RecordOperationType;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField;
import cz.sollania.portaro.search.SearchParamsConstants;
import cz.sollania.portaro.search.field.BasicSearchField;
import cz.sollania.portaro.search.restriction.Junction;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.springframework.core.convert.TypeDescriptor;
import org.springframework.util.Assert;

/**
 * Declares no instance fields or methods; every member is a static constant or a static nested
 * class.
 */
public class RecordConstants {

    public static final String AUTHORITY_PREFIX = "A";
    public static final String DOCUMENT_PREFIX = "D";

    /**
     * The string form is kept next to the parsed UUID, and MOCK_RECORD_ID is parsed from it once
     * at class initialisation, so the two always describe the same id.
     */
    public static final String MOCK_RECORD_ID_STRING = "00000000-0000-0000-0000-000000000000";
    public static final UUID MOCK_RECORD_ID = UUID.fromString(MOCK_RECORD_ID_STRING);

    /**
     * Groups the id prefix strings with the colon delimiter declared at its top.
     */
    public static class IdPrefixes {
        // priponu nemenit !!!
        public static final String DELIMITER = ":";
        public static final String RECORD_FIELD1_ID = "f1";
        public static final String DOCUMENT_KINDED_ID = "dkid";
    }

    public static class LocalizationCodes {

        /**
         * The constant name is in mixed case, unlike the other constants, but the value is a plain
         * message code string like the label codes used below.
         */
        public static final String MarcXmlReconstructionError = "record.ErrorWhileFromMarcXmlReconstruction";
    }

    public static class CacheNames {

        /**
         * Cache lookups that pass this exact name share one cache of default field values.
         */
        public static final String DEFAULT_FIELD_VALUES = "defaultFieldValues";
    }

    public static class MappedActions {

        /**
         * The two action names differ only by the no-record-presearch suffix on the second.
         */
        public static final String RECORD_HOLDING_CREATION = "record-holding-creation";

        public static final String RECORD_HOLDING_CREATION_NO_RECORD_PRESEARCH = "record-holding-creation-no-record-presearch";

    }

    /**
     * This nested class is named Datatype, which hides the simple name of
     * cz.sollania.portaro.datatype.Datatype inside RecordConstants. That is why every factory call
     * here and in SearchParams spells out the full package, while a bare Datatype.X refers to the
     * constants below.
     */
    public static class Datatype {

        /**
         * Each scalar is built from a name string and a Java class; ISBN, ISSN and ISBN_OR_ISSN
         * all use String, so they differ only by name.
         */
        public static final ScalarDatatype ISBN = cz.sollania.portaro.datatype.Datatype.scalar("ISBN", String.class);
        public static final ScalarDatatype ISSN = cz.sollania.portaro.datatype.Datatype.scalar("ISSN", String.class);
        public static final ScalarDatatype ISBN_OR_ISSN = cz.sollania.portaro.datatype.Datatype.scalar("ISBN_OR_ISSN", String.class);

        /**
         * Entity-backed datatypes pass a second class after the main one: Integer for FOND, the
         * two fond variants, RECORD_STATUS and RECORD_OPERATION_TYPE, UUID for RECORD,
         * RecordIdentifier for RECORD_HEADER and String for LOCAL_DATASET.
         */
        public static final ScalarDatatype FOND = cz.sollania.portaro.datatype.Datatype.scalar("FOND", Fond.class, Integer.class);

        /**
         * Built the same way as FOND, with its own name string and the same Fond and Integer
         * classes; AUTHORITY_FOND below follows the same pattern.
         */
        @Deprecated
        public static final ScalarDatatype DOCUMENT_FOND = cz.sollania.portaro.datatype.Datatype.scalar("FOND_DOK", Fond.class, Integer.class);

        @Deprecated
        public static final ScalarDatatype AUTHORITY_FOND = cz.sollania.portaro.datatype.Datatype.scalar("FOND_AUT", Fond.class, Integer.class);

        public static final ScalarDatatype RECORD_STATUS = cz.sollania.portaro.datatype.Datatype.scalar("RECORD_STATUS", RecordStatus.class, Integer.class);

        /**
         * SearchParams.RECORD and EXCLUDED_RECORD wrap this datatype in a list yet declare
         * List<UUID> as their Java type, and SearchFields.RECORD_ID and RECORD_SOURCE_RECORD use
         * it directly.
         */
        public static final ScalarDatatype RECORD = cz.sollania.portaro.datatype.Datatype.scalar("RECORD", Record.class, UUID.class);

        /**
         * Uses RecordIdFondPair as its main class; SearchParams.RECORD_RELATED_RECORD declares the
         * same class as its Java type, and the built-in field of the same name shares this
         * datatype.
         */
        public static final ScalarDatatype RECORD_HEADER = cz.sollania.portaro.datatype.Datatype.scalar("RECORD_HEADER", RecordIdFondPair.class, RecordIdentifier.class);

        public static final ScalarDatatype RECORD_ID_FIELD_TYPE_ID = cz.sollania.portaro.datatype.Datatype.scalar("RECORD_ID_FIELD_TYPE_ID", RecordIdFieldTypeId.class);

        /**
         * The constant name and the datatype name differ: it is registered as OPERATION_TYPE, not
         * RECORD_OPERATION_TYPE.
         */
        public static final ScalarDatatype RECORD_OPERATION_TYPE = cz.sollania.portaro.datatype.Datatype.scalar("OPERATION_TYPE", RecordOperationType.class, Integer.class);

        public static final ScalarDatatype FIELD_TYPE_ID = cz.sollania.portaro.datatype.Datatype.scalar("FIELD_TYPE_ID", FieldTypeId.class);

        /**
         * Constant name and datatype name match here, but the second class is String rather than a
         * numeric id type.
         */
        public static final ScalarDatatype LOCAL_DATASET = cz.sollania.portaro.datatype.Datatype.scalar("LOCAL_DATASET", Datasource.class, String.class);


        /**
         * These three text datatypes carry name strings that do not match their constant names, so
         * any lookup by datatype name must use those strings.
         */
        public static final ScalarDatatype FIELD_D7 = cz.sollania.portaro.datatype.Datatype.scalar("POLE7", String.class);
        public static final ScalarDatatype FIELD_D8 = cz.sollania.portaro.datatype.Datatype.scalar("POLE8", String.class);
        public static final ScalarDatatype FIELD_A8 = cz.sollania.portaro.datatype.Datatype.scalar("AUT8", String.class);

    }

    /**
     * Built-in search fields: each gets a name string and a datatype, plus an optional label Text
     * made from a message code; fields without a label pass only the first two arguments.
     */
    public static class SearchFields {

        /**
         * FOND, DOCUMENT_FOND and AUTHORITY_FOND each use the datatype of the same name from the
         * nested Datatype class, including the two marked deprecated there.
         */
        public static final BasicSearchField FOND = BasicSearchField.createBuiltIn("fond", Datatype.FOND, Texts.ofMessageCoded("search.builtinfield.fond"));
        public static final BasicSearchField DOCUMENT_FOND = BasicSearchField.createBuiltIn("documentFond", Datatype.DOCUMENT_FOND, Texts.ofMessageCoded("search.builtinfield.documentFond"));
        /**
         * Uses the shared DATETIME datatype from CoreConstants rather than one defined in this
         * class.
         */
        public static final BasicSearchField RECORD_CREATION_DATE = BasicSearchField.createBuiltIn("recordCreationDate", CoreConstants.Datatype.DATETIME);

        public static final BasicSearchField AUTHORITY_FOND = BasicSearchField.createBuiltIn("authorityFond", Datatype.AUTHORITY_FOND, Texts.ofMessageCoded("search.builtinfield.authorityFond"));
        public static final BasicSearchField AUTHORITY_ALL = BasicSearchField.createBuiltIn("authorityQ", CoreConstants.Datatype.TEXT);
        public static final BasicSearchField AUTHORITY_NAME = BasicSearchField.createBuiltIn("authorityName", CoreConstants.Datatype.TEXT);
        /**
         * Same name string as SearchParams.CNA, but this one is a search field with the TEXT
         * datatype and no label.
         */
        public static final BasicSearchField CNA = BasicSearchField.createBuiltIn("cna", CoreConstants.Datatype.TEXT);

        public static final BasicSearchField DOCUMENT_ALL = BasicSearchField.createBuiltIn("documentQ", CoreConstants.Datatype.TEXT);

        /**
         * The built-in ISBN, ISSN and ISBN_OR_ISSN fields use the dedicated datatypes above,
         * whereas among the search parameters of the same names only isbnOrIssn keeps its own
         * datatype and ISBN and ISSN are plain TEXT.
         */
        public static final BasicSearchField DOCUMENT_ISBN = BasicSearchField.createBuiltIn("isbn", Datatype.ISBN, Texts.ofMessageCoded("commons.isbn"));
        public static final BasicSearchField DOCUMENT_ISSN = BasicSearchField.createBuiltIn("issn", Datatype.ISSN);
        public static final BasicSearchField DOCUMENT_ISBN_OR_ISSN = BasicSearchField.createBuiltIn("isbnOrIssn", Datatype.ISBN_OR_ISSN, Texts.ofMessageCoded("commons.IsbnOrIssn"));

        public static final BasicSearchField DOCUMENT_NAME = BasicSearchField.createBuiltIn("documentName", CoreConstants.Datatype.TEXT, Texts.ofMessageCoded("commons.nazevDokumentu"));
        public static final BasicSearchField AUTHOR = BasicSearchField.createBuiltIn("author", CoreConstants.Datatype.TEXT, Texts.ofMessageCoded("commons.autor"));
        /**
         * Takes the YEAR datatype like SearchParams.PUBLICATION_YEAR, though the name strings
         * differ: documentYear here, publicationYear there.
         */
        public static final BasicSearchField DOCUMENT_YEAR = BasicSearchField.createBuiltIn("documentYear", CoreConstants.Datatype.YEAR, Texts.ofMessageCoded("commons.rokVydani"));
        public static final BasicSearchField PUBLISHER = BasicSearchField.createBuiltIn("publisher", CoreConstants.Datatype.TEXT, Texts.ofMessageCoded("commons.nakladatel"));

        /**
         * RECORD_ID and RECORD_SOURCE_RECORD share the RECORD datatype; only the second has a
         * label.
         */
        public static final BasicSearchField RECORD_ID = BasicSearchField.createBuiltIn("recordId", Datatype.RECORD);
        public static final BasicSearchField RECORD_SOURCE_RECORD = BasicSearchField.createBuiltIn("recordSourceRecord", Datatype.RECORD, Texts.ofMessageCoded("search.builtinfield.recordSourceRecord"));
        /**
         * Same name string and RECORD_HEADER datatype as SearchParams.RECORD_RELATED_RECORD.
         */
        public static final BasicSearchField RECORD_RELATED_RECORD = BasicSearchField.createBuiltIn("recordRelatedRecord", Datatype.RECORD_HEADER);

        /**
         * The datatype comes from the file module's constants, not from this class.
         */
        public static final BasicSearchField RECORD_FILE_CATEGORY = BasicSearchField.createBuiltIn("recordFileCategory", FileConstants.Datatype.FILE_CATEGORY, Texts.ofMessageCoded("search.builtinfield.recordFileCategory"));

        /**
         * The field name string is documentStatus, not recordStatus, even though the datatype is
         * RECORD_STATUS.
         */
        public static final BasicSearchField RECORD_STATUS = BasicSearchField.createBuiltIn("documentStatus", Datatype.RECORD_STATUS);

        public static final BasicSearchField TABLE_OF_CONTENT = BasicSearchField.createBuiltIn("tableOfContent", CoreConstants.Datatype.TEXT, Texts.ofMessageCoded("hledani.obsahDokumentu"));

    }


    /**
     * Typed search parameters. Implementing SearchParamsConstants makes the constants that
     * interface declares reachable through this class too. Each property is built by
     * PropertyFactory.ofSearchProperty from a name, a label Text, a datatype and a Spring
     * TypeDescriptor that gives the Java type of the value; some then add a value modifier, a
     * check or a default.
     */
    public static class SearchParams implements SearchParamsConstants {

        public static final JavatypedDatatypedProperty<Datasource> DATASOURCE = PropertyFactory.ofSearchProperty(
                "datasource", Texts.ofMessageCoded("commons.Database"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.DATASOURCE),
                TypeDescriptor.valueOf(Datasource.class)
        );
        public static final JavatypedDatatypedProperty<String> DATASOURCE_GROUP = PropertyFactory.ofSearchProperty(
                "datasourceGroup", Texts.ofMessageCoded("commons.DatabaseType"),
                CoreConstants.Datatype.TEXT,
                TypeDescriptor.valueOf(String.class)
        );
        /**
         * Values pass through StringUtil.notBlankTrimmedString before they are set. ISBN, ISSN and
         * ISBN_OR_ISSN use the same helper, while AUTHOR, PUBLISHER, PREFIX and DIACRITICAL_PREFIX
         * use notBlankString instead. The label is a native text, not a message code.
         */
        public static final JavatypedDatatypedProperty<String> CNA = PropertyFactory.
                <String>ofSearchProperty("cna",
                        Texts.ofNative("ČNA"),
                        CoreConstants.Datatype.TEXT,
                        TypeDescriptor.valueOf(String.class)
                ).modifyBeforeSet(StringUtil::notBlankTrimmedString);


        public static final JavatypedDatatypedProperty<String> ISBN = PropertyFactory
                .<String>ofSearchProperty(
                        "isbn",
                        Texts.ofNative("ISBN"),
                        CoreConstants.Datatype.TEXT,
                        TypeDescriptor.valueOf(String.class)
                )
                .modifyBeforeSet(StringUtil::notBlankTrimmedString);


        public static final JavatypedDatatypedProperty<String> ISSN = PropertyFactory
                .<String>ofSearchProperty(
                        "issn",
                        Texts.ofNative("ISSN"),
                        CoreConstants.Datatype.TEXT,
                        TypeDescriptor.valueOf(String.class)
                )
                .modifyBeforeSet(StringUtil::notBlankTrimmedString);

        /**
         * Of the four parameters using notBlankTrimmedString, this is the only one with a
         * dedicated datatype and a message-coded label instead of a native one.
         */
        public static final JavatypedDatatypedProperty<String> ISBN_OR_ISSN = PropertyFactory
                .<String>ofSearchProperty(
                        "isbnOrIssn",
                        Texts.ofMessageCoded("commons.IsbnOrIssn"),
                        Datatype.ISBN_OR_ISSN,
                        TypeDescriptor.valueOf(String.class)
                )
                .modifyBeforeSet(StringUtil::notBlankTrimmedString);


        public static final JavatypedDatatypedProperty<String> AUTHOR = PropertyFactory
                .<String>ofSearchProperty(
                        "author",
                        Texts.ofMessageCoded("hledani.autorDokumentu"),
                        CoreConstants.Datatype.TEXT,
                        TypeDescriptor.valueOf(String.class)
                )
                .modifyBeforeSet(StringUtil::notBlankString);

        public static final JavatypedDatatypedProperty<String> PUBLISHER = PropertyFactory
                .<String>ofSearchProperty(
                        "publisher",
                        Texts.ofMessageCoded("hledani.Publishing"),
                        CoreConstants.Datatype.TEXT,
                        TypeDescriptor.valueOf(String.class)
                )
                .modifyBeforeSet(StringUtil::notBlankString);

        /**
         * No modifier is attached, unlike the text parameters around it, so values reach the
         * property without either not-blank helper.
         */
        public static final JavatypedDatatypedProperty<String> ICO = PropertyFactory
                .ofSearchProperty(
                        "ico",
                        Texts.ofMessageCoded("commons.CIN"),
                        CoreConstants.Datatype.TEXT,
                        TypeDescriptor.valueOf(String.class)
                );


        /**
         * The check lambda asserts the year is positive; Spring's Assert.isTrue throws
         * IllegalArgumentException with the given message when it is not, so 0 or -5 fails while
         * 1999 passes.
         */
        public static final JavatypedDatatypedProperty<Integer> PUBLICATION_YEAR = PropertyFactory
                .<Integer>ofSearchProperty(
                        "publicationYear",
                        Texts.ofMessageCoded("hledani.rokVydani"),
                        CoreConstants.Datatype.YEAR,
                        TypeDescriptor.valueOf(Integer.class)
                )
                .checkNotnullModifiedValue(integer -> Assert.isTrue(integer > 0, "Publication year must be greater than zero"));


        /**
         * PREFIX and DIACRITICAL_PREFIX are built alike and differ only in name and label.
         */
        public static final JavatypedDatatypedProperty<String> PREFIX = PropertyFactory
                .<String>ofSearchProperty(
                        "prefix",
                        Texts.ofMessageCoded("hledani.InitialLetters"),
                        CoreConstants.Datatype.TEXT,
                        TypeDescriptor.valueOf(String.class)
                )
                .modifyBeforeSet(StringUtil::notBlankString);


        public static final JavatypedDatatypedProperty<String> DIACRITICAL_PREFIX = PropertyFactory
                .<String>ofSearchProperty(
                        "diacriticalPrefix",
                        Texts.ofMessageCoded("hledani.ExactInitialLetters"),
                        CoreConstants.Datatype.TEXT,
                        TypeDescriptor.valueOf(String.class)
                )
                .modifyBeforeSet(StringUtil::notBlankString);


        /**
         * EXCLUDED_RECORD and RECORD are declared the same way: a list of the RECORD datatype
         * whose Java type, built with TypeDescriptor.collection, is List<UUID>, so the UUID
         * element type is kept for conversion.
         */
        public static final JavatypedDatatypedProperty<List<UUID>> EXCLUDED_RECORD = PropertyFactory
                .ofSearchProperty("excludedRecord",
                        Texts.ofMessageCoded("hledani.ForbidenRecord"),
                        cz.sollania.portaro.datatype.Datatype.listOf(Datatype.RECORD),
                        TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(UUID.class))
                );


        public static final JavatypedDatatypedProperty<List<UUID>> RECORD = PropertyFactory
                .ofSearchProperty("record",
                        Texts.ofMessageCoded("hledani.Record"),
                        cz.sollania.portaro.datatype.Datatype.listOf(Datatype.RECORD),
                        TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(UUID.class))
                );

        /**
         * ROOT_FOND, FOND, OPERATED_ROOT_FOND and OPERATED_FOND are all lists of the FOND datatype
         * typed as List<Fond> with the same label, so they differ only in their name strings;
         * FOND_TYPE shares that label too.
         */
        public static final JavatypedDatatypedProperty<List<Fond>> ROOT_FOND = PropertyFactory
                .ofSearchProperty("rootFond",
                        Texts.ofMessageCoded("commons.fondy"),
                        cz.sollania.portaro.datatype.Datatype.listOf(Datatype.FOND),
                        TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Fond.class))
                );

        public static final JavatypedDatatypedProperty<List<Fond>> FOND = PropertyFactory
                .ofSearchProperty("fond",
                        Texts.ofMessageCoded("commons.fondy"),
                        cz.sollania.portaro.datatype.Datatype.listOf(Datatype.FOND),
                        TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Fond.class))
                );

        /**
         * Declared with the TEXT datatype but FondType as its Java type, so the datatype and the
         * value type differ here.
         */
        public static final JavatypedDatatypedProperty<FondType> FOND_TYPE = PropertyFactory
                .ofSearchProperty(
                        "fondType",
                        Texts.ofMessageCoded("commons.fondy"),
                        CoreConstants.Datatype.TEXT,
                        TypeDescriptor.valueOf(FondType.class)
                );

        /**
         * The label is a native text equal to the parameter name rather than a message code.
         */
        public static final JavatypedDatatypedProperty<RecordIdFieldTypeId> CONSTRAINTS_RECORD_FIELD_TYPE = PropertyFactory
                        .ofSearchProperty(
                                "constraintsRecordFieldType",
                                Texts.ofNative("constraintsRecordFieldType"),
                                Datatype.RECORD_ID_FIELD_TYPE_ID,
                                TypeDescriptor.valueOf(RecordIdFieldTypeId.class)
                        );


        public static final JavatypedDatatypedProperty<List<Fond>> RECORD_RELATED_RECORD_FOND = PropertyFactory
                .ofSearchProperty("recordRelatedRecordFond",
                        Texts.ofMessageCoded("commons.FundsOfRelatedRecordsAcquisition"),
                        cz.sollania.portaro.datatype.Datatype.listOf(Datatype.FOND),
                        TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Fond.class))
                );

        /**
         * Holds a single RecordIdFondPair value, unlike RECORD_RELATED_RECORD_FOND above, which is
         * a list of fonds.
         */
        public static final JavatypedDatatypedProperty<RecordIdFondPair> RECORD_RELATED_RECORD = PropertyFactory
                .ofSearchProperty("recordRelatedRecord",
                        Texts.ofMessageCoded("record.RelatedAuthority"),
                        Datatype.RECORD_HEADER,
                        TypeDescriptor.valueOf(RecordIdFondPair.class)
                );


        public static final JavatypedDatatypedProperty<List<RecordStatus>> EXCLUDED_RECORD_STATUS = PropertyFactory
                .ofSearchProperty("excludedRecordStatus",
                        Texts.ofMessageCoded("record.RecordStatusesDisabled"),
                        cz.sollania.portaro.datatype.Datatype.listOf(Datatype.RECORD_STATUS),
                        TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(RecordStatus.class))
                );

        /**
         * Defaults to Boolean.FALSE through withDefault; it is the only parameter here with a
         * default.
         */
        public static final JavatypedDatatypedProperty<Boolean> INCLUDE_EXCLUDED = PropertyFactory
                .<Boolean>ofSearchProperty("includeExcluded",
                        Texts.ofMessageCoded("record.IncludedEliminated"),
                        CoreConstants.Datatype.BOOLEAN,
                        TypeDescriptor.valueOf(Boolean.class)
                )
                .withDefault(Boolean.FALSE);

        /**
         * Elements are plain TEXT strings, not a dedicated datatype, typed as List<String>.
         */
        public static final JavatypedDatatypedProperty<List<String>> OPERATED_SUBKIND = PropertyFactory
                .ofSearchProperty("operatedSubkind",
                        Texts.ofMessageCoded("record.ObjectOfProcessing"),
                        cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.TEXT),
                        TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(String.class))
                )
        ;

        public static final JavatypedDatatypedProperty<List<Fond>> OPERATED_ROOT_FOND = PropertyFactory
                .ofSearchProperty("operatedRootFond",
                        Texts.ofMessageCoded("commons.fondy"),
                        cz.sollania.portaro.datatype.Datatype.listOf(Datatype.FOND),
                        TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Fond.class))
                );

        public static final JavatypedDatatypedProperty<List<Fond>> OPERATED_FOND = PropertyFactory
                .ofSearchProperty("operatedFond",
                        Texts.ofMessageCoded("commons.fondy"),
                        cz.sollania.portaro.datatype.Datatype.listOf(Datatype.FOND),
                        TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Fond.class))
                );


        /**
         * Each element uses RECORD_OPERATION_TYPE, which is registered under the name
         * OPERATION_TYPE.
         */
        public static final JavatypedDatatypedProperty<List<RecordOperationType>> OPERATION_TYPE = PropertyFactory
                .ofSearchProperty("operationType",
                        Texts.ofMessageCoded("record.TypePerformance"),
                        cz.sollania.portaro.datatype.Datatype.listOf(Datatype.RECORD_OPERATION_TYPE),
                        TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(RecordOperationType.class))
                );
        /**
         * The parameter name is date, not operationDate, and the value is an Instant with the
         * shared DATETIME datatype.
         */
        public static final JavatypedDatatypedProperty<Instant> OPERATION_DATE = PropertyFactory
                .ofSearchProperty("date",
                        Texts.ofMessageCoded("record.Date"),
                        CoreConstants.Datatype.DATETIME,
                        TypeDescriptor.valueOf(Instant.class)
                );

        /**
         * The only property here built with ofNotFrontendSearchProperty and typed as
         * SimpleProperty: it takes just a name and a native label, with no datatype or
         * TypeDescriptor, and holds a Junction of FieldTypeSearchField restrictions.
         */
        public static final SimpleProperty<Junction<FieldTypeSearchField>> RECORD_FIELD_VALUE_RESTRICTION = PropertyFactory
                .ofNotFrontendSearchProperty(
                        "recordFieldValueRestriction",
                        Texts.ofNative("Record field value restriction")
                );

        /**
         * The parameter name is fieldId while the constant is FIELD_TYPE_ID; the value type is
         * FieldTypeId with its own datatype.
         */
        public static final JavatypedDatatypedProperty<FieldTypeId> FIELD_TYPE_ID = PropertyFactory
                .ofSearchProperty(
                        "fieldId",
                        Texts.ofNative("Field identifier"),
                        Datatype.FIELD_TYPE_ID,
                        TypeDescriptor.valueOf(FieldTypeId.class)
                );

    }


}
