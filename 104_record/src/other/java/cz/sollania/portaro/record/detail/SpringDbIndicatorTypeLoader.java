/*
 * Loads indicator definitions from a configurable table through Spring JDBC and groups them into
 * one IndicatorType per field and indicator position. getAll builds a select ordered by field
 * number and passes this object as the ResultSetExtractor. extractData then turns each row into
 * one or more indicators, appended to the group it belongs to. The forAuthority flag picks the
 * record kind in the ids and is stamped on every indicator.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.util.StringUtil.hasTrimmedLength;
import static cz.sollania.portaro.commons.util.StringUtil.notBlankTrimmedString;
import static lombok.AccessLevel.PRIVATE;

@FieldDefaults(level = PRIVATE)
@AllArgsConstructor
public class SpringDbIndicatorTypeLoader implements AllValuesProvider<IndicatorType>, ResultSetExtractor<List<IndicatorType>> {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    private final boolean forAuthority;
    @NonNull
    private final String table;

    @Override
    public List<IndicatorType> getAll() {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from( table );
        // Result groups appear in ascending field-number order because each new group is appended
        // in row order.
        sq.orderBy().addAsc( "cis_pol" );
        return jdbcTemplate.query( sq.getSql(), sq.getParamMap(), this );
    }

    @Override
    public List<IndicatorType> extractData( ResultSet rs ) throws SQLException, DataAccessException {
        List<IndicatorType> result = new ArrayList<>();
        while( rs.next() ) {
            String fieldNumber = String.valueOf( rs.getInt( "cis_pol" ) );
            // A null or blank column becomes a single space, so the charAt(0) below always has a
            // character.
            String ind1 = ObjectUtil.firstNotNull( notBlankTrimmedString( rs.getString( "i1" ) ), " " );
            String ind2 = ObjectUtil.firstNotNull( notBlankTrimmedString( rs.getString( "i2" ) ), " " );
            String nazev = rs.getString( "nazev" );
            // A row describes indicator 1 when i1 has text, otherwise indicator 2 with its value
            // taken from i2. For example, i1 "1" gives indicator 1 with value '1'; i1 empty and i2
            // "0" gives indicator 2 with value '0'.
            boolean first = hasTrimmedLength( ind1 );
            int indicatorNumber = first ? 1 : 2;
            char hodnota = (first ? ind1 : ind2).charAt( 0 );
            boolean defaultni = rs.getBoolean( "je_default" );


            TopfieldTypeId topfieldTypeId = FieldTypeId.field( FieldTypeId.record( forAuthority ), fieldNumber );
            // Rows for the same field and position reuse the group already in the result, so their
            // indicators accumulate in one list.
            IndicatorType existing = ListUtil.getById( result, IndicatorType.createId( topfieldTypeId, indicatorNumber ) );
            if( existing == null ) {
                existing = new IndicatorTypeImpl( topfieldTypeId, indicatorNumber, new ArrayList<>() );
                result.add( existing );
            }

            // 'N' expands into a series of numeric indicators, only the first may be default
            if( hodnota == 'N' ) {
                // Adds nine numeric indicators, numbers 0 through 8.
                for( int i = 0; i < 9; i++ ) {
                    // Once false the flag stays false. A default row therefore marks only number 0
                    // as default, and a non-default row marks none.
                    defaultni = defaultni && i == 0;
                    Indicator ind = new NumberIndicator( nazev, i, indicatorNumber, defaultni, forAuthority );
                    existing.getIndicators().add( ind );
                }
            }
            else {
                Indicator ind = new Indicator( nazev, hodnota, indicatorNumber, defaultni, forAuthority );
                existing.getIndicators().add( ind );
            }
        }

        return result;
    }
}
