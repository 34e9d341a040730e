/*
 * Base mapped superclass holding a single JPA id, with equality by class and id and a string such
 * as Foo[5] made of the simple class name and the id.
 */
package cz.sollania.portaro.commons.object;

import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import java.io.Serializable;
import java.util.Objects;

/**
 * Objekt s identifikátorem; dva objekty stejné třídy se stejným id jsou si rovny.
 */
@MappedSuperclass
public class BasicIdentified<ID> implements Identified<ID>, Serializable {

    @Id
    private ID id;

    public BasicIdentified() {
    }

    public BasicIdentified(ID id) {
        this.id = id;
    }

    @Override
    public ID getId() {
        return id;
    }

    public void setId(ID id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match, so a subclass instance never equals a parent-class instance even with
        // the same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Two objects whose id is null are equal only if they are the same instance.
        return id != null && Objects.equals(id, ((BasicIdentified<?>) o).getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + "]";
    }
}
