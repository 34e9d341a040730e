package cz.sollania.portaro.view.domain.html;

import java.util.ArrayList;
import java.util.List;

/**
 * Table row of HTML view; columns are kept in the order they were added.
 */
public class TableRow extends Element {

    private final List<TableColumn> columns = new ArrayList<>();

    public void addColumn(TableColumn column) {
        columns.add(column);
    }

    public List<TableColumn> getColumns() {
        return columns;
    }
}
