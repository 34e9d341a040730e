/*
 * Runs the delegate's state update on the given executor under a fixed background-job
 * authentication, built from the auth user and root department providers. It then blocks the
 * caller until the update finishes, so the delegate runs without the caller's own authentication.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.user.User;

import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class IsolatedAuthPaymentStateUpdater<PAYMENT extends Payment> implements PaymentStateUpdater<PAYMENT> {

	@NonNull
	private final PaymentStateUpdater<PAYMENT> delegate;

	@NonNull
	private final AuthenticationHolder authenticationHolder;

	@NonNull
	private final Provider<@NonNull User> authUserProvider;

	@NonNull
	private final Provider<Department> rootCtxProvider;

	@NonNull
	private final ExecutorService executorService;

	@Override
	public PAYMENT updateState(PAYMENT payment) {
		// Both providers are queried on every call, before the task is handed to the executor;
		// join makes the call synchronous for the caller.
		return authenticationHolder.<PAYMENT>asyncAuthenticated(
				StaticSuccessAuthentication.authenticatedForBackgroundJobs(authUserProvider.get(), rootCtxProvider.get()),
				executorService,
				() -> delegate.updateState(payment)
		).join();
	}
}
