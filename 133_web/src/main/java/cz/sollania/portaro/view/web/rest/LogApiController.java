/*
 * Lists the injected Levelable loggers and changes one logger's level by name at runtime.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.logging.Levelable;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/loggers")
@ResponseBody
@RequiredArgsConstructor
public class LogApiController
	extends GenericApiController {

	@NonNull
	private final List<Levelable> levelables;

	/**
	 * Neither mapping sets an HTTP method, so both answer any method, GET and POST alike.
	 */
	@RequestMapping()
	public List<Levelable> query() {
		return levelables;
	}

	@RequestMapping("/{logger:.*}")
	public Levelable editLoggerLevel(@PathVariable("logger") String loggerName,
	                                 @RequestParam("level") String levelString) {

		// The .* path pattern keeps dots in logger names. The level string goes to setLevel
		// exactly as received, and the changed logger is returned.
		Levelable levelable = ListUtil.getById(levelables, loggerName);
		levelable.setLevel(levelString);
		return levelable;

	}
}
