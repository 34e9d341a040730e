/*
 * Runtime exception raised when a user rates a record a second time, for example by
 * RatingSaverEvaluatedCheckingProxy. It carries a fixed severity of 2 and a localized text from
 * message code "rating.YouAlreadyEvaluated".
 */
package cz.sollania.portaro.record.evaluation;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.SeveritedException;

import lombok.Getter;
import lombok.NonNull;

public class AlreadyEvaluatedException extends RuntimeException implements SeveritedException, UserFriendlyException {

	@Getter private final int severity = 2;

	@NonNull
	@Getter private final Text text = Texts.ofMessageCoded("rating.YouAlreadyEvaluated");

	public AlreadyEvaluatedException() {
		super("User already evaluated record");
	}
}
