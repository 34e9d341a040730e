/*
 * Both entry points compute an HTTP status and meet in one private resolve. It logs, sets the
 * status, resolves department, locale and a localized text, builds the exception object and then
 * walks the negotiated media types, answering with the first one that matches json, xml or html.
 * The servlet-level resolveException may first raise a plain 500 to the error status declared on
 * the handler method. Department lookup, text localization, content negotiation and error page
 * creation each have a fallback instead of letting their own failure replace the original
 * exception's response.
 */
package cz.sollania.portaro.web.page;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.localization.UserFriendlyExceptionTextResolver;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.exception.ExceptionHttpStatusResolver;
import cz.sollania.portaro.web.exception.ExceptionObjectResolver;
import cz.sollania.portaro.web.exception.ExceptionResponseLogger;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.accept.ContentNegotiationManager;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.json.AbstractJackson2View;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;
import org.springframework.web.servlet.view.xml.MappingJackson2XmlView;
import org.springframework.web.util.HtmlUtils;

/**
 * Logs the exception, sets the response status by the exception and renders the exception object
 * as json or xml (by the negotiated content type), or as the error page for html requests. The
 * error page falls back to a plain html text when the page cannot be created. As the last handler
 * exception resolver of spring mvc, it answers a controller's exception while the request's
 * authentication still stands (exceptions of the filters reach it through the exception catching filter).
 */
@Slf4j
@RequiredArgsConstructor
public class SimpleExceptionModelAndViewResolver implements ExceptionModelAndViewResolver, HandlerExceptionResolver {

    /**
     * Template name of the html error page handed to the page view factory.
     */
    public static final String ERROR_VIEW_NAME = "error-poor";
    /**
     * Single model key holding the exception object in the json and xml views and in the error
     * page model.
     */
    private static final String EXCEPTION_MODEL_KEY = "exception";

    @NonNull private final Translator<Department> translator;
    @NonNull private final ObjectMapper objectMapper;
    /**
     * Separate mapper used only by the xml view; objectMapper serves the json views.
     */
    @NonNull private final ObjectMapper xmlMapper;
    @NonNull private final ExceptionHttpStatusResolver exceptionHttpStatusResolver;
    @NonNull private final ExceptionObjectResolver<Throwable> exceptionResponseObjectResolver;
    @NonNull private final ExceptionResponseLogger exceptionResponseLogger;
    @NonNull private final UserFriendlyExceptionTextResolver userFriendlyExceptionTextResolver;
    @NonNull private final SettableModelAndPageViewFactory modelAndPageViewFactory;
    @NonNull private final ContentNegotiationManager contentNegotiationManager;
    /**
     * Tried first for the error response's department; rootDepartmentProvider supplies the
     * fallback.
     */
    @NonNull private final WebResolver<Department> currentDepartmentWebResolver;
    @NonNull private final Provider<Department> rootDepartmentProvider;
    @NonNull private final LocaleResolver localeResolver;

    @Override
    public @NonNull ModelAndView resolve(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull Throwable exception) {
        // This entry uses the status derived from the exception alone, because no handler is
        // available to consult.
        return resolve(request, response, exception, exceptionHttpStatusResolver.resolve(exception));
    }

    private @NonNull ModelAndView resolve(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull Throwable exception, @NonNull HttpStatus status) {
        // Exceptions go through the shared response logger. Other Throwables, such as Errors, are
        // logged here at error level with the request URI.
        if (exception instanceof Exception e) {
            exceptionResponseLogger.log(request, e);
        } else {
            log.error("Error while handling request {}", request.getRequestURI(), exception);
        }
        // The status is set before any view is chosen, so every outcome carries it, including the
        // plain html fallback, which sets no status of its own.
        response.setStatus(status.value());

        Department ctx = resolveDepartment(request);
        Locale locale = localeResolver.resolveLocale(request);
        // Computed once and reused in the fallback map, the error page model and the plain html
        // fallback.
        String text = localizedText(exception, ctx, locale);
        // When the object resolver yields nothing, the body is a map of the text and the numeric
        // status. For example, a 404 with text "Not found" gives text "Not found" and status 404.
        Object exceptionObject = exceptionResponseObjectResolver.resolve(exception, request)
                .map(Object.class::cast)
                .orElseGet(() -> Map.of("text", text, "status", status.value()));

        for (MediaType mediaType : acceptedMediaTypes(request)) {
            if (mediaType.isWildcardType() || MediaType.APPLICATION_JSON.isCompatibleWith(mediaType)) {
                return dataView(new MappingJackson2JsonView(objectMapper), exceptionObject);
            }
            if (MediaType.APPLICATION_XML.isCompatibleWith(mediaType) || MediaType.TEXT_XML.isCompatibleWith(mediaType)) {
                MappingJackson2XmlView view = new MappingJackson2XmlView();
                view.setObjectMapper(xmlMapper);
                return dataView(view, exceptionObject);
            }
            if (MediaType.TEXT_HTML.isCompatibleWith(mediaType)) {
                return pageView(request, ctx, status, text, exceptionObject);
            }
        }
        // Reached when no negotiated type is compatible with json, xml or html (for example, only
        // image/png); json is then the default.
        return dataView(new MappingJackson2JsonView(objectMapper), exceptionObject);
    }

    @Override
    public ModelAndView resolveException(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, Object handler, @NonNull Exception exception) {
        HttpStatus status = exceptionHttpStatusResolver.resolve(exception);
        // an exception of no status of its own, thrown by a handler declaring an error status (e.g. the 404 page for json), answers in that status
        if (status == HttpStatus.INTERNAL_SERVER_ERROR && handler instanceof HandlerMethod method
                && method.getMethodAnnotation(ResponseStatus.class) instanceof ResponseStatus declared && declared.code().isError()) {
            // Only the 500 default is replaced, so an exception that maps to its own status keeps
            // it even on such a handler. A declared non-error code such as 200 is ignored.
            status = declared.code();
        }
        return resolve(request, response, exception, status);
    }

    /**
     * Both view kinds get the same single model key, and the model holds only the exception object
     * under it.
     */
    private ModelAndView dataView(@NonNull AbstractJackson2View view, @NonNull Object exceptionObject) {
        view.setModelKey(EXCEPTION_MODEL_KEY);
        // the exception object is the body itself (as the xml view writes it), not wrapped in the model key
        if (view instanceof MappingJackson2JsonView jsonView) {
            jsonView.setExtractValueFromSingleKeyModel(true);
        }
        return new ModelAndView(view, EXCEPTION_MODEL_KEY, exceptionObject);
    }

    /**
     * The error page gets an empty dialog list. Any RuntimeException while building it (page
     * factory, view resolution or json serialization) yields a minimal html document with the
     * status number and the text. Failures during later rendering happen outside this method and
     * are not caught here.
     */
    private ModelAndView pageView(@NonNull HttpServletRequest request, @NonNull Department ctx, @NonNull HttpStatus status, @NonNull String text, @NonNull Object exceptionObject) {
        try {
            return modelAndPageViewFactory.pageView(ERROR_VIEW_NAME, ctx, request, Map.of(EXCEPTION_MODEL_KEY, exceptionObject, "text", text, "status", status.value()), List.of());
        } catch (RuntimeException e) {
            log.warn("Cannot create error page, responding with plain html text: {}", e.getMessage());
            View view = (model, req, res) -> {
                res.setContentType(MediaType.TEXT_HTML_VALUE + ";charset=UTF-8");
                // The content type and encoding are set before the writer is obtained, so the
                // writer encodes in UTF-8.
                res.setCharacterEncoding(StandardCharsets.UTF_8.name());
                // Escaping writes markup in the text literally; for example, <b> is written as
                // &lt;b&gt;.
                res.getWriter().write("<!DOCTYPE html><html><body><h1>%d</h1><p>%s</p></body></html>".formatted(status.value(), HtmlUtils.htmlEscape(text)));
            };
            return new ModelAndView(view);
        }
    }

    private List<MediaType> acceptedMediaTypes(@NonNull HttpServletRequest request) {
        try {
            return contentNegotiationManager.resolveMediaTypes(new ServletWebRequest(request));
        } catch (HttpMediaTypeNotAcceptableException e) {
            return List.of(MediaType.ALL);
        }
    }

    private Department resolveDepartment(@NonNull HttpServletRequest request) {
        try {
            // An empty result and a resolver failure both end at the root department; only a
            // failure logs a warning.
            return currentDepartmentWebResolver.tryResolve(request).orElseGet(rootDepartmentProvider::get);
        } catch (RuntimeException e) {
            log.warn("Cannot resolve current department for error response, using root: {}", e.getMessage());
            return rootDepartmentProvider.get();
        }
    }

    /**
     * Falls back to Text.getFallbackMessageOrTostring with an empty default both when no
     * translation is found and when translating throws.
     */
    private String localizedText(@NonNull Throwable exception, @NonNull Department ctx, @NonNull Locale locale) {
        Text text = userFriendlyExceptionTextResolver.resolve(exception);
        try {
            return text.tryLocalize(translator, ctx, locale).orElseGet(() -> Text.getFallbackMessageOrTostring(text, ""));
        } catch (RuntimeException e) {
            return Text.getFallbackMessageOrTostring(text, "");
        }
    }
}
