/*
 * Selects the definition rows of one fond, or the rows with no fond when given null, in ascending
 * id order. Each row is turned into a sequence by the factory. The flag passed is whether a fond
 * was given, so sequences of a fond get a higher authenticity than fond-less ones. The column
 * constants are public so that other code can address the same columns.
 */
package cz.sollania.portaro.exemplar.signature;

import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Signature sequences from def_sign_rady (prefix sign_pref, last number sign_telo, length
 * sign_delka, suffix sign_suff) of a fond, or those without fond for a null fond.
 */
@RequiredArgsConstructor
public class SpringDbSignatureSequenceLoader implements SignatureSequenceLoader {

    public static final String TABLE = "def_sign_rady";
    public static final String ID_SIGN = "id_sign";
    public static final String FK_DOKFOND = "fk_dokfond";
    public static final String SIGN_PREF = "sign_pref";
    public static final String SIGN_TELO = "sign_telo";
    public static final String SIGN_DELKA = "sign_delka";
    public static final String SIGN_SUFF = "sign_suff";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final SignatureSequenceFactory signatureSequenceFactory;

    @Override
    public List<SignatureSequence<? extends SignatureSequenceItem>> getByFond(@Nullable Fond fond) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select().from(TABLE);
        if (fond == null) {
            // A separate IS NULL test is needed because in SQL an equality comparison with NULL
            // matches no row.
            sq.where().isNull(FK_DOKFOND);
        } else {
            sq.where().eq(FK_DOKFOND, fond.getId());
        }
        // Ordering by id keeps the list order stable between calls.
        sq.orderBy().addAsc(ID_SIGN);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> signatureSequenceFactory.create(
                rs.getInt(ID_SIGN),
                fond != null,
                rs.getString(SIGN_PREF),
                rs.getLong(SIGN_TELO),
                rs.getObject(SIGN_DELKA, Integer.class),
                rs.getString(SIGN_SUFF)));
    }
}
