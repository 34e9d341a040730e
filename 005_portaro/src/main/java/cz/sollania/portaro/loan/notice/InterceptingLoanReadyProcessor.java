/*
 * Runs a loan-ready notice through the command interceptor. It then passes the notice the
 * interceptor returns, which may be a different one, to the delegate processor and returns the
 * delegate's result.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.business.command.CommandInterceptor;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * Procesor avíza o vyřizované rezervaci nebo objednávce.
 * Intercepturuje operaci před předáním delegátovi.
 */
@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class InterceptingLoanReadyProcessor implements LoanReadyProcessor {

    @NonNull LoanReadyProcessor delegate;

    @NonNull CommandInterceptor<LoanReadyNotice> lendingInterceptor;

    @NonNull
    @Override
    public LoanReadyProcessingResult process(@NonNull LoanReadyNotice notice) {
        // The delegate sees only the intercepted notice, never the original one.
        LoanReadyNotice loanReadyNotice = lendingInterceptor.process(notice);
        return delegate.process(loanReadyNotice);
    }
}
