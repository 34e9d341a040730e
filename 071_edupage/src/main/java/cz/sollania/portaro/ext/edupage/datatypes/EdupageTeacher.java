/*
 * Teacher user with no fields of its own. It only names the JSON keys for construction and passes
 * every value to EdupageUser.
 */
package cz.sollania.portaro.ext.edupage.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = true)
public class EdupageTeacher extends EdupageUser {
    public EdupageTeacher(
        @JsonProperty("id")
        @NonNull String id,
        @JsonProperty("short")
        @NonNull String shortName,
        @JsonProperty("firstname")
        @NonNull String firstName,
        @JsonProperty("lastname")
        @NonNull String lastName,
        @JsonProperty("datefrom")
        String dateFrom,
        @JsonProperty("dateto")
        String dateTo,
        @JsonProperty("sisid")
        String sisId,
        @JsonProperty("ekarty_t1")
        String electronicCard1,
        @JsonProperty("username")
        String userName,
        @JsonProperty("email")
        String email
    ) {
        super(id, shortName, firstName, lastName, dateFrom, dateTo, sisId, electronicCard1, userName, email);
    }
}
