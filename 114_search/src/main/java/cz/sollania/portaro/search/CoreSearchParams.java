/*
 * Shared search parameter descriptors, each built by PropertyFactory.ofSearchProperty from an id
 * that names the parameter, a localized label, a declared datatype and a Spring TypeDescriptor
 * stating the Java type the value is held as. Some descriptors pass values through a StringUtil
 * function before they are set, and some carry a default through withDefault. The descriptors
 * serve as keys in property-keyed maps such as MapBackedParams.asMap, so two descriptors that
 * share a label are still told apart by their ids.
 */
package cz.sollania.portaro.search;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.datasource.Datasource;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.property.ImplementedJavatypedDatatypedProperty;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.field.BasicSearchField;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.sorting.Sorting;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.List;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Holds no instance members; every member is a static descriptor.
 */
public class CoreSearchParams implements SearchParamsConstants {

    /**
     * Values go through notBlankTrimmedString before being set, so this is the only String param
     * here that is trimmed as well as blank-checked; it shares the label with KIND, but the ids
     * "type" and "kind" keep them apart.
     */
    public static final JavatypedDatatypedProperty<String> TYPE = PropertyFactory.<String>ofSearchProperty(
            "type",
            Texts.ofNative("Typ"),
            CoreConstants.Datatype.TEXT,
            TypeDescriptor.valueOf(String.class)
    ).modifyBeforeSet(StringUtil::notBlankTrimmedString);

    /**
     * Declared as text in the datatype but held as a Sorting, per the TypeDescriptor.
     */
    public static final JavatypedDatatypedProperty<Sorting> SORTING = PropertyFactory.<Sorting>ofSearchProperty(
            "sorting",
            Texts.ofNative("Řazení"),
            CoreConstants.Datatype.TEXT,
            TypeDescriptor.valueOf(Sorting.class));

    /**
     * TypeDescriptor.collection records both List and its String element type, which
     * TypeDescriptor.valueOf(List.class) would not; the datatype is likewise a list of text.
     */
    public static final JavatypedDatatypedProperty<List<String>> KIND = PropertyFactory.<List<String>>ofSearchProperty(
            "kind",
            Texts.ofNative("Typ"),
            Datatype.listOf(CoreConstants.Datatype.TEXT),
            TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(String.class))
    );

    /**
     * Finer kind (e.g. "document", "authority"); list-valued like {@link #KIND}.
     */
    public static final JavatypedDatatypedProperty<List<String>> SUBKIND = PropertyFactory.<List<String>>ofSearchProperty(
            "subkind",
            Texts.ofNative("Podtyp"),
            Datatype.listOf(CoreConstants.Datatype.TEXT),
            TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(String.class))
    );

    /**
     * The blank check uses notBlankString without trimming, unlike TYPE; Q and NAME share the same
     * message-coded label and differ only by id.
     */
    public static final JavatypedDatatypedProperty<String> Q = PropertyFactory.<String>ofSearchProperty(
            "q",
            Texts.ofMessageCoded("commons.nazev"),
            CoreConstants.Datatype.TEXT,
            TypeDescriptor.valueOf(String.class)
    ).modifyBeforeSet(StringUtil::notBlankString);

    public static final JavatypedDatatypedProperty<String> NAME = PropertyFactory.<String>ofSearchProperty(
            "name",
            Texts.ofMessageCoded("commons.nazev"),
            CoreConstants.Datatype.TEXT,
            TypeDescriptor.valueOf(String.class)
    ).modifyBeforeSet(StringUtil::notBlankString);

    /**
     * A list of departments; the descriptor keeps Department as the element type, not just List.
     */
    public static final JavatypedDatatypedProperty<List<Department>> DEPARTMENT = PropertyFactory.<List<Department>>ofSearchProperty(
            "department",
            Texts.ofMessageCoded("commons.Budovy"),
            Datatype.listOf(CoreConstants.Datatype.DEPARTMENT),
            TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Department.class))
    );

    /**
     * The datatype is declared as a list of numbers while the Java type is a single BasicUser.
     */
    public static final JavatypedDatatypedProperty<BasicUser> INITIATOR = PropertyFactory.<BasicUser>ofSearchProperty(
            "initiator",
            Texts.ofNative("Iniciátor"),
            Datatype.listOf(CoreConstants.Datatype.NUMBER),
            TypeDescriptor.valueOf(BasicUser.class)
    );

    /**
     * Same label, datatype and Java type as DEPARTMENT; only the id "unrestrictedDepartment"
     * distinguishes the two.
     */
    public static final JavatypedDatatypedProperty<List<Department>> UNRESTRICTED_DEPARTMENT = PropertyFactory.<List<Department>>ofSearchProperty(
            "unrestrictedDepartment",
            Texts.ofMessageCoded("commons.Budovy"),
            Datatype.listOf(CoreConstants.Datatype.DEPARTMENT),
            TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Department.class))
    );

    /**
     * Include draft.
     */
    public static final ImplementedJavatypedDatatypedProperty<Boolean> INCLUDE_DRAFT = PropertyFactory.<Boolean>ofSearchProperty(
            "includeDraft",
            Texts.ofNative("Včetně draftů"),
            CoreConstants.Datatype.BOOLEAN,
            TypeDescriptor.valueOf(Boolean.class)
    ).withDefault(false);

    /**
     * Include deleted.
     */
    public static final ImplementedJavatypedDatatypedProperty<Boolean> INCLUDE_DELETED = PropertyFactory.<Boolean>ofSearchProperty(
            "includeDeleted",
            Texts.ofNative("Včetně vyřazených"),
            CoreConstants.Datatype.BOOLEAN,
            TypeDescriptor.valueOf(Boolean.class)
    ).withDefault(false);

    /**
     * Include active.
     */
    public static final ImplementedJavatypedDatatypedProperty<Boolean> INCLUDE_ACTIVE = PropertyFactory.<Boolean>ofSearchProperty(
            "includeActive",
            Texts.ofNative("Včetně aktivních"),
            CoreConstants.Datatype.BOOLEAN,
            TypeDescriptor.valueOf(Boolean.class)
    ).withDefault(true);

    /**
     * Query with defined restrictions.
     * Keys are {@link cz.sollania.portaro.search.field.SearchField}.
     */
    public static final JavatypedDatatypedProperty<Restriction<SearchField>> QT = PropertyFactory.ofSearchProperty(
            "qt",
            Texts.ofNative("Restriction"),
            CoreConstants.Datatype.TEXT,
            TypeDescriptor.valueOf(Restriction.class)
    );

    /**
     * Held as an Instant under a date datatype; nothing here ties it to TO_DATE or requires the
     * two to be in order.
     */
    public static final JavatypedDatatypedProperty<Instant> FROM_DATE = PropertyFactory.<Instant>ofSearchProperty(
            "fromDate",
            Texts.ofMessageCoded("commons.DateFrom"),
            CoreConstants.Datatype.DATE,
            TypeDescriptor.valueOf(Instant.class)
    );

    /**
     * No modifier or default, so it stays absent until it is set.
     */
    public static final JavatypedDatatypedProperty<Instant> TO_DATE = PropertyFactory.<Instant>ofSearchProperty(
            "toDate",
            Texts.ofMessageCoded("commons.DateTo"),
            CoreConstants.Datatype.DATE,
            TypeDescriptor.valueOf(Instant.class)
    );

    /**
     * The TypeDescriptor names only the raw Restriction class, so the BasicSearchField type
     * argument exists only in the field's static type, as with QT; the label is shared with
     * FACETS_ENABLED.
     */
    public static final JavatypedDatatypedProperty<Restriction<BasicSearchField>> FACET_RESTRICTION = PropertyFactory.ofSearchProperty(
            "facetRestriction",
            Texts.ofNative("Fasety"),
            CoreConstants.Datatype.TEXT,
            TypeDescriptor.valueOf(Restriction.class)
    );

    /**
     * Include facets within response.
     */
    public static final JavatypedDatatypedProperty<Boolean> FACETS_ENABLED = PropertyFactory.<Boolean>ofSearchProperty(
            "facetsEnabled",
            Texts.ofNative("Fasety"),
            CoreConstants.Datatype.BOOLEAN,
            TypeDescriptor.valueOf(Boolean.class)
    ).withDefault(false);

    @JsonIgnore
    public static final JavatypedDatatypedProperty<Boolean> RIGHT_HAND_EXTENSION = PropertyFactory.<Boolean>ofSearchProperty(
            "rightHandExtension",
            Texts.ofNative("Pravostranné rozšíření"),
            CoreConstants.Datatype.BOOLEAN,
            TypeDescriptor.valueOf(Boolean.class)
    ).withDefault(false);

    /**
     * A list of text values; the descriptor keeps the String element type.
     */
    public static final JavatypedDatatypedProperty<List<String>> FIELD = PropertyFactory.<List<String>>ofSearchProperty(
            "field",
            Texts.ofNative("Pouze pole"),
            Datatype.listOf(CoreConstants.Datatype.TEXT),
            TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(String.class))
    );

    /**
     * Blank-checked through notBlankString without trimming, the same as FINAL_RAW_QUERY and
     * TITLE.
     */
    public static final JavatypedDatatypedProperty<String> RAW_QUERY = PropertyFactory.<String>ofSearchProperty(
            "rawQuery",
            Texts.ofNative("Raw query"),
            CoreConstants.Datatype.TEXT,
            TypeDescriptor.valueOf(String.class)
    ).modifyBeforeSet(StringUtil::notBlankString);

    /**
     * Has its own id, separate from RAW_QUERY, so one params object can hold both at once.
     */
    public static final JavatypedDatatypedProperty<String> FINAL_RAW_QUERY = PropertyFactory.<String>ofSearchProperty(
            "finalRawQuery",
            Texts.ofNative("Finální raw query"),
            CoreConstants.Datatype.TEXT,
            TypeDescriptor.valueOf(String.class)
    ).modifyBeforeSet(StringUtil::notBlankString);

    /**
     * Text with the same untrimmed blank check as Q and NAME.
     */
    public static final JavatypedDatatypedProperty<String> TITLE = PropertyFactory.<String>ofSearchProperty(
            "title",
            Texts.ofNative("Title"),
            CoreConstants.Datatype.TEXT,
            TypeDescriptor.valueOf(String.class)
    ).modifyBeforeSet(StringUtil::notBlankString);

    /**
     * The datatype is a list of datasources while the Java type is a single Datasource.
     */
    public static final JavatypedDatatypedProperty<Datasource> DATASOURCE = PropertyFactory.<Datasource>ofSearchProperty(
            "datasource",
            Texts.ofNative("Databáze"),
            Datatype.listOf(CoreConstants.Datatype.DATASOURCE),
            TypeDescriptor.valueOf(Datasource.class)
    );

    /**
     * The only String descriptor here without a modifyBeforeSet step, so no StringUtil check runs
     * before its value is set.
     */
    public static final JavatypedDatatypedProperty<String> DATASOURCE_GROUP = PropertyFactory.<String>ofSearchProperty(
            "datasourceGroup",
            Texts.ofNative("Typ databází"),
            CoreConstants.Datatype.TEXT,
            TypeDescriptor.valueOf(String.class)
    );

    /**
     * Unlike every other Boolean flag here it has no default, so it can be absent; the datatype is
     * a list of booleans while the Java type is a single Boolean.
     */
    public static final JavatypedDatatypedProperty<Boolean> CENTRAL_INDEX_ENABLED = PropertyFactory.<Boolean>ofSearchProperty(
            "centralIndexEnabled",
            Texts.ofNative("Povolený centrální index"),
            Datatype.listOf(CoreConstants.Datatype.BOOLEAN),
            TypeDescriptor.valueOf(Boolean.class)
    );

}
