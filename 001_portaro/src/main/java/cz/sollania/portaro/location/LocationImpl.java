/*
 * Mutable in-memory location whose equality and hash use only the id.
 */
package cz.sollania.portaro.location;

import cz.sollania.portaro.commons.object.IdSettable;

import org.jspecify.annotations.Nullable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@AllArgsConstructor
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class LocationImpl implements Location, IdSettable<Integer> {

    @Nullable
    private Integer id;

    private String name;

    private String code;

    private Integer order;

    @Override
    public String toString() {
        // Shows the id and code only; for example, id 3 and code A give "Location 3 (A)".
        return "Location " + id + " (" + code + ")";
    }
}
