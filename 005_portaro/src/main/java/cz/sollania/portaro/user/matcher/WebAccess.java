package cz.sollania.portaro.user.matcher;

import cz.sollania.portaro.commons.ip.IpAddress;

import lombok.NonNull;

/**
 * Access over the web, so matchers can check the requester's IP address too.
 */
public interface WebAccess<ITEM> extends Access<ITEM> {

    @NonNull
    IpAddress getIpAddress();
}
