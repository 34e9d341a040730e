/*
 * Defines the names and type URIs of the attributes exchanged with MojeID. Each attribute has a
 * short name and a type URI, and some have a second URI for the mailing address.
 * MojeIdDataPopulator looks attributes up by the short name, comparing it with
 * OpenIDAttribute.getName(), so renaming a short constant changes which incoming attribute is
 * read. The type URIs are the identifiers the provider uses for the same data. STATUS also has the
 * three literal values that the status attribute can be compared against.
 */
package cz.sollania.portaro.auth.openid;

public class MojeIdAttributes {

    /**
     * Short names like this one are matched exactly and case-sensitively against the attribute
     * name in the request.
     */
    public static final String CLAIMED_ID = "claimedId";

    public static final String FIRST_NAME = "firstName";
    public static final String FIRST_NAME_TYPE = "http://axschema.org/namePerson/first";

    public static final String SURNAME = "surname";
    public static final String SURNAME_TYPE = "http://axschema.org/namePerson/last";

    public static final String STREET = "street";
    public static final String STREET_TYPE = "http://axschema.org/contact/postalAddress/home";
    /**
     * The MAILING_*_TYPE URIs give a second type for the same short name, separate from the home
     * postal address types above.
     */
    public static final String MAILING_STREET_TYPE = "http://specs.nic.cz/attr/addr/mail/street";

    public static final String STREET_ADDITIONAL = "streetAdditional";
    public static final String STREET_ADDITIONAL_TYPE = "http://axschema.org/contact/postalAddressAdditional/home";
    public static final String MAILING_STREET_ADDITIONAL_TYPE = "http://specs.nic.cz/attr/addr/mail/street2";

    public static final String CITY = "city";
    public static final String CITY_TYPE = "http://axschema.org/contact/city/home";
    public static final String MAILING_CITY_TYPE = "http://specs.nic.cz/attr/addr/mail/city";

    public static final String POSTAL_CODE = "postalCode";
    public static final String POSTAL_CODE_TYPE = "http://axschema.org/contact/postalCode/home";
    public static final String MAILING_POSTAL_CODE_TYPE = "http://specs.nic.cz/attr/addr/mail/pc";

    public static final String COUNTRY = "country";
    public static final String COUNTRY_TYPE = "http://axschema.org/contact/country/home";
    public static final String MAILING_COUNTRY_TYPE = "http://specs.nic.cz/attr/addr/mail/cc";

    public static final String PHONE = "phone";
    public static final String PHONE_TYPE = "http://axschema.org/contact/phone/default";

    public static final String EMAIL_PRIMARY = "emailPrimary";
    public static final String EMAIL_PRIMARY_TYPE = "http://axschema.org/contact/email";

    public static final String COMPANY_NAME = "companyName";
    public static final String COMPANY_NAME_TYPE = "http://axschema.org/company/name";

    public static final String ICO = "ico";
    public static final String ICO_TYPE = "http://specs.nic.cz/attr/contact/ident/vat_id";

    public static final String VAT = "vat";
    public static final String VAT_TYPE = "http://specs.nic.cz/attr/contact/vat";

    /**
     * The populator reads this short name with required set to false and parses the value as a
     * boolean, so an absent value becomes false.
     */
    public static final String VALID = "valid";
    public static final String VALID_TYPE = "http://specs.nic.cz/attr/contact/valid";

    public static final String STATUS = "status";
    public static final String STATUS_TYPE = "http://specs.nic.cz/attr/contact/status";
    /**
     * These are plain string values of the status attribute, not attribute names or types.
     */
    public static final String STATUS_VALUE_CONDITIONALLY_IDENTIFIED = "CONDITIONALLY_IDENTIFIED";
    public static final String STATUS_VALUE_IDENTIFIED = "IDENTIFIED";
    public static final String STATUS_VALUE_VALIDATED = "VALIDATED";

    /**
     * The populator parses the value of this attribute with the pattern yyyy-MM-dd.
     */
    public static final String BIRTH_DATE = "birthDate";
    public static final String BIRTH_DATE_TYPE = "http://axschema.org/birthDate";

    public static final String GENDER = "gender";
    public static final String GENDER_TYPE = "http://axschema.org/person/gender";

    public static final String STUDENT = "student";
    public static final String STUDENT_TYPE = "http://specs.nic.cz/attr/contact/student";

}
