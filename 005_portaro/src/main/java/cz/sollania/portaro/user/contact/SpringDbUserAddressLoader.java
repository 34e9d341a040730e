/*
 * Loads user addresses with a single query that joins the user-address link table to the address
 * table. For each row it builds an Address and wraps it in a UserAddress together with the link's
 * flags and source. The single-user method delegates to the batch method. Rows are ordered by user
 * and then by poradi, and the row callback appends to each user's list as rows arrive, so every
 * list keeps that order.
 */
package cz.sollania.portaro.user.contact;

import cz.sollania.portaro.commons.geo.Country;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;

/**
 * Loads user addresses: rows of uziv_adresy joined with their adresy row, in the order of the
 * poradi column.
 */
@RequiredArgsConstructor
public class SpringDbUserAddressLoader implements UserAddressLoader {

    /**
     * Public because UserAddressEntity maps the same table through this constant.
     */
    public static final String TABLE = "uziv_adresy";
    public static final String ADDRESS_TABLE = "adresy";

    /**
     * These are the aliases given to the selected columns. The row callback reads values by these
     * names, so each one must match its AS in the select list.
     */
    private static final String ID = "ua_id";
    private static final String USER_ID = "ua_fk_uziv";
    private static final String PERMANENT = "ua_je_trv";
    private static final String MAILING = "ua_je_kor";
    private static final String SOURCE = "ua_zdroj";
    private static final String ADDRESS_ID = "a_id";
    private static final String STREET = "a_ul";
    private static final String CITY = "a_mi";
    private static final String POSTAL_CODE = "a_psc";
    private static final String COUNTRY = "a_stat";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public List<UserAddress> getAllByUserId(@NonNull Integer userId) {
        // getOrDefault is only a fallback, because the batch method puts a key for each requested
        // id.
        return getAllByUserIds(List.of(userId)).getOrDefault(userId, List.of());
    }

    @Override
    public Map<Integer, List<UserAddress>> getAllByUserIds(@NonNull List<Integer> userIds) {
        // Every requested user gets a key, with an empty list when he has no address.
        Map<Integer, List<UserAddress>> result = new HashMap<>();
        // The prefill happens before the empty check, so an empty request still returns a mutable
        // HashMap, which is empty.
        userIds.forEach(userId -> result.put(userId, new ArrayList<>()));
        // Skips the query when no users are requested.
        if (userIds.isEmpty()) {
            return result;
        }
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(
                AS(TC(TABLE, "id_uziv_adresy"), ID),
                AS(TC(TABLE, "fk_uziv"), USER_ID),
                AS(TC(TABLE, "je_trv"), PERMANENT),
                AS(TC(TABLE, "je_kor"), MAILING),
                AS(TC(TABLE, "zdroj"), SOURCE),
                AS(TC(ADDRESS_TABLE, "id_adresy"), ADDRESS_ID),
                AS(TC(ADDRESS_TABLE, "ul"), STREET),
                AS(TC(ADDRESS_TABLE, "mi"), CITY),
                AS(TC(ADDRESS_TABLE, "psc"), POSTAL_CODE),
                AS(TC(ADDRESS_TABLE, "stat"), COUNTRY)
        );
        sq.from(TABLE);
        // Each link row is matched to its address by fk_adresy equal to id_adresy.
        sq.joins().add(ADDRESS_TABLE, COLSEQ(TC(ADDRESS_TABLE, "id_adresy"), TC(TABLE, "fk_adresy")));
        sq.where().in(TC(TABLE, "fk_uziv"), userIds);
        // Sorting by poradi within each user gives the order that
        // UserAddressValueComparator.listEqual compares position by position.
        sq.orderBy().addAsc(TC(TABLE, "fk_uziv"), TC(TABLE, "poradi"));
        // The lambda returns nothing, so this is the row callback form: Spring calls it once per
        // row and no rs.next() loop is needed. Results go into the map captured above, which is
        // why the map is built before the query.
        jdbcTemplate.query(sq.getSql(), sq.getParamMap(), rs -> {
            // A null source column becomes INTERNAL in the UserAddress below.
            Integer sourceId = DbUtils.getInteger(rs, SOURCE);
            // When the cleaned country code is null no lookup is made, and a code the codebook
            // does not know also gives a null country.
            String countryId = StringUtil.notBlankTrimmedString(rs.getString(COUNTRY));
            Address address = new Address(
                    DbUtils.getIntegerNotNull(rs, ADDRESS_ID),
                    StringUtil.notBlankTrimmedString(rs.getString(STREET)),
                    StringUtil.notBlankTrimmedString(rs.getString(CITY)),
                    StringUtil.notBlankTrimmedString(rs.getString(POSTAL_CODE)),
                    countryId == null ? null : Country.CODEBOOK.findById(countryId).orElse(null));
            // rs.getBoolean reads a SQL NULL flag as false, so a link without a flag value counts
            // as neither permanent nor mailing.
            UserAddress userAddress = new UserAddress(
                    DbUtils.getIntegerNotNull(rs, ID),
                    address,
                    rs.getBoolean(PERMANENT),
                    rs.getBoolean(MAILING),
                    sourceId == null ? SourceOfData.INTERNAL : SourceOfData.CODEBOOK.getById(sourceId));
            // Grouped by the link's user id; the key normally exists already from the prefill.
            result.computeIfAbsent(DbUtils.getIntegerNotNull(rs, USER_ID), key -> new ArrayList<>()).add(userAddress);
        });
        // Users without addresses keep their empty list.
        return result;
    }
}
