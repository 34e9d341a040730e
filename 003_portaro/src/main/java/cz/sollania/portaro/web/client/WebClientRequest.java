package cz.sollania.portaro.web.client;

import cz.sollania.portaro.commons.ip.IpAddress;
import cz.sollania.portaro.department.Department;

import java.util.Optional;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Client request over HTTP: the client session it belongs to (the HTTP session id, when the client
 * has an HTTP session), address, user agent and url.
 */
public interface WebClientRequest extends ClientRequest {

    @NonNull
    String getSessionId();

    Optional<String> getHttpSessionId();

    @NonNull
    IpAddress getIpAddress();

    @Nullable
    String getUserAgent();

    @NonNull
    String getUrl();

    @NonNull
    Department getCurrentDepartment();
}
