/*
 * Serves GET /api/documents/visited and returns the records kept in the last-visited list as view
 * models for the current user, department and locale. A request flag decides whether the most
 * recently visited record is included before conversion.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.lastvisiteddocuments.LastVisitedDocumentsList;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The class mapping has no path, so the method's mapping carries the full URL.
 */
@Hidden
@ResponseBody
@RequiredArgsConstructor
@RequestMapping
public class VisitedApiController extends GenericApiController {

    @NonNull
    private final LastVisitedDocumentsList lastVisitedDocuments;

    @NonNull
    private final ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableRecordsConverter;

    /**
     * withLast defaults to true, so a request without the parameter gets the whole list, and
     * withLast=false leaves out the latest visit.
     */
    @GetMapping("/api/documents/visited")
    public List<ViewableRecord> getAll(
            @RequestParam(value = "withLast", defaultValue = "true") boolean withLast,
            @CurrentDepartment Department ctx,
            UserAuthentication currentAuth,
            Locale locale) {
        // Either branch yields a list from the same visited-documents holder; only the most recent
        // entry differs between them.
        List<Record> records = withLast ?
                lastVisitedDocuments.getAllVisitedDocuments() :
                lastVisitedDocuments.getVisitedDocumentsWithoutLastOne();

        // The converter uses the caller, department and locale, so the result depends on who asks
        // and in which language.
        return recordsToViewableRecordsConverter.convert(records, currentAuth, ctx, locale);
    }
}
