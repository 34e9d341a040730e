package cz.sollania.portaro.ext.edupage.datatypes;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

/**
 * One table of the Edupage base data; its items come in the JSON key "rows".
 */
@Value
public class DataInRows<T> {
    @NonNull
    List<T> rows;
}
