/*
 * Lists every exemplar status from the injected codebook at the root path, and returns one status,
 * keyed by integer id, at a child path. Each return value is written straight into the response
 * body.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@ResponseBody
@RequestMapping("/api/exemplar-statuses")
@AllArgsConstructor
public class ExemplarStatusApiController extends GenericApiController {

	/**
	 * Lombok's generated constructor throws a NullPointerException if this codebook is null.
	 */
	@NonNull
	private final Codebook<ExemplarStatus, Integer> exemplarStatusLoader;

	@RequestMapping
	public List<ExemplarStatus> getAll() {
		return this.exemplarStatusLoader.getAll();
	}

	@RequestMapping("{status}")
	public ExemplarStatus getById(@PathVariable("status") final ExemplarStatus status) {
		return status;
	}
}
