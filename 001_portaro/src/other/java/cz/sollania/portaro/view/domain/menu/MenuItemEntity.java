/*
 * JPA entity for rows of table opac_menu: the inherited id maps to column id_opac_menu and each
 * field maps to its annotated column. Only getters are generated, so values come from the
 * persistence provider. The boxed parentId and order may be null; the primitive booleans may not.
 */
package cz.sollania.portaro.view.domain.menu;

import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.Ordered;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.Getter;

@Entity
@Table(name = "opac_menu")
@AttributeOverride(name = "id", column = @Column(name = "id_opac_menu"))
@Getter
public class MenuItemEntity extends BasicIdentified<Integer> implements Ordered {

    @Column(name = "fk_opac_menu")
    private Integer parentId;
    @Column(name = "poradi")
    private Integer order;
    @Column(name = "text")
    private String text;
    @Column(name = "target")
    private String target;
    @Column(name = "request_method")
    private String requestMethod;
    @Column(name = "request_body")
    private String requestBody;
    @Column(name = "login_required")
    private boolean loginRequired;
    @Column(name = "permission")
    private String permission;
    @Column(name = "gen")
    private String generator;
    @Column(name = "je_povol")
    private boolean enabled;

    /**
     * JPA needs a no-argument constructor; protected limits its use to the persistence provider,
     * subclasses and this package.
     */
    @SuppressWarnings("unused")
    protected MenuItemEntity() {
    }

}
