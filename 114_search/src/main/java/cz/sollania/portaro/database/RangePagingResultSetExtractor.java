package cz.sollania.portaro.database;

import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.RangePaging;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * Maps the rows of one page (the range is already applied in the query) and gives them as a chunk
 * with the paging of the next page; a page shorter than its size is the last one.
 */
@RequiredArgsConstructor
public class RangePagingResultSetExtractor<ITEM> implements ResultSetExtractor<Chunk<ITEM, RangePaging>> {

    @NonNull
    private final RowMapper<ITEM> rowMapper;

    @NonNull
    private final RangePaging paging;

    @Override
    public Chunk<ITEM, RangePaging> extractData(ResultSet rs) throws SQLException {
        List<ITEM> items = new ArrayList<>();
        int rowNum = 0;
        while (rs.next()) {
            items.add(rowMapper.mapRow(rs, rowNum++));
        }
        if (items.size() < paging.pageSize()) {
            return Chunk.ofDefinitelyFinal(items);
        }
        return Chunk.of(items, paging.incrementPage());
    }
}
