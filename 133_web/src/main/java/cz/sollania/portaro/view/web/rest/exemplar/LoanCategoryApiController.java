/*
 * Serves the loan-category codebook over REST. The root path returns the full list, and a child
 * path returns the single category that its String key resolves to.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@ResponseBody
@RequestMapping("/api/loan-categories")
@AllArgsConstructor
public class LoanCategoryApiController extends GenericApiController {

	@NonNull
	private final Codebook<LoanCategory, String> loanCategoryLoader;

	/**
	 * No HTTP method is named, so this mapping answers any method on the root path.
	 */
	@RequestMapping
	public List<LoanCategory> getAll() {
		return this.loanCategoryLoader.getAll();
	}

	@RequestMapping("{loanCategory}")
	public LoanCategory getById(@PathVariable("loanCategory") final LoanCategory loanCategory) {
		// The lookup from key to category happens during argument binding, before this method
		// runs, so no codebook call is needed here.
		return loanCategory;
	}
}
