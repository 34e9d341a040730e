package cz.sollania.portaro.batch.db;

import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.SingleKeysetPaging;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * Reads one keyset page: the items and, as cursor of the next page, the keyset value of the last
 * item with the count of items read so far. With lookingBeyondHorizon the query fetched one row
 * beyond the page, and the page is the last when that row is missing; otherwise a full page may
 * have a next one.
 */
@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class SingleKeysetPagingResultSetExtractor<VAL, ITEM> implements ResultSetExtractor<Chunk<ITEM, SingleKeysetPaging<VAL>>> {

    int lastValueNumber;
    @NonNull RowMapper<VAL> cursorValueRowMapper;
    @NonNull RowMapper<ITEM> itemRowMapper;
    int pageSize;
    boolean lookingBeyondHorizon;

    @Override
    public Chunk<ITEM, SingleKeysetPaging<VAL>> extractData(@NonNull ResultSet rs) throws SQLException {
        List<ITEM> items = new ArrayList<>();
        VAL lastValue = null;
        boolean beyondHorizon = false;
        while (rs.next()) {
            if (items.size() == pageSize) {
                beyondHorizon = true;
                break;
            }
            lastValue = cursorValueRowMapper.mapRow(rs, items.size());
            items.add(itemRowMapper.mapRow(rs, items.size()));
        }
        boolean hasNext = lookingBeyondHorizon ? beyondHorizon : !items.isEmpty() && items.size() == pageSize;
        if (!hasNext) {
            return Chunk.ofDefinitelyFinal(items);
        }
        int newLastValueNumber = lastValueNumber + items.size();
        return Chunk.of(items, SingleKeysetPaging.forNextPage(pageSize, newLastValueNumber / pageSize + 1, lastValue, newLastValueNumber));
    }
}
