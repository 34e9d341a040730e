package cz.sollania.portaro.view.web.customfile;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.List;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.Resource;
import org.springframework.lang.Nullable;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.resource.AbstractResourceResolver;
import org.springframework.web.servlet.resource.ResourceResolverChain;

/**
 * Resolves a requested path against the given locations in their order and returns the first
 * readable match. Neither resolve method passes the request on to the chain, so when no location
 * matches the result is null.
 */
@Slf4j
public class CustomFileResourceResolver extends AbstractResourceResolver {

    @Override
    protected Resource resolveResourceInternal(@Nullable HttpServletRequest request, @NonNull String requestPath,
                                               @NonNull List<? extends Resource> locations, @NonNull ResourceResolverChain chain) {

        return getResource(requestPath, locations);
    }

    @Override
    protected String resolveUrlPathInternal(@NonNull String resourcePath, @NonNull List<? extends Resource> locations, @NonNull ResourceResolverChain chain) {
        // Returns the path unchanged only when it has text and resolves to a readable resource; an
        // empty path or a miss gives null.
        return (StringUtils.hasText(resourcePath) && getResource(resourcePath, locations) != null ? resourcePath : null);
    }

    private Resource getResource(String resourcePath, List<? extends Resource> locations) {
        // The first location with a readable match wins, so later locations cannot override
        // earlier ones.
        for (Resource location : locations) {
            try {
                log.trace("Checking location: {}", location);
                Resource resource = getResource(resourcePath, location);
                if (resource == null) {
                    log.trace("No match for location: {}", location);
                } else {
                    log.trace("Found match: {}", resource);
                    return resource;
                }
            } catch (IOException ex) {
                // An IOException from one location is only logged at trace level, and the search
                // goes on with the next location.
                log.trace("Failure checking for relative resource - trying next location", ex);
            }
        }
        // Also reached for an empty locations list.
        return null;
    }

    /**
     * By default, prepend the relative path with each location, check
     * {@link Resource#isReadable()} and return the created resource if readable.
     */
    @Nullable
    protected Resource getResource(String resourcePath, Resource location) throws IOException {
        Resource resource = location.createRelative(resourcePath);
        if (resource.isReadable()) {
            return resource;
        }
        return null;
    }
}
