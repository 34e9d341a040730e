/*
 * Serves GET /api/records/{id}/similar and returns records similar to the requested one as view
 * models. The record, current department and a configured maximum count go to the similarity
 * loader. Its result then goes, with the caller's authentication and locale, to the converter that
 * shapes the returned list.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.SimilarRecordsLoader;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Hidden
@ResponseBody
@RequiredArgsConstructor
@RequestMapping("/api/records")
public class SimilarDocumentsApiController extends GenericApiController {

    @NonNull
    private final SimilarRecordsLoader similarRecordsLoader;

    @NonNull
    private final ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableRecordsConverter;

    /**
     * get() is called on every request rather than once at construction, so each call uses
     * whatever maximum the provider yields at that moment.
     */
    @NonNull
    private final Provider<Integer> similarMaxCountProvider;

    /**
     * The id path segment is bound straight to a Record parameter, so the method receives the
     * record itself rather than its id.
     */
    @GetMapping("/{id}/similar")
    public List<ViewableRecord> getAllByDocument(@PathVariable("id") Record record,
                                                 @CurrentDepartment Department ctx,
                                                 UserAuthentication currentAuth,
                                                 Locale locale) {
        // The loaded list is passed on unchanged, so its order and size are whatever the loader
        // returns for this record, department and cap.
        List<Record> records = similarRecordsLoader.getAllByRecord(record, ctx, similarMaxCountProvider.get());
        // Conversion takes the caller, department and locale, so the same records can render
        // differently for different users or languages.
        return recordsToViewableRecordsConverter.convert(records, currentAuth, ctx, locale);
    }
}
