package cz.sollania.portaro.business.update;

import java.util.LinkedHashMap;

import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Updater existujiciho {@link SUBJECT}, ktery deleguje volani na jine implementace updateru podle typu dodaneho {@link SUBJECT}. Tj.
 * nezajima ho, jak si implementace specializuje svoje chovani podle typu, je mu to jedno.
 *
 * @param <SUBJECT> co to modifikuje
 * @param <CTX>     kontext zmen
 */
@NoArgsConstructor
public class SubjectClassDispatchingSubjectUpdater<SUBJECT, CTX> implements SubjectUpdater<SUBJECT, CTX> {

	private final @NonNull LinkedHashMap<Class<? extends SUBJECT>, SubjectUpdater<? extends SUBJECT, CTX>> paymentTypesToUpdaters = new LinkedHashMap<>();
	
	public <CONCRETE_SUBJECT extends SUBJECT> SubjectClassDispatchingSubjectUpdater<SUBJECT, CTX> withUpdaterFor(Class<CONCRETE_SUBJECT> paymentType, SubjectUpdater<CONCRETE_SUBJECT, CTX> updaterForThatType) {
		paymentTypesToUpdaters.put(paymentType, updaterForThatType);
		return this;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public SUBJECT update(SUBJECT subject, CTX ctx) {
		var updater = paymentTypesToUpdaters.entrySet()
				.stream()
				.filter(entry -> entry.getKey().isInstance(subject))
				.findFirst()
				.orElseThrow(() -> new IllegalStateException("Cannot find acceptable payment state updater for payment %s".formatted(subject)))
				.getValue();
		// Raw cast is sound because the chosen updater was registered for a class the subject is
		// an instance of.
		return (SUBJECT) ((SubjectUpdater) updater).update(subject, ctx);
	}
	
}
