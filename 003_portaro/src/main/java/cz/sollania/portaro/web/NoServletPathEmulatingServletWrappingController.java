/*
 * Lets a servlet written for its own servlet mapping run behind Spring's dispatcher by giving it a
 * request wrapper that reports a fixed servlet path, the rest of the path as path info, and a
 * matching HttpServletMapping. ServletWrappingController creates the servlet from the class and
 * name set in the constructor. Each request passes through handleRequestInternal, which wraps it
 * before delegating. The match-all flag applies to every later request, so
 * withMatchAllPatternInServletMapping belongs in configuration, before requests arrive.
 */
package cz.sollania.portaro.web;

import jakarta.servlet.Servlet;
import jakarta.servlet.http.HttpServletMapping;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.MappingMatch;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.ServletWrappingController;
import org.springframework.web.util.UrlPathHelper;

/**
 * Wraps a servlet that expects its own servlet mapping (e.g. a reverse proxy) while it is served
 * through the dispatcher servlet, which has no servlet path: the wrapped servlet sees the given
 * servlet path and the rest of the request path as path info, as if it were mapped to
 * "{servletPath}" (or "{servletPath}/*" with {@link #withMatchAllPatternInServletMapping()}).
 */
public class NoServletPathEmulatingServletWrappingController extends ServletWrappingController {

    private static final UrlPathHelper URL_PATH_HELPER = new UrlPathHelper();

    @NonNull private final String servletPath;
    @NonNull private final String servletName;
    /**
     * Read on each getHttpServletMapping call; false gives an exact mapping.
     */
    private boolean matchAllPatternInServletMapping = false;

    public NoServletPathEmulatingServletWrappingController(@NonNull Class<? extends Servlet> servletClass, @NonNull String servletPath) {
        this.servletPath = servletPath;
        this.servletName = servletClass.getSimpleName();
        // The simple class name serves both as the servlet name passed to
        // ServletWrappingController and as the name the emulated mapping reports.
        setServletClass(servletClass);
        setServletName(servletName);
    }

    /**
     * Returns this so it can be chained on the constructor call.
     */
    public NoServletPathEmulatingServletWrappingController withMatchAllPatternInServletMapping() {
        this.matchAllPatternInServletMapping = true;
        return this;
    }

    @Override
    protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Only the request is wrapped; the response goes through unchanged.
        return super.handleRequestInternal(new ServletPathEmulatingRequest(request), response);
    }

    /**
     * A non-static inner class, so it reads the controller's servletPath, servletName and flag.
     */
    private class ServletPathEmulatingRequest extends HttpServletRequestWrapper {

        private final @Nullable String pathInfo;

        ServletPathEmulatingRequest(HttpServletRequest request) {
            super(request);
            // Excludes the context path; for example, "/app/proxy/a/b" in context "/app" gives
            // "/proxy/a/b".
            String pathWithinApplication = URL_PATH_HELPER.getPathWithinApplication(request);
            // With servletPath "/proxy", "/proxy/a/b" leaves "/a/b"; a path not starting with
            // servletPath is kept whole.
            String rest = pathWithinApplication.startsWith(servletPath) ? pathWithinApplication.substring(servletPath.length()) : pathWithinApplication;
            // An empty rest, as for exactly "/proxy", becomes null, following the servlet
            // convention of null path info when nothing follows the servlet path.
            this.pathInfo = rest.isEmpty() ? null : rest;
        }

        @Override
        public String getServletPath() {
            return servletPath;
        }

        @Override
        public @Nullable String getPathInfo() {
            return pathInfo;
        }

        @Override
        public HttpServletMapping getHttpServletMapping() {
            String pattern = matchAllPatternInServletMapping ? servletPath + "/*" : servletPath;
            MappingMatch mappingMatch = matchAllPatternInServletMapping ? MappingMatch.PATH : MappingMatch.EXACT;
            // The path info without its leading slash, so "/a/b" gives "a/b"; no path info gives
            // an empty string.
            String matchValue = pathInfo == null ? "" : pathInfo.startsWith("/") ? pathInfo.substring(1) : pathInfo;
            // A fresh mapping object is built on each call from the values computed above.
            return new HttpServletMapping() {
                @Override
                public String getMatchValue() {
                    return matchValue;
                }

                @Override
                public String getPattern() {
                    return pattern;
                }

                @Override
                public String getServletName() {
                    return servletName;
                }

                @Override
                public MappingMatch getMappingMatch() {
                    return mappingMatch;
                }
            };
        }
    }
}
