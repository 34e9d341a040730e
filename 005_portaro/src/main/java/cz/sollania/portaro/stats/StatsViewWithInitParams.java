/*
 * Extends the stats page description with an arbitrary params object, which getParams exposes so
 * the page can start with initial values filled in.
 */
package cz.sollania.portaro.stats;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.property.EditedProperty;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;

public class StatsViewWithInitParams extends StatsView {
    @NonNull
    @Getter private final Object params;

    public StatsViewWithInitParams(Text text, List<EditedProperty<?>> fields, String submitPath, String pageClass, Object params) {
        super(text, fields, submitPath, pageClass);
        this.params = params;
    }
}
