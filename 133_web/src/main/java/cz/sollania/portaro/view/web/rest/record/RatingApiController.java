/*
 * Exposes one record's rating under /api/records/{id}/rating. GET returns the loaded
 * DocumentRating, and POST stores a numeric value and then reloads the rating for the response.
 * Both handlers first hand the current department to the injected asserter, so if it throws,
 * nothing is loaded or saved.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.evaluation.DocumentRating;
import cz.sollania.portaro.record.evaluation.RatingLoader;
import cz.sollania.portaro.record.evaluation.RatingSaver;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Hidden
@RequestMapping("/api/records/{id}/rating")
@ResponseBody
@AllArgsConstructor
public class RatingApiController extends GenericApiController {

    @NonNull
    private final RatingLoader ratingLoader;
    @NonNull
    private final RatingSaver ratingSaver;
    /**
     * Receives the request's department at the start of both handlers; it is the only
     * per-department check in this controller.
     */
    @NonNull
    private final Consumer<Department> enabledAsserter;

    @GetMapping
    public DocumentRating get(
            @PathVariable("id") Record record,
            @CurrentDepartment Department ctx) {
        enabledAsserter.accept(ctx);
        return ratingLoader.getByRecordId(record.getId());
    }

    @PostMapping
    public ActionResponse save(
            @PathVariable("id") Record record,
            @RequestBody Double value,
            @CurrentDepartment Department ctx) {
        enabledAsserter.accept(ctx);
        // The response is not built from the posted value: the rating is reloaded after the save,
        // so it carries whatever the loader returns for the record once the new value is stored.
        ratingSaver.saveRating(record.getId(), value);
        DocumentRating documentRating = ratingLoader.getByRecordId(record.getId());
        return FinishedSaveResponse.saved(documentRating);
    }

}
