/*
 * Maps one row of the def_fond table to fields through JPA, with the inherited id, name and order
 * renamed to their columns. FondFromDtoConverter reads these getters to build a Fond, carrying
 * every field over except styleId, which it only checks.
 */
package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.commons.object.OrderedNamedIdentified;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import lombok.Getter;

@Entity
@Table(name = "def_fond")
@AttributeOverrides({
        @AttributeOverride(name = "id", column = @Column(name = "id_fond")),
        @AttributeOverride(name = "name", column = @Column(name = "nazev")),
        @AttributeOverride(name = "order", column = @Column(name = "poradi"))
})
public class FondEntity extends OrderedNamedIdentified<Integer> {

    // Only this flag decides the kind; the converter passes it on as Fond's ofAuthority.
    @Column(name = "je_autoritni")
    @Getter private boolean forAuthority;
    @Column(name = "je_povol")
    @Getter private boolean enabled;
    @Column(name = "je_perio")
    @Getter private boolean periodical;
    @Column(name = "kateg_dok")
    @Getter private String documentCategories;
    @Column(name = "typ_dok")
    @Getter private String documentTypes;
    @Column(name = "typ_zaz")
    @Getter private String recordType;
    @Column(name = "bib_urov")
    @Getter private String bibliographicLevel;
    @Column(name = "je_exemp")
    @Getter private boolean withExemplars;
    // Both style ids are validated as non-null and at least 1, and the converter repeats the
    // positive check at conversion time.
    @Column(name = "fk_styl")
    @Getter @Min(1) @NotNull
    private Integer styleId;
    @Column(name = "fk_styl_www")
    @Getter @Min(1) @NotNull
    private Integer webStyleId;
    @Column(name = "je_newedit")
    @Getter private boolean editable;
    @Column(name = "z39_typ")
    @Getter private Integer z39Typ;
    @Column(name = "je_zdroj")
    @Getter private boolean forSourceDocument;

    // No-argument constructor for JPA, which then fills the fields from the row.
    protected FondEntity() {}

    public FondEntity(Integer id, String name, int order, boolean forAuthority, boolean enabled, boolean periodical,
            String documentCategories, String documentTypes, String recordType, String bibliographicLevel,
            boolean withExemplars, @Min(1) @NotNull Integer styleId, @Min(1) @NotNull Integer webStyleId, boolean editable, Integer z39Typ,
            Boolean forSourceDocument) {
        super(id, name, order);
        this.forAuthority = forAuthority;
        this.enabled = enabled;
        this.periodical = periodical;
        this.documentCategories = documentCategories;
        this.documentTypes = documentTypes;
        this.recordType = recordType;
        this.bibliographicLevel = bibliographicLevel;
        this.withExemplars = withExemplars;
        this.styleId = styleId;
        this.webStyleId = webStyleId;
        this.editable = editable;
        this.z39Typ = z39Typ;
        // forSourceDocument arrives as a boxed Boolean but is stored in a primitive field, so
        // passing null throws NullPointerException on unboxing.
        this.forSourceDocument = forSourceDocument;
    }

}
