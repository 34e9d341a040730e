package cz.sollania.portaro.user;

import cz.sollania.portaro.user.contact.SourceOfData;

import lombok.NonNull;
import lombok.Value;

/**
 * A user together with the system its data came from, so data merged from it into another user
 * keeps its source.
 */
@Value
public class SourcedUser {

    @NonNull
    User user;

    @NonNull
    SourceOfData sourceOfData;

}
