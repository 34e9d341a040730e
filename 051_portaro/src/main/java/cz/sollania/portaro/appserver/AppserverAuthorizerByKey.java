package cz.sollania.portaro.appserver;

import cz.sollania.portaro.appserver.mapping.MappingAppserverService;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Authorizes appserver requests by a key: the key is obtained once from the appserver for the api
 * secret ({@code POST /auth} with {@code <auth><apiSecret/></auth>}, answer
 * {@code <auth><key/></auth>}) and sent with each request as uri parameter {@code key}. With no
 * api secret configured, requests go without a key.
 */
@Slf4j
@RequiredArgsConstructor
public class AppserverAuthorizerByKey {

    public static final String PATH = "/auth";
    public static final String KEY_PARAM = "key";

    @NonNull private final ObjectMapper xmlMapper;
    @NonNull private final MappingAppserverService mappingAppserver;
    @Nullable private final String apiSecret;
    private volatile @Nullable String key = null;

    public @NonNull XmlAppserverRequest authorize(@NonNull XmlAppserverRequest request) {
        if (apiSecret == null || apiSecret.isBlank()) {
            return request;
        }
        return request.withUriParam(KEY_PARAM, getKey());
    }

    public void invalidate() {
        key = null;
    }

    private synchronized @NonNull String getKey() {
        String current = key;
        if (current == null) {
            log.debug("Obtaining appserver key");
            current = mappingAppserver.call(XmlAppserverRequest.byPost(PATH, new AuthRequest(apiSecret), xmlMapper), xml -> {
                String k = xml.getRootElement().getChildTextTrim(KEY_PARAM);
                if (k == null || k.isEmpty()) {
                    throw new IllegalStateException("Appserver gave no key");
                }
                return k;
            });
            key = current;
        }
        return current;
    }

    /**
     * Whether the failure of a call is the appserver's refusal of the authorization (HTTP 401).
     */
    static boolean isUnauthorized(@NonNull Exception e) {
        return e.getCause() instanceof HttpClientErrorException.Unauthorized;
    }

    @JacksonXmlRootElement(localName = "auth")
    private record AuthRequest(String apiSecret) {}
}
