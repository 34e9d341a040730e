/*
 * Reads every row of the discard number sequence table, ordered by id, into DiscardNumberSequence
 * values. The column-name constants are public because the discarder uses them to update the last
 * number.
 */
package cz.sollania.portaro.exemplar.discard;

import cz.sollania.portaro.sequence.SequenceLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Discard number sequences from def_ubyt_rady.
 */
@RequiredArgsConstructor
public class SpringDbDiscardNumberSequenceLoader implements SequenceLoader<DiscardNumberSequence> {

    public static final String TABLE = "def_ubyt_rady";
    public static final String ID_UBYT_RADY = "id_ubyt_rady";
    public static final String UBYT_PREF = "ubyt_pref";
    /**
     * Read as a long; JDBC getLong returns 0 for SQL NULL, so a row without a value counts as last
     * number 0.
     */
    public static final String UBYT_TELO = "ubyt_telo";
    /**
     * Read with getObject into Integer so SQL NULL stays null, which DiscardNumberSequenceItem
     * treats as no padding.
     */
    public static final String UBYT_DELKA = "ubyt_delka";
    public static final String UBYT_SUFF = "ubyt_suff";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public List<DiscardNumberSequence> getAll() {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select().from(TABLE);
        // Ascending id fixes the order of the result. That order decides which sequence
        // FromDiscardionsDiscardNumberSequenceItemLoader.nextOf tries first when several prefixes
        // and suffixes fit.
        sq.orderBy().addAsc(ID_UBYT_RADY);
        // The row mapper reads the five columns by name, so the selected rows must contain all of
        // them.
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> new DiscardNumberSequence(
                rs.getInt(ID_UBYT_RADY),
                rs.getString(UBYT_PREF),
                rs.getLong(UBYT_TELO),
                rs.getObject(UBYT_DELKA, Integer.class),
                rs.getString(UBYT_SUFF)));
    }
}
