/*
 * Runs a subclass's doFilterOnce at most once per request, even when the filter is invoked again
 * for that same request. doFilter checks a request attribute whose name is random for each filter
 * instance. If the attribute is present, the request just continues down the chain; otherwise
 * doFilter sets it and then delegates.
 */
package cz.sollania.portaro.commons.servlet;

import cz.sollania.portaro.id.UuidGenerator;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.NonNull;

import org.springframework.web.filter.GenericFilterBean;

// idea je v tom, ze chci, aby se filtr v ramci jednoho requestu vyhodnotil pouze jednou
public abstract class OnceProcessingFilter extends GenericFilterBean {

    // nazev atributu requestu, kterym se oznaci jiz zpracovany request
    @NonNull String alreadyFilteredAttributeName = UuidGenerator.forRandomString() + ".FILTERED";

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        // These casts throw ClassCastException for requests and responses that are not HTTP.
        final HttpServletRequest request = (HttpServletRequest) req;
        final HttpServletResponse response = (HttpServletResponse) res;
        if (this.isAlreadyFiltered(request)) {
            chain.doFilter(request, response);
            return;
        }

        // The marker is set before delegating, so re-entry during doFilterOnce skips the subclass
        // logic.
        this.setAlreadyFiltered(request);

        this.doFilterOnce(request, response, chain);
    }

    /**
     * Implementations must call chain.doFilter themselves, because doFilter does not continue the
     * chain after this call.
     */
    public abstract void doFilterOnce(HttpServletRequest request, HttpServletResponse response,
                                      FilterChain chain) throws IOException, ServletException;

    private boolean isAlreadyFiltered(HttpServletRequest request) {
        return request.getAttribute(this.alreadyFilteredAttributeName) != null;
    }

    private void setAlreadyFiltered(HttpServletRequest request) {
        request.setAttribute(this.alreadyFilteredAttributeName, Boolean.TRUE);
    }

}
