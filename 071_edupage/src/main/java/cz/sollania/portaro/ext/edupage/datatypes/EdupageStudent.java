/*
 * Student user that adds an optional classid to the shared EdupageUser fields. Equality still
 * rests only on the inherited id, because classId is not included.
 */
package cz.sollania.portaro.ext.edupage.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = true, onlyExplicitlyIncluded = true)
public class EdupageStudent extends EdupageUser {
    String classId;

    /**
     * Each parameter names its JSON key. A null id, short name, first name or last name throws
     * NullPointerException.
     */
    public EdupageStudent(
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
        String email,
        @JsonProperty("classid")
        String classId
    ) {
        // Arguments go by position to the generated EdupageUser constructor, in field declaration
        // order. All of them are Strings, so reordering them here would swap values without any
        // error.
        super(id, shortName, firstName, lastName, dateFrom, dateTo, sisId, electronicCard1, userName, email);
        this.classId = classId;
    }
}
