/*
 * JPA entity that maps operation-type rows of table def_vykony onto the shared id/name base class,
 * taking the id from column id_vykon and the name from column popis. A protected no-argument
 * constructor exists for the persistence provider.
 */
package cz.sollania.portaro.record.operation;

import cz.sollania.portaro.commons.object.BasicNamedIdentified;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "def_vykony")
@AttributeOverrides({
        // The base class's "id" and "name" attributes are re-pointed here because this table uses
        // other column names.
        @AttributeOverride(name = "id", column = @Column(name = "id_vykon")),
        @AttributeOverride(name = "name", column = @Column(name = "popis"))
})
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class RecordOperationTypeEntity extends BasicNamedIdentified<Integer> {

    public RecordOperationTypeEntity(Integer id, String name) {
        super(id, name);
    }

}
