package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.object.Identified;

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

import org.jspecify.annotations.Nullable;

/**
 * Row of fulltext_soubory with the file data: either the data itself (stored in the database) or the path of the file in the blob directory.
 */
@Entity
@Table(name = SpringDbFileDataStreamer.TABLE)
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class LoadedIdentifiedFileEntity implements Identified<Long> {

    public static final String FILEPATH = "filepath";

    @Id
    @Column(name = SpringDbFileDataStreamer.ID_FULLTEXT)
    @NonNull
    @EqualsAndHashCode.Include
    Long id;

    @Column(name = "nazev")
    @Nullable
    String name;

    @Column(name = SpringDbFileDataStreamer.FILENAME)
    @NonNull
    String filename;

    @Column(name = "velikost")
    @NonNull
    Long size;

    @Column(name = "fk_uziv")
    @Nullable
    Integer creatorId;

    @Column(name = "fk_fulltext_skupiny")
    @Nullable
    Integer directoryId;

    @Column(name = "fk_typ_fulltext")
    @Nullable
    Integer categoryId;

    @Column(name = SpringDbFileDataStreamer.SOURCE)
    @Nullable
    String source;

    @Column(name = "stav_zpracovani")
    @NonNull
    Integer processingStateId;

    /** Path relative to the blob directory, null when the data is stored in the database. */
    @Column(name = FILEPATH)
    @Nullable
    String filepath;

    @Column(name = "data")
    byte @Nullable [] data;

    @Column(name = "poradi")
    @Nullable
    Integer order;

    @Column(name = "fk_pristup")
    @Nullable
    Integer accessTypeId;
}
