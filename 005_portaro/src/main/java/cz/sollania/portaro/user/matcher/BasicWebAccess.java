/*
 * Immutable web access holding the user, an optional item and the requester's IP address; Lombok
 * @Value generates the constructor, getters, equality and hash code.
 */
package cz.sollania.portaro.user.matcher;

import cz.sollania.portaro.commons.ip.IpAddress;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

@Value
public class BasicWebAccess<ITEM> implements WebAccess<ITEM> {

    @NonNull BasicUser user;

    @Nullable ITEM item;

    @NonNull IpAddress ipAddress;

}
