/*
 * Searches seekings with SQL built from MapBackedParams and maps each mvs row, together with its
 * seeking_provision rows, into a Seeking. Each inclusion flag narrows the search only when it is
 * explicitly false, and a lookup parameter narrows it only when it is present. Results are ordered
 * by id_mvs; paging and counting are done in memory over the full result list. For each seeking
 * row one more query loads its provisions, and the requester, seeker, department and record are
 * fetched through the injected loaders, so a result of n seekings costs at least n + 1 queries.
 */
package cz.sollania.portaro.loan.ill.persist;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.loan.ill.IllSeekingProvisionList;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.loan.ill.SeekingConstants;
import cz.sollania.portaro.loan.ill.SeekingDesiredExemplar;
import cz.sollania.portaro.loan.ill.SeekingProvision;
import cz.sollania.portaro.loan.ill.SeekingProvisionDeliveryChannel;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.user.BasicUser;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Hledá MVS (řádky mvs s jejich dodávkami ze seeking_provision) podle SeekingConstants.SearchParams a
 * oddělení; parametr, který není zadán, nic neomezuje. Načte i jednu MVS podle jejího id.
 */
@RequiredArgsConstructor
public class SpringDbSeekingSearchLoader implements ParameterizedSearchLoader<MapBackedParams, Seeking>, ByIdLoadable<Seeking, Integer> {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final ByIdLoadable<BasicUser, Integer> basicUserLoader;
    @NonNull private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull private final ByIdLoadable<Record, UUID> recordLoader;

    /**
     * Runs the whole search and then cuts the requested range from the list in memory.
     */
    @Override
    public List<Seeking> getContent(RangePaging paging, Consumer<MapBackedParams> paramsModifier) {
        return paging.range().applyTo(search(MapBackedParams.build(paramsModifier)));
    }

    /**
     * Counts by running the full search and taking the size of the result list.
     */
    @Override
    public int getTotalElements(Consumer<MapBackedParams> paramsModifier) {
        return search(MapBackedParams.build(paramsModifier)).size();
    }

    /**
     * The result order comes from the search, which orders by id_mvs; the customSorting argument
     * is not passed on.
     */
    @Override
    public Chunk<Seeking, RangePaging> getPage(RangePaging paging, @Nullable SortingItem customSorting, MapBackedParams params) {
        return Chunk.ofDefinitelyFinal(getContent(paging, p -> p.setAll(params)));
    }

    @Override
    public int getTotalElements(MapBackedParams params) {
        return search(params).size();
    }

    /**
     * Selects the row by id_mvs and reduces the mapped list to one Seeking with
     * DataUtils.requireSingle, given the Seeking type and the id.
     */
    @Override
    public Seeking getById(@NonNull Integer id) {
        return DataUtils.requireSingle(jdbcTemplate.query("select m.* from mvs m where m.id_mvs = :id", Map.of("id", id), (rs, i) -> mapSeeking(rs)), Seeking.class, id);
    }

    /**
     * Builds the where clause and its arguments step by step; conditions are ANDed, so every given
     * parameter narrows the result further.
     */
    private List<Seeking> search(MapBackedParams p) {
        // Starting with where true lets every later condition be appended as a plain and clause,
        // whichever of them are present.
        StringBuilder where = new StringBuilder("where true");
        Map<String, Object> args = new HashMap<>();
        // Excluding the seeker's view keeps only rows with providers_view true; a null
        // providers_view counts as false, the same as getBoolean reads it in mapSeeking.
        if (Boolean.FALSE.equals(p.get(SeekingConstants.SearchParams.INCLUDE_SEEKERS_VIEW))) {
            where.append(" and coalesce(m.providers_view, false)");
        }
        // Setting both view flags to false makes the two conditions contradict each other, so the
        // search returns no rows.
        if (Boolean.FALSE.equals(p.get(SeekingConstants.SearchParams.INCLUDE_PROVIDERS_VIEW))) {
            where.append(" and not coalesce(m.providers_view, false)");
        }
        if (Boolean.FALSE.equals(p.get(SeekingConstants.SearchParams.INCLUDE_STANDALONE))) {
            where.append(" and m.ziskej_ticket_id is not null");
        }
        if (Boolean.FALSE.equals(p.get(SeekingConstants.SearchParams.INCLUDE_NOT_ACCEPTED))) {
            where.append(" and m.commence_date is not null");
        }
        if (Boolean.FALSE.equals(p.get(SeekingConstants.SearchParams.INCLUDE_CANCELLED))) {
            where.append(" and not coalesce(m.cancelled, false)");
        }
        // A seeking counts as returned when its active provision has a loan and a seeker send
        // date; only the provision that provision_id points to is checked.
        if (Boolean.FALSE.equals(p.get(SeekingConstants.SearchParams.INCLUDE_RETURNED))) {
            where.append(" and not exists (select 1 from seeking_provision sp where sp.id = m.provision_id and sp.loan_id is not null and sp.seeker_send_date is not null)");
        }
        // Presence of a ticket or subticket id narrows to an exact match; the subticket can be on
        // any provision of the seeking, active or not.
        if (p.has(SeekingConstants.SearchParams.ZISKEJ_TICKET_ID)) {
            where.append(" and m.ziskej_ticket_id = :ticketId");
            args.put("ticketId", p.get(SeekingConstants.SearchParams.ZISKEJ_TICKET_ID));
        }
        if (p.has(SeekingConstants.SearchParams.ZISKEJ_SUBTICKET_ID)) {
            where.append(" and exists (select 1 from seeking_provision sp where sp.seeking_id = m.id_mvs and sp.ziskej_subticket_id = :subticketId)");
            args.put("subticketId", p.get(SeekingConstants.SearchParams.ZISKEJ_SUBTICKET_ID));
        }
        if (p.has(CoreSearchParams.DEPARTMENT)) {
            // a provided seeking has no department of its own: its active provision has ours
            where.append(" and (m.department_id in (:departments) or exists (select 1 from seeking_provision sp where sp.id = m.provision_id and sp.department_id in (:departments)))");
            // Departments are matched by id; an empty department list is replaced by the
            // one-element list holding -1 so the in clause still gets a value to bind.
            List<Integer> departments = p.get(CoreSearchParams.DEPARTMENT).stream().map(Department::getId).toList();
            args.put("departments", departments.isEmpty() ? List.of(-1) : departments);
        }
        // Ordering by id_mvs gives a stable order, which the in-memory range slicing in getContent
        // depends on for consistent pages.
        return jdbcTemplate.query("select m.* from mvs m " + where + " order by m.id_mvs", args, (rs, i) -> mapSeeking(rs));
    }

    /**
     * Runs a nested provisions query for this seeking, ordered by ord, and splits the rows by
     * their pending flag, so each list keeps the order in which the saver wrote it.
     */
    private Seeking mapSeeking(ResultSet rs) throws SQLException {
        Integer id = rs.getInt("id_mvs");
        List<SeekingProvision> activated = new ArrayList<>();
        List<SeekingProvision> pending = new ArrayList<>();
        jdbcTemplate.query("select * from seeking_provision where seeking_id = :id order by ord", Map.of("id", id), provisionRs -> {
            (provisionRs.getBoolean("pending") ? pending : activated).add(mapProvision(provisionRs));
        });
        // Integer.valueOf on cislo_mvs throws for non-numeric text; getBoolean reads a null
        // providers_view, flag column or cancelled as false, and the nullable foreign keys go
        // through the user and department helpers.
        return new Seeking(
                id,
                Integer.valueOf(rs.getString("cislo_mvs")),
                rs.getBoolean("providers_view"),
                user(rs, "fk_uziv_cten"),
                user(rs, "fk_uziv_knih"),
                (Integer) rs.getObject("fk_zadanky"),
                new SeekingDesiredExemplar(recordLoader.getById(rs.getObject("record_id", UUID.class)), rs.getString("volume"), rs.getString("page"), rs.getString("article")),
                rs.getBoolean("lze_fotokopie"),
                rs.getBoolean("lze_rezervace"),
                rs.getBoolean("lze_prezencni"),
                rs.getBoolean("lze_zahranicni"),
                rs.getString("note"),
                rs.getString("seeker_reference_id"),
                instant(rs, "requester_obtain_deadline_date"),
                department(rs, "department_id"),
                instant(rs, "create_date"),
                instant(rs, "commence_date"),
                rs.getBoolean("cancelled"),
                rs.getString("ziskej_ticket_id"),
                IllSeekingProvisionList.of(id, activated, pending, rs.getObject("provision_id", UUID.class))
        );
    }

    /**
     * A price is built only when the amount is not null; a currency code equal to Currency.CZK
     * maps to Currency.czk(), and any other code becomes a new Currency whose two constructor
     * arguments are both that code.
     */
    private SeekingProvision mapProvision(ResultSet rs) throws SQLException {
        BigDecimal price = rs.getBigDecimal("price");
        String currency = rs.getString("price_currency");
        // valueOf throws for a delivery_channel string that names no constant of
        // SeekingProvisionDeliveryChannel.
        return new SeekingProvision(
                rs.getObject("id", UUID.class),
                rs.getInt("seeking_id"),
                user(rs, "provider_id"),
                department(rs, "department_id"),
                SeekingProvisionDeliveryChannel.valueOf(rs.getString("delivery_channel")),
                rs.getString("ziskej_subticket_id"),
                rs.getString("provider_reference_id"),
                price == null ? null : new Price(price, Currency.CZK.equals(currency) ? Currency.czk() : new Currency(currency, currency)),
                (Integer) rs.getObject("exemplar_id"),
                null,
                (Integer) rs.getObject("loan_id"),
                instant(rs, "seeker_activate_date"),
                instant(rs, "provider_accept_date"),
                rs.getString("provider_accept_condition"),
                instant(rs, "seeker_accept_date"),
                instant(rs, "provider_reserve_date"),
                instant(rs, "provider_send_date"),
                instant(rs, "seeker_receive_date"),
                instant(rs, "seeker_send_date"),
                instant(rs, "provider_receive_date"),
                instant(rs, "seeker_cancel_date"),
                instant(rs, "provider_cancel_date")
        );
    }

    /**
     * Reads the column as an object so SQL null stays null rather than becoming 0, then loads the
     * user by id; the cast needs an integer column.
     */
    private @Nullable BasicUser user(ResultSet rs, String column) throws SQLException {
        Integer userId = (Integer) rs.getObject(column);
        return userId == null ? null : basicUserLoader.getById(userId);
    }

    /**
     * Same null-preserving read as user, resolving the id through the department loader.
     */
    private @Nullable Department department(ResultSet rs, String column) throws SQLException {
        Integer departmentId = (Integer) rs.getObject(column);
        return departmentId == null ? null : departmentLoader.getById(departmentId);
    }

    /**
     * Maps a SQL null timestamp to null and any other to its Instant.
     */
    private static @Nullable Instant instant(ResultSet rs, String column) throws SQLException {
        Timestamp timestamp = rs.getTimestamp(column);
        return timestamp == null ? null : timestamp.toInstant();
    }
}
