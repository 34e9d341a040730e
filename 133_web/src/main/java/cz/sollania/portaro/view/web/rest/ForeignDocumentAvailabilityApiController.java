/*
 * Answers availability queries for a document in a foreign database. The database id is resolved
 * to a ForeignDatabase, which is passed with the document id to
 * ForeignDocumentAvailabilityService, and the resulting PlainAvailability is returned as the
 * response body.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.centralindex.ForeignDocumentAvailabilityService;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.loan.availability.PlainAvailability;
import cz.sollania.portaro.record.ForeignDatabase;
import cz.sollania.portaro.view.web.ratelimit.RateLimited;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequiredArgsConstructor
@RequestMapping
@ResponseBody
public class ForeignDocumentAvailabilityApiController extends GenericApiController {

	private final @NonNull ByIdLoadable<ForeignDatabase, Integer> foreignDatabaseLoader;
	private final @NonNull ForeignDocumentAvailabilityService foreignDocumentAvailabilityService;

	/**
	 * The params condition makes this mapping match only when both database and foreignDocument
	 * are present; they bind to int, so non-numeric values fail before the method runs. Calls are
	 * rate-limited under the getForeignDocumentAvailability key.
	 */
	@RequestMapping(value = "/api/foreign-availability", params = {"database", "foreignDocument"})
	@RateLimited("getForeignDocumentAvailability")
	public PlainAvailability getForeignDocumentAvailability(
			@RequestParam(value = "database") int databaseId,
			@RequestParam(value = "foreignDocument") int foreignDocumentId
	) {
		ForeignDatabase fd = foreignDatabaseLoader.getById(databaseId);
		return foreignDocumentAvailabilityService.getDocumentAvailability(fd, foreignDocumentId);
	}

}
