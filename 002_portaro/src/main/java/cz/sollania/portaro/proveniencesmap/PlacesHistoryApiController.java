/*
 * Web API for the places-history map under the "/api" prefix. A POST with optional criteria
 * returns the matching places from the loader, the refill endpoint runs the updater and wraps its
 * report in a successful save response, and the form endpoint builds the search form from an empty
 * request for the current department. The controller holds no state beyond its three injected
 * collaborators.
 */
package cz.sollania.portaro.proveniencesmap;

import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.form.FormByFormObjectFactory;
import cz.sollania.portaro.web.GenericApiController;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping
@ResponseBody
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"historicalPlaceLoader", "historicalPlaceUpdater", "formByFormObjectFactory"})))
public class PlacesHistoryApiController extends GenericApiController {

    // Resolves to "/api/places-history", with "/refill" and "/form" appended for the two constants
    // below.
    public static final String PLACES_HISTORY_URL = "/api" + PlacesHistoryPageRedirectController.PLACES_HISTORY_URL_PART;

    public static final String PLACES_HISTORY_URL_FILL = "/api" + PlacesHistoryPageRedirectController.PLACES_HISTORY_URL_PART + "/refill";

    public static final String PLACES_HISTORY_URL_FORM = "/api" + PlacesHistoryPageRedirectController.PLACES_HISTORY_URL_PART + "/form";

    @NonNull private final HistoricalPlaceLoader historicalPlaceLoader;

    @NonNull private final HistoricalPlaceUpdater historicalPlaceUpdater;

    @NonNull private final FormByFormObjectFactory formByFormObjectFactory;

    @PostMapping(PLACES_HISTORY_URL)
    public List<HistoricalPlace> getAll(@RequestBody(required = false) HistoricalPlacesRequest request) {
        return historicalPlaceLoader.getAllByQuery(request);
    }

    // No HTTP method is given, so this endpoint answers any method on the refill path.
    @RequestMapping(value = PLACES_HISTORY_URL_FILL, produces = MediaType.APPLICATION_JSON_VALUE)
    public ActionResponse refill() {
        HistoricalPlaceUpdaterReport result = historicalPlaceUpdater.refill();
        return FinishedSaveResponse.ok(result);
    }

    @GetMapping(PLACES_HISTORY_URL_FORM)
    public Form getForm(@CurrentDepartment Department department) {
        final HistoricalPlacesRequest emptyRequest = HistoricalPlacesRequest.getEmptyRequest();
        // The empty request gives the form its shape; the form is created first and the field
        // definitions are then added from the same object's annotations, for the same department.
        Form formSetting = formByFormObjectFactory.createFormByFormObject(emptyRequest, department);
        formSetting = formByFormObjectFactory.addFieldsByFormObject(formSetting, emptyRequest, department);
        return formSetting;
    }

}
