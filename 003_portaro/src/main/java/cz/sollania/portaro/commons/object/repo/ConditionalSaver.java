package cz.sollania.portaro.commons.object.repo;

import static cz.sollania.portaro.commons.licence.FeatureNotEnabledException.throwIfNot;
import static cz.sollania.portaro.commons.localization.Texts.ofNative;

import cz.sollania.portaro.commons.licence.FeatureNotEnabledException;

import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

/**
 * A conditional saving decorator that enables or disables the saving operation
 * based on a given condition. If the feature is not enabled, an exception is thrown.
 *
 * @param <E>   the generic type of the input entity
 * @param <RET> the generic type of the returned result
 */
@RequiredArgsConstructor
public class ConditionalSaver<E, RET> implements Saver<E, RET> {

	/**
	 * Function determining whether the saving operation is enabled.
	 */
	@NonNull private final Function<E, @NonNull Boolean> enabledResolver;

	/**
	 * The delegate saver responsible for performing the actual save operation.
	 */
	@NonNull private final Saver<E, RET> delegate;

	/**
	 * The name of the feature associated with this conditional saver.
	 */
	@NonNull private final String featureName;

	/**
	 * Checks whether the saving operation is enabled for the given input.
	 *
	 * @param input the input object to evaluate
	 * @return {@code true} if saving is enabled, otherwise {@code false}
	 */
	public boolean isEnabled(E input){
		// Unboxing the resolver's Boolean throws NullPointerException if the resolver returns
		// null.
		return enabledResolver.apply(input);
	}

	/**
	 * Saves the given input entity if the feature is enabled.
	 *
	 * @param input the input entity to be saved
	 * @return the result of the save operation
	 * @throws FeatureNotEnabledException if saving is not enabled
	 */
	@Override
	@Transactional
	@NonNull
	public RET save(@NonNull E input){
		// The check runs before the delegate, so a disabled feature never reaches the underlying
		// saver. It runs inside the transaction, so the thrown exception lets the transaction roll
		// back.
		throwIfNot(isEnabled(input), featureName, ofNative("Feature %s is not enabled".formatted(featureName)));
		return delegate.save(input);
	}

}
