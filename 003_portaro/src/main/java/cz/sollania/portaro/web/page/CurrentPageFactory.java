package cz.sollania.portaro.web.page;

import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;

/**
 * Creates the model of the current page (the shared part of every page: user, menu, department,
 * locale...).
 *
 * @param <P> type of the page model
 */
public interface CurrentPageFactory<P> {

    P create(Department ctx, Locale locale, HttpServletRequest request);

    /**
     * Page model for rendering when the normal one cannot be created (e.g. on an error page).
     */
    P createFallback();


    /**
     * Placeholder until the real factory is set; every call fails.
     */
    class NotInitializedYetCurrentPageFactory implements CurrentPageFactory<Object> {

        @Override
        public Object create(Department ctx, Locale locale, HttpServletRequest request) {
            throw new IllegalStateException("Current page factory is not initialized yet");
        }

        @Override
        public Object createFallback() {
            throw new IllegalStateException("Current page factory is not initialized yet");
        }
    }
}
