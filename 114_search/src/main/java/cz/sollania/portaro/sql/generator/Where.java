package cz.sollania.portaro.sql.generator;

import lombok.NonNull;

/**
 * WHERE part of a query (conditions joined by AND / OR).
 */
public class Where extends Brackets {

    public Where(@NonNull Query query) {
        super(query);
    }
}
