/*
 * Static constants that the rest of the exemplar code refers to by name: a map from table column
 * names to exemplar property names, scalar datatypes for exemplar values, built-in search fields,
 * and search parameter properties. Search fields and parameters are built from the datatypes
 * declared in the Datatype nested class, which the JVM initializes the first time one of them is
 * touched. Each search parameter pairs a name, a label Text, a datatype and a TypeDescriptor of
 * its Java value type. All text parameters go through one helper, which gives them the same input
 * normalization.
 */
package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.SearchParamsConstants;
import cz.sollania.portaro.search.field.BasicSearchField;

import java.util.List;
import java.util.Map;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Holds only static members, grouped into nested classes.
 */
public class ExemplarConstants {

    /**
     * Exemplar table (kat1_5) column names, as written in settings (column lists, sort lists,
     * placement property), to the exemplar property names.
     */
    public static final Map<String, String> COLUMNS_AND_PROPS_MAP = Map.ofEntries(
            Map.entry("ID_EX", "id"),
            Map.entry("BAR_COD", "barCode"),
            Map.entry("PRIR_CISLO", "accessNumber"),
            Map.entry("SIGNATURA", "signature"),
            Map.entry("FK_LOKACE", "location"),
            Map.entry("FK_VYPKAT", "loanCategory"),
            Map.entry("FK_TEMSKUP", "thematicGroup"),
            Map.entry("FK_ZPNAB", "acquisitionWay"),
            Map.entry("FK_STATUS", "status"),
            Map.entry("DATUM", "creationDate"),
            Map.entry("FK_DOKFOND", "fond"),
            Map.entry("CIS_FAK", "invoiceNumber"),
            Map.entry("FK_POLFAK", "invoiceItem"),
            Map.entry("FK_UBYTEK", "discardionId"),
            Map.entry("POZNAMKA", "note"),
            Map.entry("INTERNI_POZNAMKA", "internalNote"),
            Map.entry("PRILOHY", "attachments"),
            Map.entry("PORADI", "order"),
            Map.entry("DODAVATEL", "supplier"),
            Map.entry("UZIVATEL", "owner"),
            Map.entry("POMOCNE", "customValue"),
            Map.entry("CENA", "price"),
            Map.entry("ROK_PRIR", "acquisitionYear"),
            Map.entry("TYP_CISLA", "type"),
            Map.entry("POCET_KS", "quantity"),
            Map.entry("VOLUME", "bundledVolumeNumber"),
            Map.entry("ROK_VOL", "bundledVolumeYear"),
            Map.entry("ROZM_CISEL", "bundledVolumeIssueRange"),
            Map.entry("NAZEV_CISLA", "issueName"),
            Map.entry("EVID_CISLO", "issueEvidenceNumber"),
            Map.entry("DATCAS", "lastModificationDate"),
            Map.entry("FK_UCTU", "account"),
            Map.entry("FK_PUJC", "department"),
            Map.entry("VYPUJCENO", "holder"),
            Map.entry("DOSTUPNOST", "availability")
    );

    /**
     * This nested class shares its simple name with cz.sollania.portaro.datatype.Datatype. Inside
     * it, plain "Datatype" means this class, so the factory has to be written fully qualified.
     */
    public static class Datatype {

        /**
         * Entity datatypes pass the entity class and a second class: Integer for EXEMPLAR,
         * STATUS_EX and LOKACE, and String for the four code-list datatypes that follow.
         */
        public static final ScalarDatatype EXEMPLAR = cz.sollania.portaro.datatype.Datatype.scalar("EXEMPLAR", Exemplar.class, Integer.class);
        /**
         * The first argument is the datatype's name and can differ from the field name, as
         * STATUS_EX does from EXEMPLAR_STATUS.
         */
        public static final ScalarDatatype EXEMPLAR_STATUS = cz.sollania.portaro.datatype.Datatype.scalar("STATUS_EX", ExemplarStatus.class, Integer.class);
        public static final ScalarDatatype LOCATION = cz.sollania.portaro.datatype.Datatype.scalar("LOKACE", Location.class, Integer.class);
        public static final ScalarDatatype LOAN_CATEGORY = cz.sollania.portaro.datatype.Datatype.scalar("VYPKAT", cz.sollania.portaro.exemplar.loancategory.LoanCategory.class, String.class);
        public static final ScalarDatatype THEMATIC_GROUP = cz.sollania.portaro.datatype.Datatype.scalar("TEMSKUP", cz.sollania.portaro.exemplar.thematicgroup.ThematicGroup.class, String.class);
        public static final ScalarDatatype ACQUISITION_WAY = cz.sollania.portaro.datatype.Datatype.scalar("ZP_NAB", cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWay.class, String.class);
        /**
         * CUSTOM_VALUE and CUSTOM_VALUE_OLD share the value class and second class and differ only
         * in name.
         */
        public static final ScalarDatatype CUSTOM_VALUE = cz.sollania.portaro.datatype.Datatype.scalar("POMOCNE", cz.sollania.portaro.exemplar.customvalue.CustomValue.class, String.class);
        @Deprecated
        public static final ScalarDatatype CUSTOM_VALUE_OLD = cz.sollania.portaro.datatype.Datatype.scalar("STAVZ", cz.sollania.portaro.exemplar.customvalue.CustomValue.class, String.class);
        /**
         * Value datatypes from here down take a single class.
         */
        public static final ScalarDatatype EXCHANGE_EXEMPLAR_SET = cz.sollania.portaro.datatype.Datatype.scalar("EXCHANGE_EXEMPLAR_SET", Integer.class);
        /**
         * The name equals the column name PRIR_CISLO, which COLUMNS_AND_PROPS_MAP maps to
         * accessNumber.
         */
        public static final ScalarDatatype ACCESS_NUMBER = cz.sollania.portaro.datatype.Datatype.scalar("PRIR_CISLO", String.class);
        /**
         * Likewise, SIGNATURA is the column that the map sends to signature.
         */
        public static final ScalarDatatype SIGNATURE = cz.sollania.portaro.datatype.Datatype.scalar("SIGNATURA", String.class);

    }

    /**
     * Built-in search fields, each a field name, a datatype from the class above and a
     * message-coded label.
     */
    public static class SearchFields {

        public static final BasicSearchField LOCATION = BasicSearchField.createBuiltIn("location", Datatype.LOCATION, Texts.ofMessageCoded("exemplar.location"));
        /**
         * The field name is "signature" although the constant is named DOCUMENT_SIGNATURE; the
         * access number field below follows the same pattern.
         */
        public static final BasicSearchField DOCUMENT_SIGNATURE = BasicSearchField.createBuiltIn("signature", Datatype.SIGNATURE, Texts.ofMessageCoded("exemplar.signature"));
        public static final BasicSearchField DOCUMENT_ACCESS_NUMBER = BasicSearchField.createBuiltIn("accessNumber", Datatype.ACCESS_NUMBER, Texts.ofMessageCoded("exemplar.accessNumber"));

    }

    /**
     * Implements SearchParamsConstants, so that interface's constants can also be reached through
     * this class.
     */
    public static class SearchParams implements SearchParamsConstants {

        /**
         * For list parameters, the datatype (listOf LOCATION) and the TypeDescriptor (List of
         * Location) describe the same element type.
         */
        public static final JavatypedDatatypedProperty<List<Location>> LOCATION = PropertyFactory.<List<Location>>ofSearchProperty(
                "location", Texts.ofMessageCoded("exemplar.location"),
                cz.sollania.portaro.datatype.Datatype.listOf(Datatype.LOCATION),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Location.class)));

        /**
         * The same list pattern for exemplar statuses, with a message-coded label.
         */
        public static final JavatypedDatatypedProperty<List<ExemplarStatus>> EXEMPLAR_STATUS = PropertyFactory.<List<ExemplarStatus>>ofSearchProperty(
                "exemplarStatus", Texts.ofMessageCoded("commons.ExemplaroveStatusy"),
                cz.sollania.portaro.datatype.Datatype.listOf(Datatype.EXEMPLAR_STATUS),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(ExemplarStatus.class)));

        /**
         * Values are exemplar ids (List of Integer) under the EXEMPLAR datatype, whose second
         * class is Integer. The label is native text rather than a message code.
         */
        public static final JavatypedDatatypedProperty<List<Integer>> FORBIDDEN_EXEMPLAR = PropertyFactory.<List<Integer>>ofSearchProperty(
                "forbiddenExemplar", Texts.ofNative("Zakázané exempláře"),
                cz.sollania.portaro.datatype.Datatype.listOf(Datatype.EXEMPLAR),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Integer.class)));

        /**
         * A list of acquisition ways, built on the String-keyed ACQUISITION_WAY datatype.
         */
        public static final JavatypedDatatypedProperty<List<cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWay>> ACQUISITION_WAY = PropertyFactory.<List<cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWay>>ofSearchProperty(
                "acquisitionWay", Texts.ofMessageCoded("exemplar.acquisitionWay"),
                cz.sollania.portaro.datatype.Datatype.listOf(Datatype.ACQUISITION_WAY),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWay.class)));

        /**
         * Elements are typed as ExemplarType, and the datatype is a list of CoreConstants NUMBER.
         * The label is native text.
         */
        public static final JavatypedDatatypedProperty<List<ExemplarType>> EXEMPLAR_TYPE = PropertyFactory.<List<ExemplarType>>ofSearchProperty(
                "exemplarType", Texts.ofNative("Typ exempláře"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.NUMBER),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(ExemplarType.class)));

        /** Whether fake exemplars (e.g. title placeholders) are included; see the exemplar search. */
        public static final JavatypedDatatypedProperty<Boolean> INCLUDE_FAKE = PropertyFactory.<Boolean>ofSearchProperty(
                "includeFake", Texts.ofNative("Včetně fiktivních"),
                CoreConstants.Datatype.BOOLEAN,
                TypeDescriptor.valueOf(Boolean.class));

        /**
         * A single Integer with the YEAR datatype, not a list.
         */
        public static final JavatypedDatatypedProperty<Integer> INCREASE_YEAR = PropertyFactory.<Integer>ofSearchProperty(
                "increaseYear", Texts.ofMessageCoded("exemplar.IncreaseYear"),
                CoreConstants.Datatype.YEAR,
                TypeDescriptor.valueOf(Integer.class));

        /**
         * The ten text parameters from here through DISCARD_NUMBER_END are all built by textParam.
         */
        public static final JavatypedDatatypedProperty<String> BUNDLED_VOLUME_YEAR = textParam("bundledVolumeYear", "exemplar.BundledVolumeYear");
        public static final JavatypedDatatypedProperty<String> BAR_CODE = textParam("barCode", "exemplar.barCode");
        public static final JavatypedDatatypedProperty<String> ACCESS_NUMBER = textParam("accessNumber", "exemplar.accessNumber");
        /**
         * Range bounds reuse the generic From/To labels, so the same labels appear for access
         * number, signature and discard number ranges.
         */
        public static final JavatypedDatatypedProperty<String> ACCESS_NUMBER_START = textParam("accessNumberStart", "commons.From");
        public static final JavatypedDatatypedProperty<String> ACCESS_NUMBER_END = textParam("accessNumberEnd", "commons.To");
        public static final JavatypedDatatypedProperty<String> SIGNATURE = textParam("signature", "exemplar.signature");
        /**
         * Signature range bounds, labeled like the access number range.
         */
        public static final JavatypedDatatypedProperty<String> SIGNATURE_START = textParam("signatureStart", "commons.From");
        public static final JavatypedDatatypedProperty<String> SIGNATURE_END = textParam("signatureEnd", "commons.To");
        /**
         * Discard number range bounds, labeled the same way.
         */
        public static final JavatypedDatatypedProperty<String> DISCARD_NUMBER_START = textParam("discardNumberStart", "commons.From");
        public static final JavatypedDatatypedProperty<String> DISCARD_NUMBER_END = textParam("discardNumberEnd", "commons.To");

        /**
         * Builds a single-valued TEXT parameter of type String whose label comes from the message
         * code.
         */
        private static JavatypedDatatypedProperty<String> textParam(String name, String messageCode) {
            // modifyBeforeSet makes every value pass through StringUtil.notBlankTrimmedString
            // before it is set, and the property it returns is what the constants hold.
            return PropertyFactory.<String>ofSearchProperty(name, Texts.ofMessageCoded(messageCode),
                    CoreConstants.Datatype.TEXT,
                    TypeDescriptor.valueOf(String.class)
            ).modifyBeforeSet(StringUtil::notBlankTrimmedString);
        }
    }
}
