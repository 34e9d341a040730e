/*
 * Represents a document or authority record identified by a record id-fond pair, carrying its
 * field detail, lifecycle event ids, status and version. Static factories build records and set
 * the kind-specific name generator and, for authorities and drafts, the status; createNew*
 * variants fix the version at NEW_RECORD_VERSION. getName falls back to generating a name from the
 * detail when none is stored. Field access, queries and finders read the detail and yield null or
 * empty results when it is absent. Static helpers find records in collections by id or by master
 * id.
 */
package cz.sollania.portaro.record;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.id.IDdFile;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.prop.ObjectProperties;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldStreamSource;
import cz.sollania.portaro.record.detail.RecordFieldFinder;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.export.RecordViewFunctions;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondTypeResolver;
import cz.sollania.portaro.record.query.FieldGroupFillerImpl;
import cz.sollania.portaro.record.query.MarqueryParser;
import cz.sollania.portaro.record.query.MultipleValFieldGroup;
import cz.sollania.portaro.record.query.ValFieldGroup;
import cz.sollania.portaro.record.view.downloadlink.DownloadLinkResolver;
import cz.sollania.portaro.record.view.downloadlink.DownloadLinkResolverBy856Fields;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;
import org.springframework.util.Assert;

@Schema(
        description = "Record specification",
        type = "string",
        format = "uuid",
        example = Record.SCHEMA_EXAMPLE_DOCUMENT_ID
)
public class Record extends BasicKindedIdRecordDescriptor implements Serializable, RecordDescriptor, FieldStreamSource<Field<?>> {

    /**
     * Returned by getType, which picks one of the two by whether the fond is of authority.
     */
    public static final String TYPE_DOCUMENT = "document";
    public static final String TYPE_AUTHORITY = "authority";

    /**
     * Version given to records by createNewDocument and createNewAuthority.
     */
    public static final int NEW_RECORD_VERSION = 0;

    public static final int RECORD_KEY_FLAT_PRIMARY_NAME_VAL_MAX_LENGTH = 100;
    public static final int RECORD_KEY_FLAT_ALTERNATIVE_NAME_VAL_MAX_LENGTH = 100;
    public static final int RECORD_KEY_VAL_MAX_LENGTH = 250;

    /**
     * Used as the OpenAPI example because the schema presents a record as a uuid string.
     */
    public static final String SCHEMA_EXAMPLE_DOCUMENT_ID = "bbc957aa-8a27-4b05-91f6-ce20634b458b";

    /**
     * One shared resolver for all records; isDownloadable asks it for links built from this
     * record.
     */
    private static final DownloadLinkResolver DOWNLOAD_LINK_RESOLVER = new DownloadLinkResolverBy856Fields();

    /**
     * Not final because setFond replaces it; its primary id is the id passed to the superclass.
     */
    @NonNull
    private RecordIdFondPair recordIdFondPair;
    
    @Getter
    @Setter
    @JsonIgnore
    private @Nullable UUID creationEventId;

    @Getter
    @Setter
    @JsonIgnore
    private @Nullable UUID activationEventId;

    @Getter
    @Setter
    @JsonIgnore
    private @Nullable UUID deletionEventId;

    @Getter
    @Setter
    private boolean external;

    @Getter
    @Setter
    @JsonIgnore
    private FieldContainer detail;

    /**
     * Stays NOT_DEFINED for documents from ofDocument; ofAuthority sets
     * NOT_NATIONAL_CREATED_BY_RECONS and createDraft then overrides with DRAFT.
     */
    @Getter
    @Setter
    private RecordStatus status = RecordStatus.NOT_DEFINED;
    @Getter
    @Setter
    private boolean valid = true;

    @Getter
    @Deprecated
    @NonNull
    private final ObjectProperties props;
    @Getter
    @Setter
    private Integer directoryId;
    @Getter
    @Setter
    private IDdFile cover;
    /**
     * Has no setter; it is set only by the constructor and carried over by copies.
     */
    @Getter
    private long version;
    /**
     * The default always yields empty, so getName returns null when no name is stored; ofDocument
     * and ofAuthority replace it.
     */
    @NonNull
    protected Function<FieldContainer, Optional<String>> nameGenerator = (FieldContainer rec) -> Optional.empty();

    /**
     * Per-instance parser used by query to evaluate query strings against the detail.
     */
    private final MarqueryParser queryParser = new MarqueryParser();

    /**
     * Sets only the values passed in; activation and deletion event ids, status, valid, directory,
     * cover and name generator keep their defaults until a factory or the copy constructor sets
     * them.
     */
    private Record(
            @NonNull RecordIdFondPair recordIdFondPair,
            @Nullable Integer kindedId,
            @Nullable UUID creationEventId,
            boolean external,
            @NullableNotBlank String name,
            @Nullable FieldContainer detail,
            @Deprecated @NonNull ObjectProperties props,
            long version
    ) {
        super(recordIdFondPair.id().id(), name, kindedId);
        
        Objects.requireNonNull(recordIdFondPair, "recordIdFondPair is marked non-null but is null");
        Objects.requireNonNull(props, "props is marked non-null but is null");

        this.recordIdFondPair = recordIdFondPair;
        this.creationEventId = creationEventId;
        this.external = external;
        this.detail = detail;
        this.props = props;
        this.version = version;
    }

    /**
     * The name taken is original.getName(), so a name generated from the original's detail becomes
     * a stored name in the copy; the detail, when present, is rebuilt through its copy with the
     * new pair and kinded id.
     */
    private Record(@NonNull Record original, @NonNull RecordIdFondPair newRecordIdFondPair, @Nullable Integer kindedId) {
        this(
                newRecordIdFondPair,
                kindedId,
                original.creationEventId,
                original.external,
                original.getName(),
                ObjectUtil.elvis(original.detail, existingDetail -> existingDetail.copy(newRecordIdFondPair, kindedId)),
                original.props,
                original.version
        );
        
        Objects.requireNonNull(original, "original is marked non-null but is null");
        Objects.requireNonNull(newRecordIdFondPair, "newRecordIdFondPair is marked non-null but is null");

        // These fields are not constructor parameters, so they are copied here after the
        // delegating constructor has run.
        this.activationEventId = original.activationEventId;
        this.deletionEventId = original.deletionEventId;
        this.status = original.status;
        this.valid = original.valid;
        this.directoryId = original.directoryId;
        this.cover = original.cover;
        this.nameGenerator = original.nameGenerator;
    }

    // ------------------------------------------------- authorities ------------------------------------------------- //

    public static Record ofAuthority(
            @NonNull RecordIdFondPair recordIdFondPair,
            @Nullable Integer kindedId,
            @Nullable UUID creationEventId,
            boolean external,
            @NullableNotBlank String name,
            @Nullable FieldContainer detail,
            @NonNull ObjectProperties props,
            long version
    ) {
        Objects.requireNonNull(recordIdFondPair, "recordIdFondPair is marked non-null but is null");
        Objects.requireNonNull(props, "props is marked non-null but is null");

        final Record record = new Record(
                recordIdFondPair,
                kindedId,
                creationEventId,
                external,
                name,
                detail,
                props,
                version
        );
        // Assigned after construction because the private constructor leaves the default empty
        // generator in place.
        record.nameGenerator = RecordViewFunctions::authorityName;
        record.setStatus(RecordStatus.NOT_NATIONAL_CREATED_BY_RECONS);
        return record;
    }

    public static Record createNewAuthority(
            @NonNull RecordIdFondPair recordIdFondPair,
            @Nullable Integer kindedId,
            @Nullable UUID creationEventId,
            boolean external,
            @NullableNotBlank String name,
            @Nullable FieldContainer detail,
            @NonNull ObjectProperties props
    ) {
        Objects.requireNonNull(recordIdFondPair, "recordIdFondPair is marked non-null but is null");
        Objects.requireNonNull(props, "props is marked non-null but is null");

        // Same as ofAuthority, but with the version fixed at NEW_RECORD_VERSION.
        return ofAuthority(
                recordIdFondPair,
                kindedId,
                creationEventId,
                external,
                name,
                detail,
                props,
                NEW_RECORD_VERSION
        );
    }

    public static Record ofDocument(
            @NonNull RecordIdFondPair recordIdFondPair,
            @Nullable Integer kindedId,
            @Nullable UUID creationEventId,
            boolean external,
            @NullableNotBlank String name,
            @Nullable FieldContainer detail,
            @NonNull ObjectProperties props,
            long version
    ) {
        Objects.requireNonNull(recordIdFondPair, "recordIdFondPair is marked non-null but is null");
        Objects.requireNonNull(props, "props is marked non-null but is null");

        final Record record = new Record(
                recordIdFondPair,
                kindedId,
                creationEventId,
                external,
                name,
                detail,
                props,
                version
        );
        record.nameGenerator = RecordViewFunctions::documentName;
        return record;
    }

    public static Record createNewDocument(
            @NonNull RecordIdFondPair recordIdFondPair,
            @Nullable Integer kindedId,
            @Nullable UUID creationEventId,
            boolean external,
            @NullableNotBlank String name,
            @Nullable FieldContainer detail,
            @NonNull ObjectProperties props
    ) {
        Objects.requireNonNull(recordIdFondPair, "recordIdFondPair is marked non-null but is null");
        Objects.requireNonNull(props, "props is marked non-null but is null");

        // Same as ofDocument, but with the version fixed at NEW_RECORD_VERSION.
        return ofDocument(
                recordIdFondPair,
                kindedId,
                creationEventId,
                external,
                name,
                detail,
                props,
                NEW_RECORD_VERSION
        );
    }

    /**
     * The pattern must be of an authority fond or Assert throws; the new record gets a freshly
     * generated id, the pattern's name, and the pattern's detail instance as is, so both records
     * hold the same FieldContainer.
     */
    public static Record createNewByPattern(@NonNull Record pattern) {
        Objects.requireNonNull(pattern, "pattern is marked non-null but is null");
        Assert.isTrue(pattern.getFond().isOfAuthority(), () -> "Pattern record fond " + pattern + " must be of authority");
        final RecordIdFondPair recordIdFondPair = RecordIdFondPair.of(UuidGenerator.forIdentifier(), pattern.getFond(), pattern.getName());
        return createNewAuthority(recordIdFondPair, null, null, false, pattern.getName(), pattern.getDetail(), ObjectProperties.empty());
    }

    public static Record createDraft(@NonNull RecordIdFondPair recordIdFondPair, boolean external, @NonNull FieldContainer detail) {
        Objects.requireNonNull(recordIdFondPair, "recordIdFondPair is marked non-null but is null");
        Objects.requireNonNull(detail, "detail is marked non-null but is null");

        // The fond decides which factory runs; the name is null, so getName generates it from the
        // detail with that kind's generator.
        final Record record = FondTypeResolver.isDocumentFond(recordIdFondPair.fond())
                ? createNewDocument(recordIdFondPair, null, null, external, null, detail, ObjectProperties.empty())
                : createNewAuthority(recordIdFondPair, null, null, external, null, detail, ObjectProperties.empty());
        // Applied after the factory, so an authority draft ends as DRAFT rather than the status
        // ofAuthority set.
        record.setStatus(RecordStatus.DRAFT);
        return record;
    }

    /**
     * A stored name always wins; otherwise the generator runs on the detail, and null comes back
     * when there is no detail or the generator yields empty. For example, a record from
     * createDraft has no stored name, so its name comes from RecordViewFunctions applied to its
     * fields.
     */
    @Override
    @NullableNotBlank
    public String getName() {
        final String name = super.getName();
        if (name != null) {
            return name;
        } else if (getDetail() != null) {
            final Optional<String> fromDetail = nameGenerator.apply(getDetail());
            if (fromDetail.isPresent()) {
                return fromDetail.get();
            }
        }
        return null;
    }
    
    @NonNull
    @JsonIgnore
    public RecordIdFondPair idFondPair() {
        return recordIdFondPair;
    }

    @JsonIgnore
    public boolean isMerged() {
        // A pair carries a master id only for a merged record; ReconsCache and getByRecordId also
        // resolve records by that id.
        return idFondPair().id().masterId() != null;
    }

    @NonNull
    public String getType() {
        if (getFond().isOfAuthority()) {
            return TYPE_AUTHORITY;
        } else {
            return TYPE_DOCUMENT;
        }
    }

    @NonNull
    public Fond getFond() {
        return recordIdFondPair.fond();
    }

    /**
     * Only the fond in the pair changes; withFond keeps the id, and the detail is left as it is.
     */
    public void setFond(Fond fond) {
        this.recordIdFondPair = recordIdFondPair.withFond(fond);
    }

    @Override
    public List<Field<?>> getFields() {
        // Returns null, not an empty list, when there is no detail.
        return getDetail() == null
                ? null
                : getDetail().getFields();
    }

    /**
     * Matches fields by code through By.code; null when there is no detail.
     */
    public List<Field<?>> getFields(String fieldNumber) {
        return getDetail() == null
                ? null
                : getDetail().getFields(By.code(fieldNumber));
    }

    /**
     * Unlike getFields, a missing detail gives an empty group rather than null; otherwise q is
     * evaluated over a flattened view of the detail.
     */
    public ValFieldGroup query(String q) {
        return getDetail() == null
                ? MultipleValFieldGroup.empty()
                : queryParser.parse(
                          q,
                          FieldGroupFillerImpl.ofFlattedDetail(getDetail())
                  );
    }

    @JsonIgnore
    public Record copy(@NonNull RecordIdFondPair newRecordIdFondPair, @Nullable Integer kindedId) {
        Objects.requireNonNull(newRecordIdFondPair, "newRecordIdFondPair is marked non-null but is null");
        // The copy constructor always builds a plain Record, so the check stops copy from running
        // on any other runtime class.
        ObjectUtil.assertCalledClassIsExactly(this, Record.class);
        return new Record(this, newRecordIdFondPair, kindedId);
    }

    @JsonIgnore
    public Record copy() {
        // Keeps the current pair and kinded id, producing an equal-identity copy with its own
        // copied detail.
        return copy(idFondPair(), getKindedId());
    }

    public boolean isActive() {
        return getActivationEventId() != null;
    }

    public boolean isDeleted() {
        return getDeletionEventId() != null;
    }

    public boolean isDownloadable() {
        // Downloadable means the resolver found at least one link for this record.
        return !DOWNLOAD_LINK_RESOLVER.resolveLinks(this).isEmpty();
    }

    public boolean isPeriodical() {
        return getFond().isPeriodical();
    }

    public boolean isVolumeable() {
        // Only periodical fonds allow volumes.
        return isPeriodical();
    }

    public boolean isExemplarable() {
        return getFond().isWithExemplars();
    }

    @Deprecated
    public boolean canHaveArticles() {
        return FondTypeResolver.isDocumentFond(getFond());
    }

    @Deprecated
    public boolean canHaveParts() {
        return FondTypeResolver.isDocumentFond(getFond());
    }

    public <T extends ScalarFieldValue<T, ?>, R> Optional<R> findFirst(@NonNull RecordFieldFinder<T, R> finder) {
        Objects.requireNonNull(finder, "finder is marked non-null but is null");
        return finder.findFirstIn(this);
    }

    public <T extends ScalarFieldValue<T, ?>, R> R findFirstOrNull(@NonNull RecordFieldFinder<T, R> finder) {
        Objects.requireNonNull(finder, "finder is marked non-null but is null");
        // Turns an empty result from the finder into null.
        return findFirst(finder).orElse(null);
    }

    public <T extends ScalarFieldValue<T, ?>, R> R getFirst(@NonNull RecordFieldFinder<T, R> finder) {
        Objects.requireNonNull(finder, "finder is marked non-null but is null");
        // Behavior on a missing value is left to the finder's getFirstIn.
        return finder.getFirstIn(this);
    }

    public <T extends ScalarFieldValue<T, ?>, R> boolean hasFirstValue(@NonNull RecordFieldFinder<T, R> finder, R value) {
        Objects.requireNonNull(finder, "finder is marked non-null but is null");
        // False when there is no first value; because an Optional never holds null, passing a null
        // value always yields false.
        return findFirst(finder).filter(Predicate.isEqual(value)).isPresent();
    }

    public static Record getByRecordId(
            @NonNull Collection<Record> records,
            @NonNull UUID id,
            boolean tryFindInMasterRecordId,
            @NonNull Supplier<String> notFoundErrorMessageSupplier
    ) {
        Objects.requireNonNull(records, "records is marked non-null but is null");
        Objects.requireNonNull(id, "id is marked non-null but is null");
        Objects.requireNonNull(notFoundErrorMessageSupplier, "notFoundErrorMessageSupplier is marked non-null but is null");

        // The primary id is tried first, so a record whose own id matches wins over one that only
        // has it as master id.
        final Optional<Record> idMatching = ListUtil.findFirstMatching(records, r -> r.getId().equals(id));
        if (idMatching.isPresent()) {
            return idMatching.get();
        }
        if (tryFindInMasterRecordId) {
            final Optional<Record> masterIdMatching = ListUtil.findFirstMatching(records, r -> id.equals(r.idFondPair().id().masterId()));
            if (masterIdMatching.isPresent()) {
                return masterIdMatching.get();
            }
        }
        // The supplier is only invoked when nothing matched, so building the message costs nothing
        // on success.
        final String notFoundErrorMessage = notFoundErrorMessageSupplier.get();
        throw new ItemNotFoundException(
                Record.class,
                "record uuid %s".formatted(id),
                notFoundErrorMessage,
                Texts.ofNative(notFoundErrorMessage)
        );
    }

    public static List<UUID> getListOfUuids(@NonNull Collection<Record> records) {
        Objects.requireNonNull(records, "records is marked non-null but is null");
        // The ids follow the collection's iteration order, one per record, duplicates kept.
        return ListUtil.convert(records, Record::getId);
    }

    @Override
    public String toString() {
        // Produces "@", the fond id, a six-character abbreviation of the id, then in parentheses
        // the fond name and the record name, each cut to 10 characters; a null name goes through
        // notNullString first.
        return "@"
                + getFond().getId()
                + " "
                + UuidGenerator.abbr6(getId())
                + " ("
                + StringUtil.limitCharsAndTrimWithoutEllipsis(getFond().getName(), 10, true)
                + " "
                + StringUtil.limitCharsAndTrimWithoutEllipsis(StringUtil.notNullString(getName()), 10, false)
                + ')';
    }

}
