package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.commons.object.OrderedNamedIdentified;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.annotation.Nullable;
import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;
import jakarta.validation.constraints.Min;

import java.util.Objects;

import lombok.Generated;
import lombok.NonNull;

@Entity
@Table(name = "def_fond")
@AttributeOverrides({
        @AttributeOverride(name = "id", column = @Column(name =  "id_fond")),
        @AttributeOverride(name = "name", column = @Column(name =  "nazev")),
        @AttributeOverride(name = "order", column = @Column(name =  "poradi"))
})
public class FondEntity extends OrderedNamedIdentified<Integer> {

   @Column(name = "parent_id")
   @Min(1)
   @Nullable
   private Integer parentId;
   @Column(name = "je_autoritni")
   private boolean forAuthority;
   @Column(name = "je_povol")
   private boolean enabled;
   /**
    * Seriál
    */
   @Column(name = "je_perio")
   private boolean periodical;
   @Column(name = "recordable")
   private boolean recordable;
   @Column(name = "fond_type_id")
   private String fondTypeId;
   @Column(name = "binding")
   @Nullable
   @NullableNotBlank
   private String binding;
   @Column(name = "kateg_dok")
   private String documentCategories;
   @Column(name = "typ_dok")
   private String documentTypes;
   @Column(name = "typ_zaz")
   private String recordType;
   @Column(name = "bib_urov")
   private String bibliographicLevel;
   @Column(name = "je_exemp")
   private boolean withExemplars;
   @Column(name = "entry_field_type_id")
   @Nullable
   @NullableNotBlank
   private String entryFieldTypeId;
   @Column(name = "je_newedit")
   private boolean editable;
   @Column(name = "z39_typ")
   private Integer z39Typ;
   @Column(name = "je_zdroj")
   private boolean forSourceDocument;
   @Column(name = "adopting_linked")
   private boolean adoptingLinked;
   @Column(name = "adopting_edited")
   private boolean adoptingEdited;

   public FondEntity(Integer id,
                     String name,
                     @Nullable Integer parentId,
                     int order,
                     boolean forAuthority,
                     boolean enabled,
                     boolean periodical,
                     boolean recordable,
                     @NonNull String fondTypeId,
                     @Nullable String binding,
                     String documentCategories,
                     String documentTypes,
                     String recordType,
                     String bibliographicLevel,
                     boolean withExemplars,
                     @Nullable @NullableNotBlank String entryFieldTypeId,
                     boolean editable,
                     Integer z39Typ,
                     Boolean forSourceDocument,
                     boolean adoptingLinked,
                     boolean adoptingEdited) {
      super(id, name, order);
      Objects.requireNonNull(fondTypeId);
      this.parentId = parentId;
      this.forAuthority = forAuthority;
      this.enabled = enabled;
      this.periodical = periodical;
      this.recordable = recordable;
      this.fondTypeId = fondTypeId;
      this.binding = binding;
      this.documentCategories = documentCategories;
      this.documentTypes = documentTypes;
      this.recordType = recordType;
      this.bibliographicLevel = bibliographicLevel;
      this.withExemplars = withExemplars;
      this.entryFieldTypeId = entryFieldTypeId;
      this.editable = editable;
      this.z39Typ = z39Typ;
      this.forSourceDocument = forSourceDocument;
      this.adoptingLinked = adoptingLinked;
      this.adoptingEdited = adoptingEdited;
   }

   @Generated protected FondEntity() {}

   @Nullable
   @Generated
   public Integer getParentId() {
      return this.parentId;
   }

   @Generated
   public boolean isForAuthority() {
      return this.forAuthority;
   }

   @Generated
   public boolean isEnabled() {
      return this.enabled;
   }

   @Generated
   public boolean isPeriodical() {
      return this.periodical;
   }

   @Generated
   public boolean isRecordable() {
      return this.recordable;
   }

   @Generated
   public String getFondTypeId() {
      return this.fondTypeId;
   }

   @Nullable
   @Generated
   public String getBinding() {
      return this.binding;
   }

   @Generated
   public String getDocumentCategories() {
      return this.documentCategories;
   }

   @Generated
   public String getDocumentTypes() {
      return this.documentTypes;
   }

   @Generated
   public String getRecordType() {
      return this.recordType;
   }

   @Generated
   public String getBibliographicLevel() {
      return this.bibliographicLevel;
   }

   @Generated
   public boolean isWithExemplars() {
      return this.withExemplars;
   }

   @Nullable
   @Generated
   public String getEntryFieldTypeId() {
      return this.entryFieldTypeId;
   }

   @Generated
   public boolean isEditable() {
      return this.editable;
   }

   @Generated
   public Integer getZ39Typ() {
      return this.z39Typ;
   }

   @Generated
   public boolean isForSourceDocument() {
      return this.forSourceDocument;
   }

   @Generated
   public boolean isAdoptingLinked() {
      return this.adoptingLinked;
   }

   @Generated
   public boolean isAdoptingEdited() {
      return this.adoptingEdited;
   }

}
