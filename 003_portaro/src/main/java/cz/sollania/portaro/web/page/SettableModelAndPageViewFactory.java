/*
 * Builds the ModelAndView for a page controller: it resolves the request's locale, asks the
 * current page factory for the shared page model, merges the controller's model with four extra
 * entries and resolves the named template. The current page factory is the only mutable state, and
 * it can be replaced through its setter after construction. If the constructor receives a
 * placeholder such as NotInitializedYetCurrentPageFactory, every page view fails until the setter
 * is called. The controller's model and dialogs are serialized with the injected mapper. A handler
 * that produces exactly one concrete media type has that type set as the response's content type
 * before the template renders.
 */
package cz.sollania.portaro.web.page;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.localization.TranslationResolver;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.localization.ViewTranslator;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;
import lombok.Setter;

import org.springframework.http.MediaType;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;

/**
 * Creates page views: the template of the given name rendered with the page model, the current page
 * model (currentPage), a translator of the page (translator), the page model as json (modelJson) and the
 * page's dialogs as json (dialogsJson).
 * The current page factory is set after the start (it needs beans created later).
 */
public class SettableModelAndPageViewFactory extends ModelAndPageViewFactory {

    @Setter
    @NonNull
    private CurrentPageFactory<?> currentPageFactory;
    @NonNull private final ObjectMapper objectMapper;
    @NonNull private final Translator<Department> translator;
    @NonNull private final TranslationResolver<Department> translationResolver;
    @NonNull private final LocaleResolver localeResolver;
    @NonNull private final ViewResolver viewResolver;

    public SettableModelAndPageViewFactory(@NonNull CurrentPageFactory<?> currentPageFactory,
                                           @NonNull ObjectMapper objectMapper,
                                           @NonNull Translator<Department> translator,
                                           @NonNull TranslationResolver<Department> translationResolver,
                                           @NonNull LocaleResolver localeResolver,
                                           @NonNull ViewResolver viewResolver) {
        this.currentPageFactory = currentPageFactory;
        this.objectMapper = objectMapper;
        this.translator = translator;
        this.translationResolver = translationResolver;
        this.localeResolver = localeResolver;
        this.viewResolver = viewResolver;
    }

    @Override
    public ModelAndView pageView(@NonNull String viewName, @NonNull Department currentDepartment, @NonNull HttpServletRequest request, @NonNull Map<String, ?> model, @NonNull List<ActionResponse> dialogs) {
        // One locale serves the page model, the view translator and template resolution, so all
        // three agree.
        Locale locale = localeResolver.resolveLocale(request);
        // The shared page model is created anew on every call. An exception from the factory
        // propagates to the caller; the error resolver's html branch catches it and falls back to
        // plain html.
        Object currentPage = currentPageFactory.create(currentDepartment, locale, request);
        // Dialogs are attached only when the page model is a LocalizableView, and other model
        // types still get them as dialogsJson. An empty list is not set, which leaves the view's
        // default empty list.
        if (currentPage instanceof LocalizableView localizableView && !dialogs.isEmpty()) {
            localizableView.withDialogs(dialogs);
        }
        // Copying leaves the caller's map untouched, which matters because it may be immutable
        // (the error page passes a Map.of). The puts that follow overwrite any controller entries
        // with the same four names.
        Map<String, Object> viewModel = new HashMap<>(model);
        viewModel.put("currentPage", currentPage);
        // A new ViewTranslator per page binds the department and locale, so templates translate
        // without passing them.
        viewModel.put("translator", new ViewTranslator<>(currentDepartment, locale, translationResolver, translator));
        // Only the controller's model is serialized, not the added entries, so currentPage and
        // translator never go through Jackson.
        viewModel.put("modelJson", toJson(model));
        viewModel.put("dialogsJson", toJson(dialogs));
        View view = resolveView(viewName, locale);
        // a handler producing one type (e.g. the RSS feed's application/rss+xml) is answered in it, not in the template's text/html
        if (request.getAttribute(HandlerMapping.PRODUCIBLE_MEDIA_TYPES_ATTRIBUTE) instanceof Set<?> types && types.size() == 1 && types.iterator().next() instanceof MediaType type && type.isConcrete()) {
            // The condition admits only a set of exactly one concrete type, so a wildcard or
            // several producible types leave the resolved view as it is. The template is copied to
            // its own local so the lambda can capture it, since view is reassigned and is not
            // effectively final.
            View template = view;
            view = (viewModelToRender, req, response) -> {
                response.setContentType(type.toString());
                template.render(viewModelToRender, req, response);
            };
        }
        // The returned view is either the resolved template or the wrapper around it; both render
        // the same viewModel.
        return new ModelAndView(view, viewModel);
    }

    /**
     * Every failure comes out as an IllegalStateException naming the view. Because the catch
     * covers Exception, the "No view template" exception thrown for a null result is itself
     * wrapped and becomes the cause.
     */
    private View resolveView(@NonNull String viewName, @NonNull Locale locale) {
        try {
            View view = viewResolver.resolveViewName(viewName, locale);
            if (view == null) {
                throw new IllegalStateException("No view template %s".formatted(viewName));
            }
            return view;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot resolve view %s".formatted(viewName), e);
        }
    }

    /**
     * Used for both the model map and the dialogs list; checked Jackson failures are rethrown
     * unchecked.
     */
    private String toJson(@NonNull Object model) {
        try {
            return objectMapper.writeValueAsString(model);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Cannot serialize page model to json", e);
        }
    }
}
