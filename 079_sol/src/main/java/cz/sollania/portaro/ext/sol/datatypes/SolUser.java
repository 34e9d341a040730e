/*
 * Describes one person record as read from XML, with each field bound to an element name through
 * JacksonXmlProperty. NormalizedSolUser.mapNewUser turns it into the normalized form. Equality and
 * hash code use only id.
 */
package cz.sollania.portaro.ext.sol.datatypes;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;

@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SolUser {
    @EqualsAndHashCode.Include
    @JacksonXmlProperty(localName = "OSOBA_ID")
    @NonNull
    String id;
    @JacksonXmlProperty(localName = "PRIJMENI")
    @NonNull
    String lastName;
    /**
     * Optional here, but mapNewUser rejects a null value.
     */
    @JacksonXmlProperty(localName = "JMENO")
    @Nullable
    String firstName;
    @JacksonXmlProperty(localName = "TRIDA")
    @Nullable
    String schoolClass;
    @JacksonXmlProperty(localName = "ULICE")
    @Nullable
    String street;
    @JacksonXmlProperty(localName = "MESTO")
    @Nullable
    String city;
    @JacksonXmlProperty(localName = "PSC")
    @Nullable
    String postalCode;
    @JacksonXmlProperty(localName = "CISLO_POPISNE")
    @Nullable
    String houseNumber;
    @JacksonXmlProperty(localName = "CISLO_ORIENTACNI")
    @Nullable
    String orientationHouseNumber;
    @JacksonXmlProperty(localName = "TELEFON")
    @Nullable
    String phone;
    @JacksonXmlProperty(localName = "RODNE_CISLO")
    @Nullable
    String personalIdentificationNumber;
    @JacksonXmlProperty(localName = "KARTA")
    @Nullable
    String card;
    @JacksonXmlProperty(localName = "KATEG_STRAV")
    @Nullable
    String foodCategory;
    @JacksonXmlProperty(localName = "BLOKACE")
    @Nullable
    String blocked;
    /**
     * A single string here; the normalized form stores it as a list.
     */
    @JacksonXmlProperty(localName = "OSOBA_TYP")
    @Nullable
    String personType;
    @JacksonXmlProperty(localName = "LOGIN")
    @Nullable
    String login;
    @JacksonXmlProperty(localName = "KATEG_DOCH")
    @Nullable
    String attendanceCategory;
    /**
     * Read and written as a day.month.year string, so element text 05.03.2001 becomes 5 March
     * 2001. Other layouts, such as the ISO form 2001-03-05, do not match the pattern.
     */
    @JacksonXmlProperty(localName = "DATUM_NAROZENI")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd.MM.yyyy")
    @Nullable
    LocalDate birthDate;
    @JacksonXmlProperty(localName = "UBYTOVAN")
    @Nullable
    Boolean accommodation;
    @JacksonXmlProperty(localName = "EMAIL")
    @Nullable
    String email;
    @JacksonXmlProperty(localName = "ODDELENI_SD")
    @Nullable
    String department;
}
