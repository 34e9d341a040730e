/*
 * Answers availability queries on one shared path and picks the handler by which request parameter
 * is present: document asks about a whole record, exemplar about a single copy. Both handlers fall
 * back to an anonymous user when no requester is given, wrap their inputs in a request object and
 * hand it to the matching availability service. Only the document variant takes a time window, and
 * only the exemplar variant passes the caller's authentication on. Each handler is rate limited
 * under its own key.
 */
package cz.sollania.portaro.view.web.rest.loan;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.CommonsConstants;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.availability.AppserverDataBackedExemplarAvailability;
import cz.sollania.portaro.loan.availability.DocumentAvailability;
import cz.sollania.portaro.loan.availability.DocumentAvailabilityRequest;
import cz.sollania.portaro.loan.availability.DocumentAvailabilityService;
import cz.sollania.portaro.loan.availability.ExemplarAvailabilityRequest;
import cz.sollania.portaro.loan.availability.ExemplarAvailabilityService;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.NoConcreteUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.view.web.ratelimit.RateLimited;
import cz.sollania.portaro.web.GenericApiController;

import java.time.LocalDate;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@AllArgsConstructor
@Slf4j
@RequestMapping
@ResponseBody
public class AvailabilityApiController extends GenericApiController {

    @NonNull private final DocumentAvailabilityService documentAvailabilityService;
    @NonNull private final ExemplarAvailabilityService exemplarAvailabilityService;


    /**
     * Selected by the presence of the document parameter, which lets it share /api/availability
     * with the exemplar handler below.
     */
    @RequestMapping(value = "/api/availability", params = "document")
    @RateLimited("getDocumentAvailability")
    public DocumentAvailability getDocumentAvailability(
        @RequestParam("document") Record document,
        @RequestParam("requester") Optional<User> requesterOpt,
        @RequestParam(name = "datetimeRange", required = false) NotEmptyBoundedDatetimeRange datetimeRange,
        @CurrentDepartment Department ctx
    ) {
        // An absent requester does not fail the request; availability is then computed for the
        // anonymous user.
        User requester = requesterOpt.orElseGet(NoConcreteUser::anonymousUser);
        // Without a datetimeRange the window is one whole day: today's date comes from
        // LocalDate.now(), which uses the system default zone, while the day's bounds are taken in
        // UTC.
        datetimeRange =
            ObjectUtil.firstNotNull(datetimeRange, DatetimeRange.ofDay(LocalDate.now(), CommonsConstants.UTC));
        return documentAvailabilityService.getDocumentAvailability(
            new DocumentAvailabilityRequest(document, requester, ctx, datetimeRange)
        );
    }

    /**
     * Selected by the exemplar parameter; unlike the document variant it takes no time window and
     * passes the caller's authentication into the request.
     */
    @RequestMapping(value = "/api/availability", params = "exemplar")
    @RateLimited("getExemplarAvailability")
    public AppserverDataBackedExemplarAvailability getExemplarAvailability(
        @RequestParam("exemplar") Exemplar e,
        @RequestParam("requester") Optional<User> requesterOpt,
        @CurrentDepartment Department currentDepartment,
        UserAuthentication currentAuth
    ) {
        // Same requester fallback as the document handler, so a missing requester is treated as
        // the anonymous user.
        User requester = requesterOpt.orElseGet(NoConcreteUser::anonymousUser);
        return exemplarAvailabilityService.getExemplarAvailability(
            new ExemplarAvailabilityRequest(e, requester, currentDepartment, currentAuth)
        );
    }


}
