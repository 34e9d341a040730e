/*
 * Gathers record-module constants: identifier-format regular expressions, action, cache and
 * message keys, named scalar datatypes, and the search parameters built on those datatypes. Nested
 * classes group them, so callers write for example RecordConstants.SearchParams.ISBN or
 * RecordConstants.Datatype.FOND. Several SearchParams entries reference the nested Datatype
 * constants, so each search parameter's datatype is fixed when the class is initialized.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.property.ImplementedJavatypedDatatypedProperty;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.operation.RecordOperationType;
import cz.sollania.portaro.search.SearchParamsConstants;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.springframework.core.convert.TypeDescriptor;
import org.springframework.util.Assert;

public class RecordConstants {
    public static final String DOCUMENT_PREFIX = "D";
    public static final String AUTHORITY_PREFIX = "A";

    //Any ISBN-10 or ISBN-13 number.
    public static String ISBN_WITHOUT_MINUSES = "^(978|979){0,1}[0-9]{9}[0-9xX]{1}$";
    //Any normal ISBN-10 or ISBN-13 number.
    public static String ISBN_10_OR_13_WITH_OPTIONAL_MINUSES = "^(?:ISBN(?:-1[03])?:? )?(?=[0-9X]{10}$|(?=(?:[0-9]+[- ]){3})[- 0-9X]{13}$|97[89][0-9]{10}$|(?=(?:[0-9]+[- ]){4})[- 0-9X]{17}$)(?:97[89][- ]?)?[0-9]{1,5}[- ]?[0-9]+[- ]?[0-9]+[- ]?[0-9X]$";

    /**
     * Four digits, an optional hyphen, three digits and a check character that may be a digit or
     * x/X; 0317-8471 and 03178471 both match.
     */
    public static String ISSN_8 = "^\\d{4}\\-?\\d{3}(\\d|x|X)$";
    /**
     * Thirteen-digit barcode form: 977, seven digits, the literal 00, then one final digit.
     */
    public static String ISSN_13 = "^977\\d{4}\\d{3}00\\d$";

    public static class MappedActions {
        public static final String RECORD_HOLDING_CREATION = "record-holding-creation";
        public static final String RECORD_HOLDING_CREATION_NO_RECORD_PRESEARCH = "record-holding-creation-no-record-presearch";
        public static final String RECORD_CREATION = "record-creation";
    }

    public static class CacheNames {
        public static final String DEFAULT_FIELD_VALUES = "defaultFieldValues";
    }

    public static class LocalizationCodes {
        public static final String MarcXmlReconstructionError = "record.ErrorWhileFromMarcXmlReconstruction";
    }

    /**
     * Scalar datatypes are created by name through the datatype package's Datatype.scalar. That
     * class is written fully qualified because inside RecordConstants the simple name Datatype
     * resolves to this nested class. Some names passed in (FOND_DOK, STATUS_EX, TEMSKUP, ZP_NAB)
     * differ from the constant names, so any code matching datatypes by name must use the string.
     */
    public static class Datatype {
        public static final ScalarDatatype ISBN = cz.sollania.portaro.datatype.Datatype.scalar("ISBN");
        public static final ScalarDatatype ISSN = cz.sollania.portaro.datatype.Datatype.scalar("ISSN");
        public static final ScalarDatatype ISBN_OR_ISSN = cz.sollania.portaro.datatype.Datatype.scalar("ISBN_OR_ISSN");

        public static final ScalarDatatype FOND = cz.sollania.portaro.datatype.Datatype.scalar("FOND");
        public static final ScalarDatatype DOCUMENT_FOND = cz.sollania.portaro.datatype.Datatype.scalar("FOND_DOK");
        public static final ScalarDatatype AUTHORITY_FOND = cz.sollania.portaro.datatype.Datatype.scalar("FOND_AUT");


        public static final ScalarDatatype RECORD_STATUS = cz.sollania.portaro.datatype.Datatype.scalar("RECORD_STATUS");

        public static final ScalarDatatype RECORD = cz.sollania.portaro.datatype.Datatype.scalar("RECORD");
        public static final ScalarDatatype AUTHORITY = cz.sollania.portaro.datatype.Datatype.scalar("AUTHORITY");
        public static final ScalarDatatype DOCUMENT = cz.sollania.portaro.datatype.Datatype.scalar("DOCUMENT");

        public static final ScalarDatatype EXEMPLAR_STATUS = cz.sollania.portaro.datatype.Datatype.scalar("STATUS_EX");
        public static final ScalarDatatype EXEMPLAR = cz.sollania.portaro.datatype.Datatype.scalar("EXEMPLAR");

        public static final ScalarDatatype THEMATIC_GROUP = cz.sollania.portaro.datatype.Datatype.scalar("TEMSKUP");
        public static final ScalarDatatype ACQUISITION_WAY = cz.sollania.portaro.datatype.Datatype.scalar("ZP_NAB");

        public static final ScalarDatatype RECORD_OPERATION_TYPE = cz.sollania.portaro.datatype.Datatype.scalar("OPERATION_TYPE");

        public static final ScalarDatatype RECORD_MERGE_FEATURE = cz.sollania.portaro.datatype.Datatype.scalar("RECORD_MERGE_FEATURE");

    }

    /**
     * Each search parameter is built by PropertyFactory.ofSearchProperty from a request name, a
     * display text, a datatype and a Spring TypeDescriptor for the Java value type. Single values
     * use TypeDescriptor.valueOf and list-valued ones use TypeDescriptor.collection(List.class,
     * element). This gives conversion the element type, so each constant's generic type must agree
     * with its descriptor.
     */
    public static class SearchParams implements SearchParamsConstants {

        /**
         * CNA, ISBN, ISSN and ISBN_OR_ISSN pass input through StringUtil::notBlankTrimmedString
         * before it is set. The free-text parameters below (author, publisher, prefix) use
         * StringUtil::notBlankString instead.
         */
        public static final JavatypedDatatypedProperty<String> CNA = PropertyFactory.ofSearchProperty("cna", Texts.ofNative("ČNA"), CoreConstants.Datatype.TEXT, TypeDescriptor.valueOf(String.class)).modifyBeforeSet(StringUtil::notBlankTrimmedString);
        public static final JavatypedDatatypedProperty<String> ISBN = PropertyFactory.ofSearchProperty("isbn", Texts.ofNative("ISBN"), CoreConstants.Datatype.TEXT, TypeDescriptor.valueOf(String.class)).modifyBeforeSet(StringUtil::notBlankTrimmedString);
        public static final JavatypedDatatypedProperty<String> ISSN = PropertyFactory.ofSearchProperty("issn", Texts.ofNative("ISSN"), CoreConstants.Datatype.TEXT, TypeDescriptor.valueOf(String.class)).modifyBeforeSet(StringUtil::notBlankTrimmedString);
        /**
         * Unlike CNA, ISBN and ISSN, which use the generic TEXT datatype and native labels, this
         * one carries the dedicated ISBN_OR_ISSN datatype and a message-coded label.
         */
        public static final JavatypedDatatypedProperty<String> ISBN_OR_ISSN = PropertyFactory.ofSearchProperty("isbnOrIssn", Texts.ofMessageCoded("commons.IsbnOrIssn"), Datatype.ISBN_OR_ISSN, TypeDescriptor.valueOf(String.class)).modifyBeforeSet(StringUtil::notBlankTrimmedString);

        public static final JavatypedDatatypedProperty<String> AUTHOR = PropertyFactory.ofSearchProperty("author", Texts.ofMessageCoded("hledani.autorDokumentu"), CoreConstants.Datatype.TEXT, TypeDescriptor.valueOf(String.class)).modifyBeforeSet(StringUtil::notBlankString);
        public static final JavatypedDatatypedProperty<String> PUBLISHER = PropertyFactory.ofSearchProperty("publisher", Texts.ofNative("Vydavatelství"), CoreConstants.Datatype.TEXT, TypeDescriptor.valueOf(String.class)).modifyBeforeSet(StringUtil::notBlankString);
        /**
         * Unlike its text neighbours, this parameter has no modifyBeforeSet step attached.
         */
        public static final JavatypedDatatypedProperty<String> ICO = PropertyFactory.ofSearchProperty("ico", Texts.ofNative("IČO"), CoreConstants.Datatype.TEXT, TypeDescriptor.valueOf(String.class));
        /**
         * The check asserts that the year is positive: a non-null 0 or -10 makes Spring's
         * Assert.isTrue throw IllegalArgumentException with the given message, while 2020 passes.
         */
        public static final JavatypedDatatypedProperty<Integer> PUBLICATION_YEAR = PropertyFactory.ofSearchProperty("publicationYear", Texts.ofMessageCoded("hledani.rokVydani"), CoreConstants.Datatype.YEAR, TypeDescriptor.valueOf(Integer.class)).checkNotnullModifiedValue(integer -> Assert.isTrue(integer > 0, "Publication year must be greater than zero"));
        public static final JavatypedDatatypedProperty<String> PREFIX = PropertyFactory.ofSearchProperty("prefix", Texts.ofNative("Počáteční písmena"), CoreConstants.Datatype.TEXT, TypeDescriptor.valueOf(String.class)).modifyBeforeSet(StringUtil::notBlankString);

        /**
         * Record references are UUID lists typed as lists of the RECORD datatype, whereas the
         * deprecated DOCUMENT parameter uses Integer ids with the DOCUMENT datatype.
         */
        public static final JavatypedDatatypedProperty<List<UUID>> FORBIDDEN_RECORD = PropertyFactory.ofSearchProperty("forbiddenRecord", Texts.ofNative("Zakázaný záznam"), cz.sollania.portaro.datatype.Datatype.listOf(Datatype.RECORD), TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(UUID.class)));
        public static final JavatypedDatatypedProperty<List<UUID>> RECORD = PropertyFactory.ofSearchProperty("record", Texts.ofNative("Záznam"), cz.sollania.portaro.datatype.Datatype.listOf(Datatype.RECORD), TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(UUID.class)));
        @Deprecated
        public static final JavatypedDatatypedProperty<List<Integer>> DOCUMENT = PropertyFactory.ofSearchProperty("document", Texts.ofNative("Dokument"), cz.sollania.portaro.datatype.Datatype.listOf(Datatype.DOCUMENT), TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Integer.class)));
        public static final JavatypedDatatypedProperty<List<Integer>> EXEMPLAR_STATUS = PropertyFactory.ofSearchProperty("exemplarStatus", Texts.ofNative("Statusy exempláře"), cz.sollania.portaro.datatype.Datatype.listOf(Datatype.EXEMPLAR_STATUS), TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Integer.class)));
        public static final JavatypedDatatypedProperty<List<Integer>> FORBIDDEN_EXEMPLAR = PropertyFactory.ofSearchProperty("forbiddenExemplar", Texts.ofNative("Zakázané exempláře"), cz.sollania.portaro.datatype.Datatype.listOf(Datatype.EXEMPLAR), TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Integer.class)));
        public static final JavatypedDatatypedProperty<List<String>> ACQUISITION_WAY = PropertyFactory.ofSearchProperty("acquisitionWay", Texts.ofNative("Způsob nabytí"), cz.sollania.portaro.datatype.Datatype.listOf(Datatype.ACQUISITION_WAY), TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(String.class)));

        /**
         * The three fond parameters share the commons.fondy label and the Fond element type. They
         * differ only in request name and datatype: any fond, document fonds or authority fonds.
         */
        public static final JavatypedDatatypedProperty<List<Fond>> FOND = PropertyFactory.ofSearchProperty("fond", Texts.ofMessageCoded("commons.fondy"), cz.sollania.portaro.datatype.Datatype.listOf(Datatype.FOND), TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Fond.class)));
        public static final JavatypedDatatypedProperty<List<Fond>> DOCUMENT_FOND = PropertyFactory.ofSearchProperty("documentFond", Texts.ofMessageCoded("commons.fondy"), cz.sollania.portaro.datatype.Datatype.listOf(Datatype.DOCUMENT_FOND), TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Fond.class)));
        public static final JavatypedDatatypedProperty<List<Fond>> AUTHORIY_FOND = PropertyFactory.ofSearchProperty("authorityFond", Texts.ofMessageCoded("commons.fondy"), cz.sollania.portaro.datatype.Datatype.listOf(Datatype.AUTHORITY_FOND), TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Fond.class)));
        public static final JavatypedDatatypedProperty<List<Fond>> RECORD_RELATED_RECORD_FOND = PropertyFactory.ofSearchProperty("recordRelatedRecordFond", Texts.ofNative("Fondy souvisejících záznamů"), cz.sollania.portaro.datatype.Datatype.listOf(Datatype.FOND), TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Fond.class)));
        /**
         * Takes one Record rather than a list, unlike the other record parameters.
         */
        public static final JavatypedDatatypedProperty<Record> RECORD_RELATED_RECORD = PropertyFactory.ofSearchProperty("recordRelatedRecord", Texts.ofNative("Související autorita"), Datatype.RECORD, TypeDescriptor.valueOf(Record.class));

        /**
         * The request name is forbiddenDocumentStatus, so clients must send that name to set this
         * parameter.
         */
        public static final JavatypedDatatypedProperty<List<RecordStatus>> FORBIDDEN_RECORD_STATUS = PropertyFactory.ofSearchProperty("forbiddenDocumentStatus", Texts.ofNative("Zakazané statusy záznamu"), cz.sollania.portaro.datatype.Datatype.listOf(Datatype.RECORD_STATUS), TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(RecordStatus.class)));

        /**
         * withDefault gives the property a FALSE default and returns an
         * ImplementedJavatypedDatatypedProperty, which is why this field is declared with that
         * type.
         */
        public static final ImplementedJavatypedDatatypedProperty<Boolean> INCLUDE_EXCLUDED = PropertyFactory.ofSearchProperty("includeExcluded", Texts.ofNative("Včetně vyřazených"), CoreConstants.Datatype.BOOLEAN, TypeDescriptor.valueOf(Boolean.class)).withDefault(Boolean.FALSE);

        public static final JavatypedDatatypedProperty<List<String>> OPERATED_KIND = PropertyFactory.ofSearchProperty("operatedKind", Texts.ofNative("Předmět zpracování"), cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.TEXT), TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(String.class)));
        public static final JavatypedDatatypedProperty<List<RecordOperationType>> OPERATION_TYPE = PropertyFactory.ofSearchProperty("operationType", Texts.ofNative("Typ výkonu"), cz.sollania.portaro.datatype.Datatype.listOf(Datatype.RECORD_OPERATION_TYPE), TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(RecordOperationType.class)));
        /**
         * The request name is just date, and the value is an Instant typed as DATETIME.
         */
        public static final JavatypedDatatypedProperty<Instant> OPERATION_DATE = PropertyFactory.ofSearchProperty("date", Texts.ofNative("Datum"), CoreConstants.Datatype.DATETIME, TypeDescriptor.valueOf(Instant.class));
    }
}
