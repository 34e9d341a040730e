/*
 * Gathers user constants in three nested holders: scalar datatypes, search parameters and template
 * descriptors. Each search parameter comes from PropertyFactory.ofSearchProperty with four parts:
 * a name, a label, a datatype and a Spring TypeDescriptor for its Java value type. List parameters
 * pair listOf(...) with a List collection descriptor of the element type. Single text parameters
 * are built through textParam, which adds a modifier run before the value is set. All fields are
 * static finals, created once when their nested class is initialized.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.SearchParamsConstants;
import cz.sollania.portaro.template.BasicTemplateDescriptor;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.user.prop.UserServicePropertySearchProperty;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.util.List;
import java.util.UUID;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Konstanty uzivatelu.
 */
public class UserConstants {

    /**
     * This nested class has the same simple name as cz.sollania.portaro.datatype.Datatype and
     * hides it inside UserConstants, which is why the factory calls spell out the full package and
     * why Datatype.READER_CATEGORY in SearchParams refers to this holder.
     */
    public static class Datatype {
        /**
         * Ctenarska kategorie (def_ctenkat), hodnotou je jeji id.
         */
        public static final ScalarDatatype READER_CATEGORY = cz.sollania.portaro.datatype.Datatype.scalar("CTENKAT");
        /**
         * Unlike READER_CATEGORY, this scalar also names String as its Java class.
         */
        public static final ScalarDatatype EMAIL = cz.sollania.portaro.datatype.Datatype.scalar("EMAIL", String.class);
    }

    /**
     * Implementing SearchParamsConstants brings any constants that interface declares into scope
     * here and under this class's name.
     */
    public static class SearchParams implements SearchParamsConstants {

        /**
         * Built through textParam, so the value passes through StringUtil.notBlankTrimmedString
         * before it is set; USERNAME_IGNORE_CASE below reuses the same message code as its label.
         */
        public static final JavatypedDatatypedProperty<String> USERNAME = textParam("username", Texts.ofMessageCoded("user.edit.username"));
        /**
         * Same construction as USERNAME, labelled by a message code rather than a native text.
         */
        public static final JavatypedDatatypedProperty<String> BAR_CODE = textParam("barCode", Texts.ofMessageCoded("user.edit.barCode"));
        /**
         * CARD_NUMBER and BAR_CODE are separate parameters with separate message codes, though
         * both are plain text passed through the same modifier.
         */
        public static final JavatypedDatatypedProperty<String> CARD_NUMBER = textParam("cardNumber", Texts.ofMessageCoded("user.edit.cardNumber"));
        /**
         * Here the parameter name and the message code key differ ("rfidUserId" and
         * "user.edit.rfid"); the first argument is the parameter's name.
         */
        public static final JavatypedDatatypedProperty<String> RFID_USER_ID = textParam("rfidUserId", Texts.ofMessageCoded("user.edit.rfid"));

        /**
         * Uzivatele, kteri maji nekterou z techto emailovych adres.
         */
        public static final JavatypedDatatypedProperty<List<String>> EMAIL = PropertyFactory.<List<String>>ofSearchProperty(
                "email",
                Texts.ofNative("E-mail"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.TEXT),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(String.class))
        );

        /**
         * Uzivatele podle id svych zaznamu (autorit).
         */
        public static final JavatypedDatatypedProperty<List<UUID>> RECORD_ID = PropertyFactory.<List<UUID>>ofSearchProperty(
                "recordId",
                Texts.ofNative("Záznam"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.UUID),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(UUID.class))
        );

        /**
         * Ctenari podle ctenarske kategorie.
         */
        public static final JavatypedDatatypedProperty<List<ReaderCategory>> READER_CATEGORY = PropertyFactory.<List<ReaderCategory>>ofSearchProperty(
                "readerCategory",
                Texts.ofMessageCoded("user.ReaderCategory"),
                cz.sollania.portaro.datatype.Datatype.listOf(Datatype.READER_CATEGORY),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(ReaderCategory.class))
        );

        /**
         * Differs from USERNAME only in the parameter name; the label is the same message code, so
         * both show the same text.
         */
        public static final JavatypedDatatypedProperty<String> USERNAME_IGNORE_CASE = textParam("usernameIgnoreCase", Texts.ofMessageCoded("user.edit.username"));
        /**
         * Takes one text value, whereas NATIVE_NAME below takes a list of whole display names.
         */
        public static final JavatypedDatatypedProperty<String> LAST_NAME = textParam("lastName", Texts.ofMessageCoded("user.edit.lastName"));
        /**
         * The label is a fixed native text instead of a message code, so it is not resolved from
         * localization messages.
         */
        public static final JavatypedDatatypedProperty<String> OPENID = textParam("openid", Texts.ofNative("OpenID"));
        /**
         * A single text value, unlike SYNC_ID below, which takes a list of whole sync ids.
         */
        public static final JavatypedDatatypedProperty<String> SYNC_ID_PREFIX = textParam("syncIdPrefix", Texts.ofNative("Prefix synchronizačního id"));
        /**
         * Built directly rather than through textParam, so no text modifier applies; the BOOLEAN
         * datatype and the Boolean Java type match.
         */
        public static final JavatypedDatatypedProperty<Boolean> NOT_NULL_SOL_ID = PropertyFactory.<Boolean>ofSearchProperty("notNullSolId", Texts.ofNative("Má SOL id"), CoreConstants.Datatype.BOOLEAN, TypeDescriptor.valueOf(Boolean.class));

        /**
         * Uzivatele podle synchronizacniho id (jednoho z danych).
         */
        public static final JavatypedDatatypedProperty<List<String>> SYNC_ID = PropertyFactory.<List<String>>ofSearchProperty(
                "syncId",
                Texts.ofNative("Synchronizační id"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.TEXT),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(String.class))
        );

        /**
         * Uzivatele podle zobrazovaneho jmena ("Prijmeni Jmeno, titul"), jednoho z danych.
         */
        public static final JavatypedDatatypedProperty<List<String>> NATIVE_NAME = PropertyFactory.<List<String>>ofSearchProperty(
                "nativeName",
                Texts.ofNative("Jméno"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.TEXT),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(String.class))
        );

        /**
         * Uzivatele podle sitoveho id (netId), bez ohledu na velikost pismen.
         */
        public static final JavatypedDatatypedProperty<List<String>> CASE_INSENSITIVE_NET_ID = PropertyFactory.<List<String>>ofSearchProperty(
                "caseInsensitiveNetId",
                Texts.ofNative("Síťové id"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.TEXT),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(String.class))
        );

        /**
         * Uzivatele, kteri vytvorili hledane objekty.
         */
        public static final JavatypedDatatypedProperty<List<BasicUser>> CREATOR = PropertyFactory.<List<BasicUser>>ofSearchProperty(
                "creator",
                Texts.ofNative("Vytvořil"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.USER),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(BasicUser.class))
        );

        /**
         * The datatype is a list of TEXT while the TypeDescriptor asks for List<UserType>, so the
         * datatype and the Java element type differ here; ROLE below follows the same pattern with
         * UserSearchRoleType.
         */
        public static final JavatypedDatatypedProperty<List<UserType>> USER_TYPE = PropertyFactory.<List<UserType>>ofSearchProperty(
                "userType",
                Texts.ofMessageCoded("user.UserType"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.TEXT),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(UserType.class))
        );

        /**
         * Uzivatele, kteri maji nekterou z techto roli.
         */
        public static final JavatypedDatatypedProperty<List<UserSearchRoleType>> ROLE = PropertyFactory.<List<UserSearchRoleType>>ofSearchProperty(
                "role",
                Texts.ofNative("Role"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.TEXT),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(UserSearchRoleType.class))
        );

        /**
         * Knihovny podle sigly.
         */
        public static final JavatypedDatatypedProperty<List<String>> SIGLA = PropertyFactory.<List<String>>ofSearchProperty(
                "sigla",
                Texts.ofNative("Sigla"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.TEXT),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(String.class))
        );

        /**
         * A Boolean flag built like NOT_NULL_SOL_ID, with a native label meaning "including
         * anonymized".
         */
        public static final JavatypedDatatypedProperty<Boolean> INCLUDE_ANONYMIZED = PropertyFactory.<Boolean>ofSearchProperty(
                "includeAnonymized",
                Texts.ofNative("Včetně anonymizovaných"),
                CoreConstants.Datatype.BOOLEAN,
                TypeDescriptor.valueOf(Boolean.class)
        );

        /**
         * Uzivatele s alespon touto urovni editace.
         */
        public static final JavatypedDatatypedProperty<Integer> EDIT_LEVEL = PropertyFactory.<Integer>ofSearchProperty(
                "editLevel",
                Texts.ofNative("Úroveň editace"),
                CoreConstants.Datatype.NUMBER,
                TypeDescriptor.valueOf(Integer.class)
        );

        /**
         * Uzivatele podle vlastnosti z externi sluzby (napr. id v mojeID).
         */
        public static final JavatypedDatatypedProperty<List<UserServicePropertySearchProperty>> USER_SERVICE_PROP = PropertyFactory.<List<UserServicePropertySearchProperty>>ofSearchProperty(
                "userServiceProp",
                Texts.ofNative("Vlastnost ze služby"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.TEXT),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(UserServicePropertySearchProperty.class))
        );

        /**
         * Osoby podle id v systemu Bakalari (osoby.bakalari).
         */
        public static final JavatypedDatatypedProperty<List<String>> BAKALARI = PropertyFactory.<List<String>>ofSearchProperty(
                "bakalari",
                Texts.ofNative("Bakaláři id"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.TEXT),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(String.class))
        );

        /**
         * Shared builder for the single text parameters; as a static method, it can be called from
         * the field initializers above even though it is declared after them.
         */
        private static JavatypedDatatypedProperty<String> textParam(String name, Text label) {
            // The explicit type argument fixes the property to String, matching the TEXT datatype
            // and the String descriptor, before modifyBeforeSet attaches
            // StringUtil.notBlankTrimmedString.
            return PropertyFactory.<String>ofSearchProperty(name, label,
                    CoreConstants.Datatype.TEXT,
                    TypeDescriptor.valueOf(String.class)
            ).modifyBeforeSet(StringUtil::notBlankTrimmedString);
        }
    }

    /**
     * Holds the template descriptors; both share the first and third arguments and differ only in
     * the template name.
     */
    public static class Template {
        public static final TemplateDescriptor TEMPLATE_PERSON_REGISTRATION_AGREEMENT_PRINT = new BasicTemplateDescriptor("html", "person-registration-agreement-print", "vtl");
        /**
         * Same descriptor shape as the registration agreement print, here for the discount request
         * mail.
         */
        public static final TemplateDescriptor TEMPLATE_DISCOUNT_REQUEST = new BasicTemplateDescriptor("html", "discount-request-mail", "vtl");
    }
}
