/*
 * Serves the detail view of a single record looked up by a string ID, rate limited under
 * "getRecordPage" and hidden from the API docs. The record is loaded, checked for the RECORD_SHOW
 * permission, and then required to be of type "document" or "authority". Documents additionally
 * notify a show listener, and authorities get their source document ID looked up; both then go to
 * the same view factory.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.document.AuthoritySourceDocumentProvider;
import cz.sollania.portaro.record.view.GenericRecordDetailViewFactory;
import cz.sollania.portaro.record.view.show.RecordShowListener;
import cz.sollania.portaro.view.web.ratelimit.RateLimited;
import cz.sollania.portaro.web.GenericApiController;
import cz.sollania.portaro.web.server.ServerUrl;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import static cz.sollania.portaro.record.RecordSecurityActions.RECORD_SHOW;

@Hidden
@RequestMapping("/api/records")
@ResponseBody
@Slf4j
@RequiredArgsConstructor
public class RecordDetailViewApiController extends GenericApiController {



    // [CPD-OFF]

    @NonNull
    private final ByIdLoadable<

            @NonNull
            Record

            , String> recordStringIdPrefixDispatchingLoader;

    @NonNull
    private final GenericRecordDetailViewFactory genericRecordDetailViewFactory;

    /**
     * Notified only when a document record is shown, never for authorities.
     */
    @NonNull
    private final RecordShowListener documentShowListener;

    /**
     * Consulted only for authority records, to find the document they originate from.
     */
    @NonNull
    private final AuthoritySourceDocumentProvider authoritySourceDocumentProvider;

    // [CPD-ON]

    @GetMapping("{id}/view")
    @RateLimited("getRecordPage")
    public Object show(@PathVariable("id") String id,
                       @CurrentDepartment Department ctx,
                       @ServerUrl String serverUrl,
                       UserAuthentication currentAuth,
                       Locale locale
    ) {

        // The ID stays a string, so the loader decides how to interpret it before the record
        // exists here.
        Record record = recordStringIdPrefixDispatchingLoader.getById(id);

        // The permission check comes before any type handling, so a user without RECORD_SHOW never
        // triggers the show listener or the source lookup.
        securityManager.throwIfCannot(RECORD_SHOW, currentAuth, ctx, record);

        // Any type other than "document" or "authority" ends the request with
        // IllegalStateException, after the permission check has passed.
        if (!record.getType().equals("document") && !record.getType().equals("authority")) {
            throw new IllegalStateException("Unknown type of record %s".formatted(record));
        }
        if (record.getType().equals("document")) {
            documentShowListener.recordShowed(record);
        }

        // Stays empty for documents; only authorities may get a source document ID.
        Optional<UUID> sourceDocumentId = Optional.empty();
        if (record.getType().equals("authority")) {
            sourceDocumentId = authoritySourceDocumentProvider.getAuthoritySourceDocumentId(record);
        }
        // Both record types end here; they differ only in the optional source document ID passed
        // in.
        return genericRecordDetailViewFactory.createView(record, currentAuth, ctx, serverUrl, locale, sourceDocumentId);
    }

}
