package cz.sollania.portaro.record.file;

import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.NonNull;

/**
 * Pairs an image file with the records that should take it as their primary image; both components
 * are marked non-null.
 */
public record PrimaryImageToRecordsSaveCommand(@NonNull List<Record> records, @NonNull IdentifiedFile image) { }
