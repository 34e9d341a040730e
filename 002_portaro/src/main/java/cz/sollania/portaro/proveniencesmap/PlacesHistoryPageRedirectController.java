/*
 * Sends a plain "/places-history" page request to the matching hash-bang route of the client-side
 * application.
 */
package cz.sollania.portaro.proveniencesmap;

import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import lombok.NoArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping
@NoArgsConstructor(onConstructor = @__())
public class PlacesHistoryPageRedirectController extends GenericPageController {

    public static final String PLACES_HISTORY_URL_PART = "/places-history";

    @RequestMapping(PLACES_HISTORY_URL_PART)
    public ModelAndView view() {
        // The target is "/#!/places-history", so the browser loads the root page and the client
        // router shows the view.
        return ModelAndPageViewFactory.redirect("/#!" + PLACES_HISTORY_URL_PART);
    }
}
