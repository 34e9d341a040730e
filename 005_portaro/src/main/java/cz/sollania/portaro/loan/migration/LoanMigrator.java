/*
 * Moves every non-relic loan of one reader in the context department to another reader within one
 * transaction. It checks permission, then refuses when the source reader has a delayed-return
 * penalty, then searches the loan ids. It rewrites their reader column with a single SQL update
 * and finally records an event listing the moved loans. When the search finds no loans, nothing is
 * written and no event is recorded.
 */
package cz.sollania.portaro.loan.migration;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanId;
import cz.sollania.portaro.loan.LoanSecurityActions;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.penalty.DelayedReturnPenalty;
import cz.sollania.portaro.loan.penalty.DelayedReturnPenaltyService;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.UpdateQuery;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.annotation.Transactional;

/**
 * Prevod vsech neukoncenych vypujcek jednoho ctenare v aktualni pujcovne na jineho. Ctenar s nezaplacenym zpozdnym za
 * opozdene vypujcky prevest nelze, zpozdne by zustalo bez vypujcek.
 */
@RequiredArgsConstructor
public class LoanMigrator {

    /**
     * Code under which each migration event is saved, together with the source id, the target id
     * and the loan ids.
     */
    public static final String EVENT_CODE = "loan-migration";

    @NonNull private final DelayedReturnPenaltyService delayedReturnPenaltyService;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, LoanId> loanIdSearchLoader;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final Eventer eventer;
    @NonNull private final SecurityManager securityManager;

    /**
     * With Spring's transaction handling, the update and the event save commit or roll back
     * together.
     */
    @Transactional
    public void migrate(@NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull LoanMigrationCommand command) {
        // The permission check comes first, so an unauthorised caller triggers no penalty lookup
        // and no search.
        securityManager.throwIfCannot(LoanSecurityActions.LOAN_MIGRATE, currentAuth, ctx, command);

        DelayedReturnPenalty penalty = delayedReturnPenaltyService.getDelayedReturnPenalty(command.source());
        // Both conditions must hold to block. For example, 2 delayed loans with amount 0 pass, and
        // amount 12.50 with 0 delayed loans also passes; only a positive count together with a
        // positive amount throws.
        if (penalty.delayedLoansCount() > 0 && penalty.amount().compareTo(BigDecimal.ZERO) > 0) {
            throw new SourceUserHasDelayedReturnPenaltyException();
        }

        // RangePaging.forAll loads every matching id, not one page. The filters restrict the
        // search to the source reader, all non-relic states and the context department only.
        List<LoanId> loanIds = loanIdSearchLoader.getContent(RangePaging.forAll(), p -> {
            p.set(LoanConstants.SearchParams.LENDER, List.of(command.source()));
            p.set(LoanConstants.SearchParams.LOAN_STATE, LoanState.allNonRelic());
            p.set(CoreSearchParams.DEPARTMENT, List.of(ctx));
        });
        // An empty result returns early, so no update is run and no event is saved.
        if (loanIds.isEmpty()) {
            return;
        }

        UpdateQuery uq = queryFactory.newUpdateQuery();
        uq.update("vypuc2");
        // Sets fk_uziv_cten of the vypuc2 rows to the target's id, for rows whose id_vypuc is
        // among the found loans' realization ids.
        uq.set().add("fk_uziv_cten", command.target().getId());
        uq.where().in("id_vypuc", loanIds.stream().map(LoanId::loanRealizationId).toList());
        jdbcTemplate.update(uq.getSql(), uq.getParamMap());

        // The event lists the same realization ids that the update used.
        eventer.save(EVENT_CODE, currentAuth, ctx, Map.of(
                "source", command.source().getId(),
                "target", command.target().getId(),
                "loans", loanIds.stream().map(LoanId::loanRealizationId).toList()
        ));
    }

    /**
     * Thrown when the source reader has a penalty; it carries a message-coded localized text
     * alongside the plain English exception message.
     */
    @Getter
    public static class SourceUserHasDelayedReturnPenaltyException extends RuntimeException implements UserFriendlyException {

        @NonNull private final cz.sollania.portaro.commons.localization.Text text = Texts.ofMessageCoded("loan.migration.SourceUserHasDelayedReturnPenalty");

        public SourceUserHasDelayedReturnPenaltyException() {
            super("Source user has unpaid delayed return penalty");
        }
    }
}
