/*
 * Base user record shared by students and teachers, holding id, names, from and to dates, card,
 * login and email as strings mapped from Edupage JSON keys. Equality and hash code use only id.
 */
package cz.sollania.portaro.ext.edupage.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.object.Identified;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class EdupageUser implements Identified<String> {
    @EqualsAndHashCode.Include
    @JsonProperty("id")
    @NonNull
    String id;
    @JsonProperty("short")
    @NonNull
    String shortName;
    @JsonProperty("firstname")
    @NonNull
    String firstName;
    @JsonProperty("lastname")
    @NonNull
    String lastName;
    @JsonProperty("datefrom")
    String dateFrom;
    @JsonProperty("dateto")
    String dateTo;
    @JsonProperty("sisid")
    String sisId;
    @JsonProperty("ekarty_t1")
    String electronicCard1;
    @JsonProperty("username")
    String userName;
    @JsonProperty("email")
    String email;
}
