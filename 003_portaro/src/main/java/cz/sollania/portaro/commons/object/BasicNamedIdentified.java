/*
 * JPA mapped superclass adding a name to an identified object. The constructor and the setter both
 * pass the name through StringUtil.notBlankTrimmedString, so the stored value is always that
 * normalized form. The no-argument constructor leaves the id and name unset.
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

    public BasicNamedIdentified(ID id, String name) {
        super(id);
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
        String name = getName();
        // Prints the id, plus the name in parentheses limited to 10 characters when present. For
        // example, id 5 named "Main" gives "5 (Main)".
        return getId() + (name != null ? " (" + StringUtil.limitCharsAndTrimWithoutEllipsis(name, 10, true) + ")" : "");
    }
}
