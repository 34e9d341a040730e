/*
 * Reads and saves reader categories. GET returns every category from an injected all-values
 * provider. POST validates the request body through @ValidFormObject and then maps it field by
 * field onto a new ReaderCategory. It saves that category through the injected saver and answers
 * with a saved response built from what the saver returned.
 */
package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Hidden
@RequestMapping("/api/reader-categories")
@ResponseBody
@RequiredArgsConstructor
@Slf4j
public class ReaderCategoryApiController extends GenericApiController {

	@NonNull
	private final AllValuesProvider<ReaderCategory> readerCategoryLoader;

	@NonNull
	private final Saver<ReaderCategory, ReaderCategory> readerCategorySaver;

	/**
	 * Returns the full list with no filtering or paging.
	 */
	@GetMapping
	public List<ReaderCategory> getAll() {
		return readerCategoryLoader.getAll();
	}

	/**
	 * Validation happens before the method body, so the mapping only ever sees a request that
	 * passed the form rules.
	 */
	@PostMapping
	public ActionResponse save(@RequestBody @ValidFormObject ReaderCategoryCreationRequest request) {

		var readerCategory = mapCreationRequestToReaderCategory(request);

		// The variable is reassigned so that the response carries the object returned by the saver
		// rather than the one that was built here.
		readerCategory = readerCategorySaver.save(readerCategory);

		return FinishedSaveResponse.saved(readerCategory);
	}

	/**
	 * The id is taken from the request as it stands, so whether a save creates a new category or
	 * changes an existing one is up to the saver.
	 */
	private ReaderCategory mapCreationRequestToReaderCategory(@NonNull ReaderCategoryCreationRequest request) {
		// The registration period, fee, flags and loan and reservation limits are saved to def_ctenkat.
		ReaderCategory readerCategory = new ReaderCategory(request.getId(), request.getName());
		// Each setter copies exactly one request property, and anything the request does not carry
		// stays at the category's constructor default.
		readerCategory.setLoanCountLimit(request.getLoanCountLimit());
		readerCategory.setReservationsCountLimit(request.getReservationsCountLimit());
		readerCategory.setRegistrationDurationMonths(request.getRegistrationDurationMonths());
		readerCategory.setRegistrationFee(request.getRegistrationFee());
		readerCategory.setLendingAllowed(request.getLendingAllowed());
		readerCategory.setRemindingActive(request.getRemindingActive());
		readerCategory.setGroupable(request.getGroupable());
		return readerCategory;
	}

}
