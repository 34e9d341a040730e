/*
 * Evaluates a signed sum of account entries over a collection of PowerkeyEvents. A formula holds
 * an ordered list of Additions. calculateRich applies every Addition to every event through
 * ComputedDuration.compute, which yields the event's duration, its negation or zero, depending on
 * PowerkeyEvent.matches and the sign. It folds the results into a total duration plus the set of
 * accounts that contributed positive time, and calculate keeps only the duration.
 */
package cz.sollania.portaro.ext.powerkey;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class AccountValueFormula
{
	/**
	 * plus and minus append to this list in place, which the ArrayList from zero() and unknown()
	 * accepts, while the List.of from sumOf(Addition...) rejects it with
	 * UnsupportedOperationException.
	 */
	@NonNull private final List<Addition> additions;

	public static AccountValueFormula zero()
	{
		return new AccountValueFormula(new ArrayList<>());
	}

	/**
	 * Evaluates to Duration.ZERO with an empty account set, exactly like zero(), and each call
	 * gets its own list.
	 */
	public static AccountValueFormula unknown()
	{
		return zero();
	}

	public static AccountValueFormula sumOf(@NonNull DayRestrictedAccount... dayRestrictedAccounts)
	{
		return new AccountValueFormula(Arrays.stream(dayRestrictedAccounts)
				.map(Addition::plus)
				.collect(Collectors.toList())
		);
	}

	public static AccountValueFormula sumOf(@NonNull Addition... additions)
	{
		return new AccountValueFormula(List.of(additions));
	}

	public AccountValueFormula plus(@NonNull DayRestrictedAccount dayRestrictedAccount)
	{
		additions.add(Addition.plus(dayRestrictedAccount));
		return this;
	}

	public AccountValueFormula minus(@NonNull DayRestrictedAccount dayRestrictedAccount)
	{
		additions.add(Addition.minus(dayRestrictedAccount));
		return this;
	}

	public Duration calculate(Collection<PowerkeyEvent> pwkEvents)
	{
		return calculateRich(pwkEvents).duration();
	}

	/**
	 * An event matched by two Additions counts twice, and an empty formula or an empty event
	 * collection yields ComputedDuration.zero().
	 */
	public ComputedDuration calculateRich(Collection<PowerkeyEvent> pwkEvents)
	{
		return additions.stream()
				.flatMap(addition -> calculateSingleAddition(pwkEvents, addition))
				.reduce(ComputedDuration.zero(), ComputedDuration::plus);
	}

	private Stream<ComputedDuration> calculateSingleAddition(Collection<PowerkeyEvent> pwkEvents, Addition addition)
	{
		return pwkEvents.stream()
				.map(pwkEvent -> ComputedDuration.compute(pwkEvent, addition.dayRestrictedAccount().account(), addition.dayRestrictedAccount().dayType(), addition.positive()));
	}

	@Override
	public String toString()
	{
		String formulaString = additions.stream()
				.map(Addition::toString)
				.collect(Collectors.joining(""));
		// Only a leading plus is stripped, so +X-Y prints as AccountsFormula{X-Y} while -X+Y keeps
		// its minus; X and Y are the DayRestrictedAccount text.
		if (formulaString.startsWith("+"))
		{
			formulaString = formulaString.substring(1);
		}
		return "AccountsFormula{" + formulaString + '}';
	}

	/**
	 * @param positive Whether or not duration should be added when given DayRestrictedAccount is matched
	 */
	public record Addition(
			boolean positive,
			@NonNull
			DayRestrictedAccount dayRestrictedAccount
	)
	{
		public static Addition plus(@NonNull DayRestrictedAccount dayRestrictedAccount)
		{
			return new Addition(true, dayRestrictedAccount);
		}

		public static Addition minus(@NonNull DayRestrictedAccount dayRestrictedAccount)
		{
			return new Addition(false, dayRestrictedAccount);
		}

		@Override
		public String toString()
		{
			return (positive ? "+" : "-") + dayRestrictedAccount;
		}
	}

	public record ComputedDuration(
			Duration duration,
			Set<Account> positiveDurationAccounts)
	{
		public static ComputedDuration zero()
		{
			return new ComputedDuration(Duration.ZERO, Set.of());
		}

		public static ComputedDuration compute(PowerkeyEvent pwkEvent, @NonNull Account account, @NonNull AccountDayType dayType, boolean addAsPositiveWhenMatches)
		{
			if (pwkEvent.matches(account, dayType))
			{
				return new ComputedDuration(addAsPositiveWhenMatches ? pwkEvent.duration() : pwkEvent.duration().negated(),
						addAsPositiveWhenMatches ? Set.of(account) : Set.of());
			}

			return zero();
		}

		/**
		 * The right operand's accounts are kept only when its duration is positive, so subtracted
		 * entries and zero-length matches never enter the set, although the total may go negative;
		 * for example (8h,{A26}) plus (-10h,{}) gives (-2h,{A26}).
		 */
		public ComputedDuration plus(ComputedDuration computedDuration)
		{
			Set<Account> positiveDurationAccounts = new HashSet<>(this.positiveDurationAccounts);
			if (computedDuration.duration().isPositive())
			{
				positiveDurationAccounts.addAll(computedDuration.positiveDurationAccounts());
			}

			return new ComputedDuration(duration.plus(computedDuration.duration()), positiveDurationAccounts);
		}
	}
}
