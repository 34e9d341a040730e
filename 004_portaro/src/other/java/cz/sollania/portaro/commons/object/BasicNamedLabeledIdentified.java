/*
 * Identified object carrying a name, normalized by StringUtil in both constructor and setter, with
 * a factory that names an object after its id.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.util.StringUtil;

import java.io.Serializable;

public class BasicNamedLabeledIdentified<ID extends Serializable>
        extends BasicIdentified<ID>
        implements NamedLabeledIdentified<ID> {

    private String name;

    public BasicNamedLabeledIdentified() {
    }

    public BasicNamedLabeledIdentified(ID id) {
        super(id);
    }

    public BasicNamedLabeledIdentified(ID id, String name) {
        super(id);
        this.name = StringUtil.notBlankTrimmedString(name);
    }
    
    public static <ID extends Serializable> BasicNamedLabeledIdentified<ID> ofIdAsName(ID id) {
        // String.valueOf gives the id's text, e.g. ofIdAsName(42) passes "42" to the two-argument
        // constructor; a null id becomes the text "null".
        return new BasicNamedLabeledIdentified<>(id, String.valueOf(id));
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = StringUtil.notBlankTrimmedString(name);
    }

}
