/*
 * Reads transactions from the platby table. Each public method supplies only a WHERE condition to
 * load. load runs the query inside the read-only transaction template, orders the rows by datcas
 * and then id_platby, maps them to entities and converts the whole list in one converter call.
 * getById turns an empty result into ItemNotFoundException. getAllOn and getAllPositive return an
 * empty list without querying when a department list is given but empty.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Loads transactions from platby, ordered by creation time.
 */
@RequiredArgsConstructor
public class SpringDbTransactionLoader implements TransactionLoader {

    private static final String TABLE = "platby";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final TransactionTemplate readonlyTransactionTemplate;
    @NonNull private final RowMapper<TransactionEntity> rowMapper;
    @NonNull private final Converter<List<TransactionEntity>, List<Transaction>> entitiesToTransactionsConverter;

    @Override
    public Transaction getById(@NonNull Integer id) {
        List<Transaction> found = load(sq -> sq.where().eq("id_platby", id));
        if (found.isEmpty()) {
            throw new ItemNotFoundException(Transaction.class, id);
        }
        // id_platby is the entity id, so at most one row is expected, and the first one is
        // returned.
        return found.getFirst();
    }

    @Override
    public List<Transaction> getAll(BasicUser owner) {
        // The owner must not be null here, because its id is read at once.
        return load(sq -> sq.where().eq("fk_uziv_vlastnik", owner.getId()));
    }

    @Override
    public List<Transaction> getAllOn(BasicUser owner, List<Department> departments) {
        // An empty department list could match nothing, so the query is skipped.
        if (departments.isEmpty()) {
            return List.of();
        }
        return load(sq -> sq.where()
                .eq("fk_uziv_vlastnik", owner.getId())
                .and().in("fk_pujc", ListUtil.getListOfIds(departments)));
    }

    @Override
    public List<Transaction> getAllPositive(@Nullable BasicUser owner, @Nullable Instant inclusiveFrom, @Nullable Instant exclusiveTo, @Nullable List<Department> cashierDepartments, @Nullable List<Department> departments) {
        // A null list means no restriction on that column, while an empty list means nothing can
        // match.
        if ((cashierDepartments != null && cashierDepartments.isEmpty()) || (departments != null && departments.isEmpty())) {
            return List.of();
        }
        return load(sq -> {
            // Only sums above zero count, so debts and zeroed, cancelled transactions are left
            // out.
            sq.where().gt("castka", 0);
            // a debt paid from credit brings no money (the credit was the payment that paid it)
            sq.where().and().notExists(credit -> {
                credit.select("1");
                credit.from("platby_placeni");
                // eqRaw compares the two columns, which ties the subquery to the outer platby row.
                // A transaction with no fk_platby_placeni finds no credit payment and stays in the
                // result.
                credit.where().eqRaw("platby_placeni.id_platby_placeni", "platby.fk_platby_placeni").and().eq("platby_placeni.provider", CreditBalanceDebtHandler.CREDIT_PROVIDER);
            });
            if (owner != null) {
                sq.where().and().eq("fk_uziv_vlastnik", owner.getId());
            }
            if (inclusiveFrom != null) {
                sq.where().and().gtEq("datcas", inclusiveFrom);
            }
            // For example, an exclusiveTo at 14:00 on some day is first reduced to that day's date
            // in the library's zone. The bound then becomes the exclusive end from ofDay, so
            // transactions later that same day still match.
            if (exclusiveTo != null) {
                // the prints' to-date is a day (date-only, its midnight in the library's zone): that whole day is taken
                sq.where().and().lt("datcas", DatetimeRange.ofDay(exclusiveTo.atZone(CoreConstants.CZECH_TIME_ZONE_ID).toLocalDate(), CoreConstants.CZECH_TIME_ZONE_ID).exclusiveToDate());
            }
            if (cashierDepartments != null) {
                // Cashier departments filter on fk_pujc_pokladna and departments filter on
                // fk_pujc. Both filters can apply at once.
                sq.where().and().in("fk_pujc_pokladna", ListUtil.getListOfIds(cashierDepartments));
            }
            if (departments != null) {
                sq.where().and().in("fk_pujc", ListUtil.getListOfIds(departments));
            }
        });
    }

    @Override
    public List<Transaction> getAllByPayment(Integer paymentId) {
        return load(sq -> sq.where().eq("fk_platby_placeni", paymentId));
    }

    private List<Transaction> load(Consumer<SelectQuery> whereModifier) {
        // The query and the conversion of its entities both run inside the one read-only
        // transaction template call.
        return readonlyTransactionTemplate.execute(_ -> {
            SelectQuery sq = queryFactory.newSelectQuery();
            sq.from(TABLE);
            whereModifier.accept(sq);
            // The ordering is added after the caller's conditions. id_platby breaks ties between
            // equal datcas values, so the list order is stable.
            sq.orderBy().addAsc("datcas", "id_platby");
            List<TransactionEntity> entities = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), rowMapper);
            return entitiesToTransactionsConverter.convert(entities);
        });
    }
}
