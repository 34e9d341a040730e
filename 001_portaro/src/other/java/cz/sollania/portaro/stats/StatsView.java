/*
 * Read-only holder for what a statistics page needs: its text, the editable form fields, the path
 * the form is submitted to and a page class string. The constructor stores each value as given,
 * with no null checks and no copy of the field list.
 */
package cz.sollania.portaro.stats;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.property.EditedProperty;

import java.util.List;

public class StatsView {
    private final Text text;
    private final List<EditedProperty<?>> fields;
    private final String submitPath;
    private final String pageClass;

    public StatsView(Text text, List<EditedProperty<?>> fields, String submitPath, String pageClass) {
        this.text = text;
        this.fields = fields;
        this.submitPath = submitPath;
        this.pageClass = pageClass;
    }

    public Text getText() {
        return text;
    }

    public List<EditedProperty<?>> getFields() {
        return fields;
    }

    public String getSubmitPath() {
        return submitPath;
    }

    public String getPageClass() {
        return pageClass;
    }
}
