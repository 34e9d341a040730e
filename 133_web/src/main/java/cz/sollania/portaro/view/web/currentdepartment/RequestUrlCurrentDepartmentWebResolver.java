package cz.sollania.portaro.view.web.currentdepartment;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.cache.annotation.Cacheable;

/**
 * Current department by the URL the request came to: the department whose server URL setting the
 * request URL starts with.
 */
@RequiredArgsConstructor
public class RequestUrlCurrentDepartmentWebResolver implements WebResolver<Department> {

    @NonNull private final DepartmentByRequestUrlBreadthFirstSearchProvider departmentByRequestUrlProvider;

    @Override
    public Optional<Department> tryResolve(@NonNull HttpServletRequest request) {
        return departmentByRequestUrlProvider.findByRequestUrl(requestUrlPrefix(request));
    }

    /**
     * Scheme, host, port, context path and the whole path (no query): a server URL may go more
     * than one folder deep.
     */
    private static String requestUrlPrefix(HttpServletRequest request) {
        return request.getRequestURL().toString();
    }

    /**
     * Walks the department tree breadth first from the root: the longest matching server URL wins,
     * and of equal ones the department nearest to the root (descendants inherit the URL setting). Results are cached per request URL
     * (cache "departmentsByRequestUrl").
     */
    @RequiredArgsConstructor
    public static class DepartmentByRequestUrlBreadthFirstSearchProvider {

        @NonNull private final Provider<@NonNull Department> rootDepartmentProvider;
        @NonNull private final DepartmentAccessor departmentAccessor;
        @NonNull private final ContextualProvider<Department, @Nullable String> serverUrlProvider;

        @Cacheable(cacheNames = "departmentsByRequestUrl")
        public Optional<Department> findByRequestUrl(@NonNull String requestUrl) {
            String normalizedRequestUrl = normalize(requestUrl);
            Deque<Department> queue = new ArrayDeque<>();
            Set<Integer> visited = new HashSet<>();
            Department best = null;
            int bestLength = -1;
            queue.add(rootDepartmentProvider.get());
            while (!queue.isEmpty()) {
                Department department = queue.poll();
                if (!visited.add(department.getId())) {
                    continue;
                }
                String serverUrl = serverUrlProvider.getOn(department);
                if (serverUrl != null && !serverUrl.isBlank()) {
                    String normalizedServerUrl = normalize(serverUrl);
                    if (matches(normalizedRequestUrl, normalizedServerUrl) && normalizedServerUrl.length() > bestLength) {
                        best = department;
                        bestLength = normalizedServerUrl.length();
                    }
                }
                queue.addAll(departmentAccessor.getChildren(department));
            }
            return Optional.ofNullable(best);
        }

        private static boolean matches(String requestUrl, String serverUrl) {
            return requestUrl.equals(serverUrl) || requestUrl.startsWith(serverUrl + "/");
        }

        private static String normalize(String url) {
            String normalized = url.trim().toLowerCase(Locale.ROOT);
            while (normalized.endsWith("/")) {
                normalized = normalized.substring(0, normalized.length() - 1);
            }
            return normalized;
        }
    }
}
