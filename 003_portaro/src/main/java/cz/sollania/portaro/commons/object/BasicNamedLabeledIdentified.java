/*
 * Identified object with a name normalized by StringUtil.notBlankTrimmedString in both the
 * constructor and the setter. Unlike BasicNamedIdentified, it has no no-argument constructor and
 * no JPA mapping.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;

import java.io.Serializable;

public class BasicNamedLabeledIdentified<ID extends Serializable> extends BasicIdentified<ID> implements NamedLabeledIdentified<ID> {

    private String name;

    public BasicNamedLabeledIdentified(ID id, String name) {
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
        // A null id prints as "<no-id>". The name is limited to 8 characters without trimming, so
        // null id and name "Main" gives "<no-id> (Main)".
        return String.valueOf(ObjectUtil.firstNotNull(getId(), "<no-id>")) + (name == null ? "" : " (" + StringUtil.limitCharsWithoutTrimWithoutEllipsis(name, 8, true) + ")");
    }
}
