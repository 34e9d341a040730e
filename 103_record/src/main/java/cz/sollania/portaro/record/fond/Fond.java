package cz.sollania.portaro.record.fond;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Enablable;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Ordered;
import cz.sollania.portaro.commons.object.OrderedNamedLabeledIdentified;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.detail.FieldTypeId;

import jakarta.annotation.Nullable;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.Generated;
import lombok.NonNull;

import org.springframework.util.Assert;

public class Fond extends OrderedNamedLabeledIdentified<Integer> implements Identified<Integer>, Serializable, LabeledIdentified<Integer>, Enablable {

    public static final int MONOGRAPHY_FOND_ID = 1;
    public static final int PERIODICAL_FOND_ID = 3;
    public static final String SCHEMA_EXAMPLE_MONOGRAPHY_ID = "1";

    @NonNull
    public static Ordered.OrderedIdentifiedComparator<Fond, Integer> COMPARATOR = new Ordered.OrderedIdentifiedComparator<>();

    @Nullable
    private final Integer parentId;
    @JsonIgnore
    @Nullable
    @NullableNotBlank
    private final String binding;
    private final boolean ofAuthority;
    private final boolean enabled;
    private final boolean editable;
    /**
     * Seriál
     */
    private final boolean periodical;
    private final boolean recordable;
    private final boolean threadable;

    @JsonIgnore
    @NonNull
    private final FondType fondType;
    @Nullable
    private final FieldTypeId entryFieldTypeConfigId;
    private final Integer z39Typ;
    private final String documentCategories;
    private final String documentTypes;
    private final boolean withExemplars;
    private final String recordType;
    private final String bibliographicLevel;
    private final boolean forSourceDocument;
    private final boolean adoptingLinked;
    private final boolean adoptingEdited;

    public Fond(Integer id,
                String name,
                Integer order,
                @Nullable Integer parentId,
                @Nullable String binding,
                boolean ofAuthority,
                boolean enabled,
                boolean editable,
                boolean periodical,
                boolean recordable,
                @NonNull FondType fondType,
                @Nullable FieldTypeId entryFieldTypeConfigId,
                Integer z39Typ,
                String documentCategories,
                String documentTypes,
                boolean withExemplars,
                String recordType,
                String bibliographicLevel,
                boolean forSourceDocument,
                boolean adoptingLinked,
                boolean adoptingEdited) {
        super(id, name, order);
        Objects.requireNonNull(fondType);
        this.parentId = parentId;
        this.binding = binding;
        this.ofAuthority = ofAuthority;
        this.enabled = enabled;
        this.editable = editable;
        this.periodical = periodical;
        this.recordable = recordable;
        this.fondType = fondType;
        this.entryFieldTypeConfigId = entryFieldTypeConfigId;
        this.z39Typ = z39Typ;
        this.documentCategories = documentCategories;
        this.documentTypes = documentTypes;
        this.withExemplars = withExemplars;
        this.recordType = recordType;
        this.bibliographicLevel = bibliographicLevel;
        this.forSourceDocument = forSourceDocument;
        if (forSourceDocument) {
            Assert.state(ofAuthority, "Fond %d must be of authority when forSourceDocument".formatted(id));
        }
        this.adoptingLinked = adoptingLinked;
        this.adoptingEdited = adoptingEdited;

        threadable = fondType != FondType.THREAD;
    }

    public static Fond testingPerson() {
        return new Fond(31, "Person", 31, null, null, true, true, true, false, true, FondType.AUTHORITY,
                RecordWellKnownFields.AuthorityPersonName.Name.CONFIG_TYPE_ID, null, null, null, false, null, null, false, true, true);
    }

    public static Fond testingTopic() {
        return new Fond(51, "Topic", 31, null, null, true, true, true, false, true, FondType.AUTHORITY,
                RecordWellKnownFields.AuthorityPersonName.Name.CONFIG_TYPE_ID, null, null, null, false, null, null, false, true, true);
    }

    public static Fond testingPerio() {
        return new Fond(3, "Perio", 3, null, null, false, true, true, true, true, FondType.DOCUMENT,
                RecordWellKnownFields.DocumentTitle.Name.CONFIG_TYPE_ID, null, null, null, true, null, null, false, true, true);
    }

    public static Fond testingMonography() {
        return new Fond(1, "Monography", 1, null, null, false, true, true, false, true, FondType.DOCUMENT,
                RecordWellKnownFields.DocumentTitle.Name.CONFIG_TYPE_ID, null, null, null, true, null, null, false, true, true);
    }

    public boolean isOfDocument() {
        return !ofAuthority;
    }

    public boolean hasEntryFieldType() {
        return entryFieldTypeConfigId != null;
    }

    @NonNull
    public FieldTypeId existingEntryFieldTypeConfigId() {
        return Objects.requireNonNull(entryFieldTypeConfigId, () -> "Fond %d has no entry field type".formatted(getId()));
    }

    @Override
    public Text getText() {
        return Texts.ofColumnMessageCodedOrNative(getName(), "DEF_FOND", "NAZEV", getId());
    }

    @JsonIgnore
    public FieldTypeId createFieldTypeId(@NonNull String topfieldNumber) {
        Objects.requireNonNull(topfieldNumber);
        return FieldTypeId.recordField(isOfAuthority(), topfieldNumber);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj instanceof Fond) {
            Fond other = (Fond) obj;
            return getId() == null ? other.getId() == null : getId().equals(other.getId());
        }
        return false;
    }

    @Override
    public String toString() {
        return "Fond #" + getId() + " (" + getName() + ")";
    }

    public static Optional<Fond> getFirstDocumentFond(Collection<Fond> fonds) {
        return fonds.stream().filter(Fond::isOfDocument).findFirst();
    }

    public static List<Fond> filterDocumentFonds(List<Fond> fonds) {
        return ListUtil.filter(fonds, Fond::isOfDocument);
    }

    public static List<Fond> filterAuthorityFonds(List<Fond> fonds) {
        return ListUtil.filter(fonds, Fond::isOfAuthority);
    }

    public static List<Fond> filterRecordable(List<Fond> fonds) {
        return ListUtil.filter(fonds, Fond::isRecordable);
    }

    public static List<Fond> filterExemplarable(List<Fond> fonds) {
        return ListUtil.filter(fonds, Fond::isWithExemplars);
    }

    public static List<Fond> filterPeriodical(List<Fond> fonds) {
        return ListUtil.filter(fonds, Fond::isPeriodical);
    }

    public static List<Fond> filterNonperiodical(List<Fond> fonds) {
        return ListUtil.filter(fonds, fond -> !fond.isPeriodical());
    }

    /**
     * Jedine nesériálové dokumentové fondy.
     */
    public static List<Fond> filterNonperiodicalDocument(List<Fond> fonds) {
        return ListUtil.filter(fonds, fond -> fond.isOfDocument() && !fond.isPeriodical());
    }

    public List<Fond> createThisAndGivenFondsList(@NonNull List<Fond> fonds) {
        Objects.requireNonNull(fonds);
        return ListUtil.createNewListPrepending(this, fonds);
    }

    public boolean is(@NonNull FondType fondType) {
        Objects.requireNonNull(fondType);
        return this.fondType == fondType;
    }

    @Nullable
    @Generated
    public Integer getParentId() {
        return this.parentId;
    }

    @Nullable
    @Generated
    public String getBinding() {
        return this.binding;
    }

    @Generated
    public boolean isOfAuthority() {
        return this.ofAuthority;
    }

    @Generated
    public boolean isEnabled() {
        return this.enabled;
    }

    @Generated
    public boolean isEditable() {
        return this.editable;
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
    public boolean isThreadable() {
        return this.threadable;
    }

    @NonNull
    @Generated
    public FondType getFondType() {
        return this.fondType;
    }

    @Nullable
    @Generated
    public FieldTypeId getEntryFieldTypeConfigId() {
        return this.entryFieldTypeConfigId;
    }

    @Generated
    public Integer getZ39Typ() {
        return this.z39Typ;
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
    public boolean isWithExemplars() {
        return this.withExemplars;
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
