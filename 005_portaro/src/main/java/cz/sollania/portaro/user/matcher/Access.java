package cz.sollania.portaro.user.matcher;

import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

/**
 * Access of a user to an item, as checked by access matchers.
 */
public interface Access<ITEM> {

    @NonNull
    BasicUser getUser();

    ITEM getItem();
}
