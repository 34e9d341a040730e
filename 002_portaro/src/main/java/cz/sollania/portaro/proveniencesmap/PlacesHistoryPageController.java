/*
 * Handles requests to /places-history by redirecting to the public context path, with that same
 * route placed after a #! fragment marker.
 */
package cz.sollania.portaro.proveniencesmap;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@AllArgsConstructor(onConstructor_ = {@ConstructorProperties({"publicContextPath"})})
@RequestMapping
public class PlacesHistoryPageController extends GenericPageController {

    public static final String PLACES_HISTORY_URL_PART = "/places-history";

    @NonNull
    private final Provider<@NonNull String> publicContextPath;

    @RequestMapping(PLACES_HISTORY_URL_PART)
    public ModelAndView view() {
        // If the provider returns "/portaro", the target is "/portaro/#!/places-history"; the
        // provider is read on each request.
        String url = String.format("%s/#!%s", publicContextPath.get(), PLACES_HISTORY_URL_PART);
        return ModelAndPageViewFactory.redirect(url);
    }
}
