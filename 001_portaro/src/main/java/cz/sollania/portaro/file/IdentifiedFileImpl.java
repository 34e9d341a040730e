/*
 * Mutable file header used for new and loaded files alike; a null id marks a file not yet saved.
 * The constructors fill the filename, name, size and creator, and the Lombok setters set
 * everything else. newFrom copies the persisted header fields to start a new file, or, followed by
 * setId, an edited copy of an existing one. Equality follows the id only.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.filecategory.FileCategory;

import java.time.Instant;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

@Getter
@Setter
public class IdentifiedFileImpl implements IdentifiedFile {

    @Nullable private Long id;
    private String name;
    @NonNull private String filename;
    private long size;
    @Nullable private Integer creatorId;
    @Nullable private Directory directory;
    @Nullable private FileCategory category;
    @Nullable private String source;
    @Nullable private Integer order;
    @Nullable private FileAccessType accessType;
    /**
     * New headers start as ready to processing unless a setter or newFrom replaces the state.
     */
    @NonNull private FileProcessingState fileProcessingState = FileProcessingState.READY_TO_PROCESSING;
    /**
     * newFrom does not copy service, link, creation date or the last-modification fields, so an
     * edited copy has them null.
     */
    @Nullable private String service;
    @Nullable private String link;
    @Nullable private Instant creationDate;
    @Nullable private Integer lastModifierUserId;
    @Nullable private Instant lastModificationDate;

    public IdentifiedFileImpl(@Nullable Long id, @NonNull String filename, long size, @Nullable Integer creatorId) {
        this.id = id;
        this.filename = filename;
        // The name defaults to the filename; setName may change it later.
        this.name = filename;
        this.size = size;
        this.creatorId = creatorId;
    }

    /**
     * Soubor bez názvu a dat (doplní se později), s autorem a posledním změnivším uživatelem.
     */
    public IdentifiedFileImpl(@Nullable Long id, @Nullable Integer creatorId, @Nullable Instant creationDate, @Nullable Integer lastModifierUserId, @Nullable Instant lastModificationDate) {
        this(id, "", 0, creatorId);
        this.creationDate = creationDate;
        this.lastModifierUserId = lastModifierUserId;
        this.lastModificationDate = lastModificationDate;
    }

    /**
     * Nový (dosud neuložený) soubor bez adresáře; jméno je zatím stejné jako název souboru.
     */
    public static IdentifiedFileImpl createNewFile(@NonNull String filename, long size, @Nullable Integer creatorId) {
        return new IdentifiedFileImpl(null, filename, size, creatorId);
    }

    /**
     * Kopie hlavičky bez id, tedy jako nový soubor se stejnými údaji.
     */
    public static IdentifiedFileImpl newFrom(@NonNull IdentifiedFile original) {
        // The copy's id stays null. IdentifiedFileUpdater, IdentifiedFileModifier and
        // LoadedIdentifiedFileCreator.replaceData set it back with setId afterwards.
        IdentifiedFileImpl file = createNewFile(original.getFilename(), original.getSize(), original.getCreatorId());
        file.setName(original.getName());
        file.setDirectory(original.getDirectory());
        file.setCategory(original.getCategory());
        file.setSource(original.getSource());
        file.setFileProcessingState(original.getFileProcessingState());
        file.setOrder(original.getOrder());
        file.setAccessType(original.getAccessType());
        return file;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An unsaved header (null id) equals only itself. Any IdentifiedFile with the same id is
        // equal, including proxies; for example, two headers with id 5 are equal even if their
        // filenames differ.
        if (!(o instanceof IdentifiedFile that) || id == null) {
            return false;
        }
        return id.equals(that.getId());
    }

    @Override
    public int hashCode() {
        // Matches equals: saved headers hash by id, unsaved ones by identity. Assigning the id
        // later changes the hash, so a header must not sit in a hash set or serve as a map key
        // while its id is set.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    @Override
    public String toString() {
        return "File " + id + " (" + filename + ")";
    }
}
