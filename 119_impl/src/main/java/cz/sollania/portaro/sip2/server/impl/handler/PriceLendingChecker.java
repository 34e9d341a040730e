/*
 * Rejects a lending when the exemplar's price is greater than a per-department maximum. It throws
 * a Sip2HandleException that carries a coded screen message and an English technical message with
 * the price and exemplar.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.lending.check.LendingChecker;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;

import java.math.BigDecimal;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PriceLendingChecker implements LendingChecker {

	@NonNull
	private final ContextualProvider<Department, @NonNull Integer> maxPriceProvider;

	@Override
	public void check(@NonNull InternalLendingCommand command) {
		// The ceiling is looked up against the command's department context, so departments can
		// have different limits.
		@NonNull Integer maxPrice = maxPriceProvider.getOn(command.ctx());
		// The Integer limit is converted with BigDecimal.valueOf so it can be compared with the
		// BigDecimal price amount.
		if (NumberUtil.isGt(command.exemplar().getPrice().amount(), BigDecimal.valueOf(maxPrice))) {
			throw new Sip2HandleException(
					Texts.ofMessageCoded("SIP2.NelzePujcitSP3"),
					"Cannot lend, too high exemplar price %s (of exemplar %s)".formatted(command.exemplar().getPrice().amount(), command.exemplar())
			);
		}
	}
}
