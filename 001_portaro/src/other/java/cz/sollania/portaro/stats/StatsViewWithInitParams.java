/*
 * Extends StatsView with an untyped initial-parameters object, which getParams returns unchanged.
 */
package cz.sollania.portaro.stats;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.property.EditedProperty;

import java.util.List;

import lombok.NonNull;

public class StatsViewWithInitParams extends StatsView {
    @NonNull
    private final Object params;

    /**
     * The four view values go to StatsView, and only params is kept here.
     */
    public StatsViewWithInitParams(Text text, List<EditedProperty<?>> fields, String submitPath, String pageClass, Object params) {
        super(text, fields, submitPath, pageClass);
        this.params = params;
    }

    @NonNull
    public Object getParams() {
        return params;
    }
}
