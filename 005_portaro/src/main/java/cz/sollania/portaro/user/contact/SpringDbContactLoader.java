/*
 * Loads contacts for a batch of users with one SQL query and groups them into a map keyed by user
 * id. The query filters by the given ids and orders the rows by user and then by poradi. The
 * result extractor walks the rows once, so each user's list keeps that order. Stored type and
 * source ids are resolved through the enum codebooks.
 */
package cz.sollania.portaro.user.contact;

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

/**
 * Loads rows of uziv_kontakty for many users in one query, each user's contacts in the order of
 * the poradi column (the first one is the primary contact).
 */
@RequiredArgsConstructor
public class SpringDbContactLoader implements ContactLoader {

    public static final String TABLE = "uziv_kontakty";
    public static final String FK_UZIV = "fk_uziv";
    public static final String TYP = "typ";
    public static final String HODNOTA = "hodnota";
    public static final String ZDROJ = "zdroj";
    /**
     * Used only in the ORDER BY clause; it is not selected.
     */
    public static final String PORADI = "poradi";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public Map<Integer, List<Contact>> getAllByUserIds(@NonNull List<Integer> userIds) {
        // An empty id list returns an immutable empty map at once, without running a query.
        if (userIds.isEmpty()) {
            return Map.of();
        }
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(FK_UZIV, TYP, HODNOTA, ZDROJ);
        sq.from(TABLE);
        sq.where().in(FK_UZIV, userIds);
        // The poradi order within a user matters: ContactLoaderContactManager takes the first
        // contact of a type, so this order decides which contact it returns.
        sq.orderBy().addAsc(FK_UZIV).addAsc(PORADI);
        // The lambda returns the map, so this is the extractor form, which must advance the rows
        // itself with rs.next().
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), rs -> {
            // Every requested user gets a key, with an empty list when he has no contact.
            Map<Integer, List<Contact>> result = new HashMap<>();
            // The map is filled in advance, so a user with no rows still gets a key with an empty
            // list.
            userIds.forEach(userId -> result.put(userId, new ArrayList<>()));
            while (rs.next()) {
                Integer userId = DbUtils.getIntegerNotNull(rs, FK_UZIV);
                // The source column may be null, and null is read as INTERNAL below.
                Integer sourceId = DbUtils.getInteger(rs, ZDROJ);
                // The value is trimmed before it is stored in the contact, so surrounding spaces
                // in the column do not reach callers or comparisons.
                Contact contact = new Contact(
                        userId,
                        ContactType.CODEBOOK.getById(DbUtils.getIntegerNotNull(rs, TYP)),
                        DbUtils.getStringNotNull(rs, HODNOTA).trim(),
                        sourceId == null ? SourceOfData.INTERNAL : SourceOfData.CODEBOOK.getById(sourceId));
                // The key normally exists already from the prefill; computeIfAbsent also covers a
                // row whose user id has no key yet.
                result.computeIfAbsent(userId, key -> new ArrayList<>()).add(contact);
            }
            return result;
        });
    }
}
