/*
 * Exposes replacement ways, keyed by String, through two endpoints: the root path lists them all
 * from the codebook, and a child path returns one of them.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.exemplar.replacementway.ReplacementWay;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@ResponseBody
@RequestMapping("/api/replacement-ways")
@AllArgsConstructor
public class ReplacementWayApiController extends GenericApiController {

	@NonNull
	private final Codebook<ReplacementWay, String> replacementWayLoader;

	@RequestMapping
	public List<ReplacementWay> getAll() {
		return this.replacementWayLoader.getAll();
	}

	@RequestMapping("{id}")
	public ReplacementWay getById(@PathVariable("id") final ReplacementWay replacementWay) {
		// The id segment is already bound to a ReplacementWay at this point, so the method just
		// returns it.
		return replacementWay;
	}
}
