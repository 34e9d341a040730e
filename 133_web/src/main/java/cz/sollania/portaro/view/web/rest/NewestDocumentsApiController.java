/*
 * Returns the newest documents for the current department as viewable records. Every loaded record
 * must pass RECORD_SHOW for the caller before any is converted, so one record the caller may not
 * see makes the whole request fail instead of being left out.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.newestdocuments.NewestDocumentsService;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@ResponseBody
@RequiredArgsConstructor
@RequestMapping("/api/newest-documents")
public class NewestDocumentsApiController extends GenericApiController {
    @NonNull private final NewestDocumentsService newestDocumentsService;
    @NonNull private final ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableRecordsConverter;

    /**
     * With no method given, this mapping answers any HTTP method at the base path.
     */
    @RequestMapping
    public List<ViewableRecord> get(
                               @CurrentDepartment Department ctx,
                               UserAuthentication currentAuth,
                               Locale locale) {
        List<Record> records = newestDocumentsService.getAll(ctx);
        // All checks run before conversion, so nothing is converted or returned if any check
        // throws.
        records.forEach(d -> securityManager.throwIfCannot(RecordSecurityActions.RECORD_SHOW, currentAuth, ctx, d));
        return recordsToViewableRecordsConverter.convert(records, currentAuth, ctx, locale);
    }
}
