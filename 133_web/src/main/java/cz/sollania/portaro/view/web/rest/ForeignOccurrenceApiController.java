/*
 * Exposes two rate-limited REST endpoints that only delegate to injected services: one lists the
 * foreign occurrences of a record, the other returns availability for a single occurrence. Spring
 * binds the raw "record" query parameter and "id" path variable to Record and ForeignOccurrence
 * before either method runs, so a converter for each type must be registered. Both services are
 * constructor-injected through Lombok and null-checked at construction.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.foreigndatabase.ForeignDocumentAvailabilityService;
import cz.sollania.portaro.foreigndatabase.ForeignOccurrence;
import cz.sollania.portaro.foreigndatabase.ForeignOccurrenceLoader;
import cz.sollania.portaro.loan.availability.PlainAvailability;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.view.web.ratelimit.RateLimited;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping
@ResponseBody
@RequiredArgsConstructor
public class ForeignOccurrenceApiController extends GenericApiController {

    @NonNull
    private final ForeignOccurrenceLoader foreignOccurrenceLoader;

    @NonNull
    private final ForeignDocumentAvailabilityService foreignDocumentAvailabilityService;

    /**
     * Lookup and throttling are separate: the rate-limit key here differs from the availability
     * endpoint's, so each is counted on its own.
     */
    @GetMapping("/api/foreign-occurrences")
    @RateLimited("getForeignDocumentOccurrences")
    public List<ForeignOccurrence> getAllByDocument(@RequestParam("record") Record document) {
        return foreignOccurrenceLoader.getAllByRecord(document);
    }

    /**
     * The mapping names no HTTP method, so any method reaches this endpoint, unlike the GET-only
     * one above.
     */
    @RequestMapping("/api/foreign-occurrences/{id}/foreign-availability")
    @RateLimited("getForeignDocumentAvailability")
    public PlainAvailability getForeignDocumentAvailability(@PathVariable("id") ForeignOccurrence foreignOccurrence) {
        return foreignDocumentAvailabilityService.getDocumentAvailability(foreignOccurrence);
    }

}
