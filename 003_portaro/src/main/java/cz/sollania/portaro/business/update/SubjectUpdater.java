package cz.sollania.portaro.business.update;

/**
 * Updater existujiciho {@link SUBJECT} a implementace vykonava jeho patricne specializovane modifikace.
 *
 * @param <SUBJECT> co to modifikuje
 * @param <CTX>     kontext zmen
 */
public interface SubjectUpdater<SUBJECT, CTX> {
	/**
	 * May return a different instance than it was given; callers must use the returned value.
	 */
	SUBJECT update(SUBJECT subject, CTX ctx);
}
