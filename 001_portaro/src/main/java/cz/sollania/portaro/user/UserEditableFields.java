/*
 * Defines the string keys for user properties and two static tables that map each key to one or
 * more field names: one table for the fields of an edit request, one for the fields of the stored
 * user. userPropsToFields expands a set of keys into stored-user field names, logging and skipping
 * keys it does not know, and userFieldsToProps goes the other way by returning every key whose
 * field list overlaps the given fields. Both methods read only PROP_TO_USER_FIELDS_MAP. Both
 * tables are public, non-final, mutable HashMaps filled once in the static initializer and shared
 * by every caller, so a change made to them at runtime is seen by later lookups.
 */
package cz.sollania.portaro.user;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UserEditableFields {

    /**
     * Lookups match on the string values, not on the constant names, so CARD_NUMBER is found under
     * "CIS_LEG" and NAME under "NAZEV".
     */
    public static final String PUJCOVNA = "PUJCOVNA";
    public static final String BUDOVA = "BUDOVA";
    public static final String USERNAME = "USERNAME";
    public static final String PASSWORD = "PASSWORD";
    public static final String ZABLOKOVAN = "ZABLOKOVAN";
    public static final String SMAZAN = "SMAZAN";
    public static final String BAR_COD = "BAR_COD";
    public static final String CARD_NUMBER = "CIS_LEG";
    public static final String JMENO = "JMENO";
    public static final String PRIJMENI = "PRIJMENI";
    public static final String TITUL = "TITUL";
    public static final String EMAIL = "EMAIL";
    public static final String TELEFON = "TELEFON";
    public static final String ADRESA = "ADRESA";
    public static final String ZAMESTNANI = "ZAMESTNANI";
    public static final String ADR_ZAM = "ADR_ZAM";
    public static final String VZDELANI = "VZDELANI";
    public static final String TRIDA = "TRIDA";
    public static final String DAT_NAR = "DAT_NAR";
    public static final String CISOP = "CISOP";
    public static final String KATEGORIE_CTENARE = "KATEGORIE_CTENARE";
    public static final String POZNAMKA = "POZNAMKA";
    public static final String VZKAZ = "VZKAZ";
    public static final String DAT_REG = "DAT_REG";
    public static final String KON_REG = "KON_REG";
    public static final String BAKALARI = "BAKALARI";
    public static final String EDOOKIT_ID = "EDOOKIT_ID";
    public static final String EDUPAGE_ID = "EDUPAGE_ID";
    public static final String SOL_ID = "SOL_ID";
    public static final String UNOB_ID = "UNOB_ID";
    public static final String TYP_TISK_REZE = "TYP_TISK_REZE";
    public static final String TYP_TISK_UPOM = "TYP_TISK_UPOM";
    public static final String OSOBA_GUID = "OSOBA_GUID";
    public static final String NET_ID = "NET_ID";
    public static final String RFID_UID = "RFID_UID";
    public static final String OPENID = "OPENID";

    // knihovna
    public static final String NAME = "NAZEV";
    public static final String ICO = "ICO";
    public static final String DIC = "DIC";
    /**
     * Unlike the other keys, this value is camelCase, and it is entered only in
     * PROP_TO_USER_FIELDS_MAP, so it has no edit-request field.
     */
    public static final String HOMEPAGE_URL = "homepageUrl";
    public static final String SIGLA = "SIGLA";
    public static final String LIBRARIAN_WITH_SERVICE_PRIVILEGES = "LIBRARIAN_WITH_SERVICE_PRIVILEGES";
    public static final String LIBRARIAN_GROUP = "LIBRARIAN_GROUP";

    /**
     * These two keys are entered only in PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP, so
     * userPropsToFields logs and drops them.
     */
    public static final String VALIDATION_CODE = "VALIDATION_CODE";
    public static final String EDIT_LEVEL = "EDIT_LEVEL";

    /**
     * EDITABLE_FONDS is in neither table, so passing it to userPropsToFields yields a warning and
     * no fields. EDITABLE_DEPARTMENTS is in both.
     */
    public static final String EDITABLE_FONDS = "EDITABLE_FONDS";
    public static final String EDITABLE_DEPARTMENTS = "EDITABLE_DEPARTMENTS";

    /**
     * Key to the names of edit-request fields. A key may map to several fields; for example, TITUL
     * maps to prefixDegree and suffixDegree.
     */
    public static Map<String, List<String>> PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP = new HashMap<>();
    /**
     * Key to the names of stored-user fields, the table both methods below read. It also holds the
     * literal key "name", so the field "name" is reached from two keys.
     */
    public static Map<String, List<String>> PROP_TO_USER_FIELDS_MAP = new HashMap<>();

    static {
        // Each put replaces any earlier list for the same key, so if a key is entered twice, only
        // its last entry is kept.
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(USERNAME, List.of("username"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(PASSWORD, List.of("newPassword"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(BUDOVA, List.of("readableDepartments"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(EDITABLE_DEPARTMENTS, List.of("editableDepartments"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(EMAIL, List.of("emails"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(ADRESA, List.of("addresses"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(TELEFON, List.of("phoneNumbers"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(JMENO, List.of("firstName"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(PRIJMENI, List.of("lastName"));
        // The edit request splits the title into prefix and suffix fields, while the stored user
        // holds them as degree and suffixDegree (see the TITUL line of the second table).
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(TITUL, List.of("prefixDegree", "suffixDegree"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(ZAMESTNANI, List.of("jobName"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(ADR_ZAM, List.of("jobAddress"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(VZDELANI, List.of("educationLevel"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(TRIDA, List.of("schoolClass"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(DAT_NAR, List.of("birthDate"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(CISOP, List.of("identityCardNumber"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(BAKALARI, List.of("bakalariId"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(EDOOKIT_ID, List.of("edookitId"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(EDUPAGE_ID, List.of("edupageId"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(SOL_ID, List.of("solId"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(OSOBA_GUID, List.of("guId"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(NET_ID, List.of("netId"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(OPENID, List.of("openidId"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(NAME, List.of("institutionName"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(ICO, List.of("institutionIco"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(DIC, List.of("institutionDic"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(SIGLA, List.of("librarySigla"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(PUJCOVNA, List.of("originDepartment"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(ZABLOKOVAN, List.of("blocked"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(SMAZAN, List.of("deleted"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(BAR_COD, List.of("barCode"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(CARD_NUMBER, List.of("cardNumber"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(KATEGORIE_CTENARE, List.of("readerCategory"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(DAT_REG, List.of("registrationDate"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(KON_REG, List.of("registrationExpirationDate"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(TYP_TISK_REZE, List.of("reservationsPrintType"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(TYP_TISK_UPOM, List.of("overdueNoticesPrintType"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(POZNAMKA, List.of("note"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(VZKAZ, List.of("librarianMessage"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(RFID_UID, List.of("rfid"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(LIBRARIAN_WITH_SERVICE_PRIVILEGES, List.of("withServicePrivileges"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(LIBRARIAN_GROUP, List.of("withServicePrivileges"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(VALIDATION_CODE, List.of("validationCode"));
        PROP_TO_USER_EDITATION_REQUEST_FIELDS_MAP.put(EDIT_LEVEL, List.of("editLevel"));

        // The password maps to newPassword on the request side but to passwordHash on the stored
        // user, so a key can name different fields in the two tables.
        PROP_TO_USER_FIELDS_MAP.put(USERNAME, List.of("username"));
        PROP_TO_USER_FIELDS_MAP.put(PASSWORD, List.of("passwordHash"));
        PROP_TO_USER_FIELDS_MAP.put(BUDOVA, List.of("readableDepartments"));
        PROP_TO_USER_FIELDS_MAP.put(EDITABLE_DEPARTMENTS, List.of("editableDepartments"));
        PROP_TO_USER_FIELDS_MAP.put(EMAIL, List.of("emails"));
        PROP_TO_USER_FIELDS_MAP.put(ADRESA, List.of("addresses"));
        PROP_TO_USER_FIELDS_MAP.put(TELEFON, List.of("phoneNumbers"));
        PROP_TO_USER_FIELDS_MAP.put(JMENO, List.of("firstName"));
        PROP_TO_USER_FIELDS_MAP.put(PRIJMENI, List.of("lastName"));
        PROP_TO_USER_FIELDS_MAP.put(TITUL, List.of("degree", "suffixDegree"));
        PROP_TO_USER_FIELDS_MAP.put(ZAMESTNANI, List.of("job"));
        PROP_TO_USER_FIELDS_MAP.put(ADR_ZAM, List.of("jobAddress"));
        PROP_TO_USER_FIELDS_MAP.put(VZDELANI, List.of("educationLevel"));
        PROP_TO_USER_FIELDS_MAP.put(TRIDA, List.of("schoolClass"));
        PROP_TO_USER_FIELDS_MAP.put(DAT_NAR, List.of("birthDate"));
        PROP_TO_USER_FIELDS_MAP.put(CISOP, List.of("identityCardNumber"));
        PROP_TO_USER_FIELDS_MAP.put(BAKALARI, List.of("bakalari"));
        PROP_TO_USER_FIELDS_MAP.put(EDOOKIT_ID, List.of("edookitId"));
        PROP_TO_USER_FIELDS_MAP.put(EDUPAGE_ID, List.of("edupageId"));
        PROP_TO_USER_FIELDS_MAP.put(SOL_ID, List.of("solId"));
        PROP_TO_USER_FIELDS_MAP.put(OSOBA_GUID, List.of("guId"));
        PROP_TO_USER_FIELDS_MAP.put(NET_ID, List.of("netId"));
        PROP_TO_USER_FIELDS_MAP.put(OPENID, List.of("openidId"));
        PROP_TO_USER_FIELDS_MAP.put(NAME, List.of("name"));
        PROP_TO_USER_FIELDS_MAP.put(ICO, List.of("ico"));
        PROP_TO_USER_FIELDS_MAP.put(DIC, List.of("dic"));
        PROP_TO_USER_FIELDS_MAP.put(HOMEPAGE_URL, List.of("homepageUrl"));
        PROP_TO_USER_FIELDS_MAP.put(SIGLA, List.of("sigla"));
        // Because both "name" and NAME ("NAZEV") map to the field "name",
        // userFieldsToProps(["name"]) returns both keys.
        PROP_TO_USER_FIELDS_MAP.put("name", List.of("name"));
    }

    /**
     * Props (from ini) to the fields of the stored user. Unknown props are logged and dropped.
     */
    public static Set<String> userPropsToFields(Set<String> props) {
        // Each prop is replaced by its list of fields, and the results are gathered into a set, so
        // shared fields appear once. For example, {"TITUL", "NAZEV", "name", "XYZ"} gives
        // {"degree", "suffixDegree", "name"} plus one warning for "XYZ". An empty input gives an
        // empty set.
        return props.stream()
                .flatMap(prop -> {
                    List<String> fields = PROP_TO_USER_FIELDS_MAP.get(prop);
                    // An unknown prop adds nothing to the result rather than failing the call, and
                    // the warning is the only trace of it.
                    if (fields == null) {
                        log.warn("Non defined user editation property (probably in ini) '" + prop + "'");
                        return Stream.empty();
                    }
                    return fields.stream();
                })
                .collect(Collectors.toSet());
    }

    /**
     * A prop is returned if any one of its fields is in the collection.
     */
    public static Set<String> userFieldsToProps(Collection<String> fields) {
        // Every entry of the table is tested, and a key is kept when at least one of its fields is
        // contained in the argument. For example, ["suffixDegree"] gives {"TITUL"}. Field names
        // that no key maps to are ignored without a log. Each test calls fields.contains, so a
        // List argument costs a linear scan per field.
        return PROP_TO_USER_FIELDS_MAP.entrySet().stream()
                .filter(entry -> entry.getValue().stream().anyMatch(fields::contains))
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
    }

}
