/*
 * Loads indicator definitions from a configurable table and groups them into indicator types.
 * getAll selects every row ordered by cis_pol and hands the result set back to this object's
 * extractData. extractData turns each row into one indicator, or ten for a numeric placeholder,
 * under the id of the field's first or second indicator. Groups keep the order in which their ids
 * first appear, and each becomes an IndicatorType with a default name.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/** Loader indikátorů organizovaný do typů indikátorů s převodem z výsledků SQL dotazů pomocí Spring JDBC */
@RequiredArgsConstructor
public class SpringDbIndicatorTypeLoader implements AllValuesProvider<IndicatorType>, ResultSetExtractor<List<IndicatorType>> {
    
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    
    @NonNull
    private final QueryFactory queryFactory;
    
    /** Jestli se jedná o indikátory pro tabulku autorit */
    private final boolean forAuthority;
    
    /** Tabulka definice indikátorů */
    @NonNull
    private final String table;
    
    @Override
    public List<IndicatorType> getAll() {
        
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from(table);
        // Sorting by field number, together with the insertion-ordered map in extractData, makes
        // the returned types follow field-number order.
        sq.orderBy().addAsc("cis_pol");
        
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
        
    }
    
    @Override
    public List<IndicatorType> extractData(ResultSet rs) throws SQLException, DataAccessException {
        
        Map<FieldTypeId, List<Indicator>> res = new LinkedHashMap<>(); 
        
        while(rs.next()) {
            
            String fieldNumber = String.valueOf(rs.getInt("cis_pol"));
            // A missing or blank indicator column becomes a single space.
            String ind1        = ObjectUtil.firstNotNull(StringUtil.notBlankTrimmedString(rs.getString("i1")), " ");
            String ind2        = ObjectUtil.firstNotNull(StringUtil.notBlankTrimmedString(rs.getString("i2")), " ");
            String nazev = rs.getString("nazev");
            // The row describes the first indicator when i1 has non-blank text, otherwise the
            // second. A row with both columns blank therefore yields a value of a single space
            // under ind2.
            boolean first = StringUtil.hasTrimmedLength(ind1);
            String hodnota     = first ? ind1 : ind2;
            boolean defaultni = rs.getBoolean("je_default");
            
            FieldTypeId topfieldTypeId = FieldTypeId.recordField(forAuthority, fieldNumber);
            String fieldCode = first ? "ind1" : "ind2";
            FieldTypeId fieldTypeId = topfieldTypeId.sub(fieldCode);
            
            // Rows for the same field and indicator position are collected into one list, in row
            // order.
            List<Indicator> indicators = res.computeIfAbsent(fieldTypeId, id -> new ArrayList<>());
            
            // The value "N" stands for a numeric indicator and expands into ten entries with
            // values 0 through 9.
            if(hodnota.equals("N")) {
                for(int i = 0; i <= 9; i++) {
                    // Once false, the flag stays false, so at most the entry for 0 is marked
                    // default. For example, a default row with N gives a default entry 0 and
                    // non-default entries 1 to 9.
                    defaultni = defaultni && (i == 0);
                    indicators.add(Indicator.createNumeric(nazev, i, fieldTypeId, defaultni));
                }
            } else {
                indicators.add(Indicator.createStandard(nazev, hodnota, fieldTypeId, defaultni));
            }
            
        }
        
        return res.entrySet().stream()
                .map(fieldTypeIdListEntry -> IndicatorType.ofDefaultName(fieldTypeIdListEntry.getKey(), fieldTypeIdListEntry.getValue()))
                .toList();
        
    }

}
