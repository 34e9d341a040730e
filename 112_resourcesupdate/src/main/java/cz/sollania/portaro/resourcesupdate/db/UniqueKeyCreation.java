package cz.sollania.portaro.resourcesupdate.db;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

/**
 * A unique key over columns of a table.
 */
@Value
public class UniqueKeyCreation {

    @NonNull
    String table;

    @NonNull
    String name;

    @NonNull
    List<String> columns;
}
