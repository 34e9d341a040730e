package cz.sollania.portaro.business.update;

import java.util.ArrayList;
import java.util.List;

import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Updater existujiciho {@link SUBJECT}, ktery je slozen ze zretezeni updateru daneho {@link SUBJECT}.
 *
 * @param <SUBJECT> co to modifikuje
 * @param <CTX>     kontext zmen
 */
@NoArgsConstructor
public class CompositeSubjectUpdater<SUBJECT, CTX> implements SubjectUpdater<SUBJECT, CTX> {

	private final @NonNull List<SubjectUpdater<SUBJECT, CTX>> updaters = new ArrayList<>();

	public CompositeSubjectUpdater<SUBJECT, CTX> add(SubjectUpdater<SUBJECT, CTX> updaterForThatType) {
		updaters.add(updaterForThatType);
		return this;
	}

	@Override
	public SUBJECT update(SUBJECT subject, CTX ctx) {
		for (SubjectUpdater<SUBJECT, CTX> updater : updaters) {
			// Each updater gets the result of the previous one, so order matters and a returned
			// replacement object is passed on.
			subject = updater.update(subject, ctx);
		}
		// With no updaters the input subject is returned unchanged.
		return subject;
	}
	
}
