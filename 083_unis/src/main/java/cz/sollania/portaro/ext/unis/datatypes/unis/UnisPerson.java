/*
 * Models one person record deserialized from XML, using the login element as its identifier and
 * holding name, degrees, birth date, contact details, a chip number, two optional addresses and a
 * list of relations. Fields are final and exposed only through generated getters.
 */
package cz.sollania.portaro.ext.unis.datatypes.unis;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

import org.springframework.lang.Nullable;

@Getter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor(force = true)
public class UnisPerson implements Identified<String> {

    @JacksonXmlProperty(localName = "login")
    @NonNull
    @EqualsAndHashCode.Include
    private final String id;

    @JacksonXmlProperty(localName = "firstName")
    @NonNull
    private final String firstName;

    @JacksonXmlProperty(localName = "lastName")
    @NonNull
    private final String lastName;

    @JacksonXmlProperty(localName = "degreeBefore")
    @Nullable
    private final String degreeBefore;

    @JacksonXmlProperty(localName = "degreeAfter")
    @Nullable
    private final String degreeAfter;

    /**
     * Expects an ISO date string such as 1990-05-17.
     */
    @JacksonXmlProperty(localName = "birthDate")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    @Nullable
    private final LocalDate birthDate;

    @JacksonXmlProperty(localName = "citizenshipCode")
    @Nullable
    private final String citizenshipCode;

    @JacksonXmlProperty(localName = "privateEmail")
    @Nullable
    private final String privateEmail;

    @JacksonXmlProperty(localName = "privatePhone")
    @Nullable
    private final String privatePhone;

    @JacksonXmlProperty(localName = "email")
    @Nullable
    private final String email;

    @JacksonXmlProperty(localName = "chipNum1")
    @Nullable
    private final String chipNum1;

    @JacksonXmlProperty(localName = "residencyAddress")
    @Nullable
    private final UnisAddress residencyAddress;

    @JacksonXmlProperty(localName = "mailingAddress")
    @Nullable
    private final UnisAddress mailingAddress;

    /**
     * The list is read from a wrapping relations element that holds one relation element per
     * entry.
     */
    @JacksonXmlElementWrapper(localName = "relations")
    @JacksonXmlProperty(localName = "relation")
    @NotNull
    private final List<UnisPersonRelation> relations;

}
