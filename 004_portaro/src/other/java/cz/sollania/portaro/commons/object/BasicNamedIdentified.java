/*
 * JPA mapped superclass adding a name to an identified object, normalized the same way on
 * construction and on setting, with a compact toString.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.util.StringUtil;

import jakarta.persistence.MappedSuperclass;

import java.io.Serializable;

@MappedSuperclass
public class BasicNamedIdentified<ID extends Serializable> extends BasicIdentified<ID> implements NamedIdentified<ID> {

    private String name;

    public BasicNamedIdentified() {
    }

    public BasicNamedIdentified(ID id) {
        super(id);
    }

    public BasicNamedIdentified(ID id, String name) {
        super(id);
        // Uses the same StringUtil normalization as setName, so a name stored either way takes the
        // same form.
        this.name = StringUtil.notBlankTrimmedString(name);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = StringUtil.notBlankTrimmedString(name);
    }

    @Override
    public String toString() {
        var name = getName();
        // Without a name this prints only the id; otherwise the name, passed through
        // StringUtil.limitChars with 10, follows in parentheses, e.g. "7 (Library)".
        return getId() + (name != null
                ? " (" + StringUtil.limitChars(name, 10, true) + ")" : "");
    }

}
