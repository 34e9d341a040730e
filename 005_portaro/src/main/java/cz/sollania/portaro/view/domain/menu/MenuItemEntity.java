/*
 * Maps one row of the opac_menu table to an entity with an id, an optional parent id, an order,
 * text, a target, a login flag, a permission string, a generator string and an enabled flag.
 * Equality and hash code use only the id. The protected no-argument constructor exists for JPA,
 * and the all-argument constructor takes the fields in declaration order.
 */
package cz.sollania.portaro.view.domain.menu;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Ordered;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@Entity
@Table(name = "opac_menu")
@Getter
@EqualsAndHashCode(of = "id")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class MenuItemEntity implements Identified<Integer>, Ordered {

    @Id
    @Column(name = "id_opac_menu")
    @NonNull
    Integer id;

    /**
     * Boxed Integer rather than int, so the column may hold null.
     */
    @Column(name = "fk_opac_menu")
    Integer parentId;

    /**
     * Boxed, so an unset order stays null instead of becoming 0.
     */
    @Column(name = "poradi")
    Integer order;

    @Column(name = "text")
    String text;

    @Column(name = "target")
    String target;

    @Column(name = "login_required")
    boolean loginRequired;

    @Column(name = "permission")
    String permission;

    @Column(name = "gen")
    String generator;

    @Column(name = "je_povol")
    boolean enabled;
}
