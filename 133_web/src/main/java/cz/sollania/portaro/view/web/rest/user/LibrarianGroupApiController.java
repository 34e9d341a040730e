/*
 * Lists every librarian group held by an injected all-values provider, with no filtering or
 * paging. @Hidden keeps the endpoint out of the generated API docs.
 */
package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.user.role.editor.LibrarianGroup;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Hidden
@RequestMapping("/api/librarian-groups")
@ResponseBody
@RequiredArgsConstructor
public class LibrarianGroupApiController extends GenericApiController {

	@NonNull
	private final AllValuesProvider<LibrarianGroup> librarianGroupLoader;

	/**
	 * Any HTTP method on the base path reaches this handler.
	 */
	@RequestMapping
	public List<LibrarianGroup> query() {
		return librarianGroupLoader.getAll();
	}

}
