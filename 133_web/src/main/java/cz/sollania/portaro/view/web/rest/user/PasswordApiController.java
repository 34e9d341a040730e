/*
 * Offers two GET endpoints around the injected PasswordEncoder. One turns a password into a hash,
 * and the other tells whether a password matches a given hash. Both wrap their answer as native
 * text in a FinishedActionResponse.
 */
package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Hidden
@RequestMapping("/api/passwords")
@ResponseBody
@RequiredArgsConstructor
@Slf4j
public class PasswordApiController extends GenericApiController {

	@NonNull
	private final PasswordEncoder passwordEncoder;

	@GetMapping("encode")
	public ActionResponse encode(@RequestParam("password") String password) {

		// With salting encoders, encoding the same password twice can give different strings.
		// Compare through check rather than by string equality.
		String hash = passwordEncoder.encode(password);

		return new FinishedActionResponse(Texts.ofNative(hash));
	}

	@GetMapping("check")
	public ActionResponse check(@RequestParam("password") String password, @RequestParam("hash") String hash) {

		String resultText;

		// The encoder compares using its own scheme, so the hash must come from a compatible
		// encoder for a match to be found.
		if (passwordEncoder.matches(password, hash)) {
			// The result words are returned as native text, so they are not translated.
			resultText = "Match";
		} else {
			resultText = "Not match";
		}

		return new FinishedActionResponse(Texts.ofNative(resultText));
	}

}
