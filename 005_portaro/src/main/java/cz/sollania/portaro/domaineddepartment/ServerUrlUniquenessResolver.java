package cz.sollania.portaro.domaineddepartment;

import cz.sollania.portaro.commons.util.UrlUtils;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Checks uniqueness of the server URL.
 * Returns false, if any of the known server URLs is the same (ignoring scheme and case).
 * 
 */
@RequiredArgsConstructor
public class ServerUrlUniquenessResolver implements UniquenessResolver<String> {

    @NonNull
    private final List<String> allServerUrls;
    
    @Override
    public boolean isUnique(String serverUrl, Scope scope) {
        String withoutScheme = UrlUtils.removeScheme(serverUrl);
        return allServerUrls.stream()
                .map(UrlUtils::removeScheme)
                .noneMatch(withoutScheme::equalsIgnoreCase);
    }
}
