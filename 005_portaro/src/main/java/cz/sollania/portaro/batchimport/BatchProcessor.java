/*
 * Turns a batch of HTML files into catalog records and record fields and writes them with two
 * batched SQL inserts. process parses each file as windows-1250 with Jsoup and collects selected
 * meta values, the paragraph texts and, through findImages, a directory and stored file for an
 * image beside it. A file that fails to parse is printed and skipped. saveBatchToDb then builds,
 * for each file, one main record, one linked record per author, source and class value, and field
 * rows sharing one running index. Both batch inserts are issued inside a single
 * adhocQueryer.update callback.
 */
package cz.sollania.portaro.batchimport;

import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.database.AdhocQueryer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFileCreateCommand;
import cz.sollania.portaro.file.LoadedIdentifiedFileCreator;
import cz.sollania.portaro.file.directory.ParentableDirectory;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreateCommand;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreator;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.record.RecordStatus;

import jakarta.annotation.Nullable;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@RequiredArgsConstructor
public class BatchProcessor {

    @NonNull
    private final LoadedIdentifiedFileCreator loadedIdentifiedFileCreator;
    @NonNull
    private final ParentableDirectoryCreator parentableDirectoryCreator;
    @NonNull
    private final Provider<@NonNull Integer> portaroUserIdProvider;
    @NonNull
    private final SideThreadAuthenticationIsolator authIsolator;
    @NonNull
    private final Department rootDepartment;
    @NonNull
    private final FileAccessType fileAccessType;
    @NonNull
    private final AdhocQueryer<Object> adhocQueryer;

    /**
     * These values are written into fk_fond: one for the main record and one for each kind of
     * linked record.
     */
    final static public int MAIN_RECORD_FOND_ID = 1;
    final static public int AUTHOR_FOND_ID = 31;
    final static public int SOURCE_FOND_ID = 55;
    final static public int CLASS_FOND_ID = 33;

    /**
     * Source, page and date all use d773, so their rows share a field code and differ only by
     * subfield code and field index.
     */
    public static final String FIELD_PARAGRAPH = "d245";
    public static final String FIELD_AUTHOR = "a100";
    public static final String FIELD_SOURCE = "d773";
    public static final String FIELD_CLASS = "d655";
    public static final String FIELD_PAGE = "d773";
    public static final String FIELD_RUBRIC = "d650";
    public static final String FIELD_PDATE = "d773";

    public static final String SUB_PARAGRAPH = "a";
    public static final String SUB_AUTHOR = "a";
    public static final String SUB_SOURCE = "t";
    public static final String SUB_CLASS = "a";
    public static final String SUB_PAGE = "g";
    public static final String SUB_RUBRIC = "a";
    public static final String SUB_PDATE = "g";

    /**
     * Errors are caught per file, so one bad file does not stop the batch. Only the records that
     * parsed reach saveBatchToDb, which is called even when none did.
     */
    public void process(List<Path> batchFiles, Event event) {
        System.out.printf("Processing batch: %d files%n", batchFiles.size());
        List<RecordData> records = new ArrayList<>();
        for (Path file : batchFiles) {
            try {
                // The bytes are decoded explicitly as windows-1250 rather than detected from the
                // document.
                Document doc = Jsoup.parse(file.toFile(), "windows-1250");
                records.add(new RecordData(
                        file,
                        parseMetas(doc),
                        parseP(doc),
                        findImages(file)
                ));
            } catch (Exception e) {
                System.err.printf("Error processing file %s: %s%n", file, e.getMessage());
                e.printStackTrace();
            }
        }
        saveBatchToDb(event, records);
    }

    /**
     * LinkedHashMap keeps keys in metaNames order. Content values are trimmed and blank ones
     * dropped; for example, contents " X " and "" give ["X"]. A name with no non-blank value is
     * left out entirely, so later lookups get null, never an empty list.
     */
    private Map<String, List<String>> parseMetas(Document doc) {
        Map<String, List<String>> metaData = new LinkedHashMap<>();
        String[] metaNames = {"doc_name", "doc_author", "doc_source",
                "doc_class", "doc_page", "doc_rubric", "doc_pdate"};
        for (String name : metaNames) {
            Elements metas = doc.select("meta[name=" + name + "]");
            List<String> values = metas.stream()
                    .map(meta -> meta.attr("content").trim())
                    .filter(content -> !content.isEmpty())
                    .toList();
            if (!values.isEmpty()) {
                metaData.put(name, values);
            }
        }
        return metaData;
    }

    /**
     * Every p element is taken, and text() includes the text of its descendants; blank paragraphs
     * are dropped after trimming.
     */
    private List<String> parseP(Document doc) {
        return doc.select("p").stream()
                .map(Element::text)
                .map(String::trim)
                .filter(text -> !text.isEmpty())
                .toList();
    }

    /**
     * Returns {directoryId, fileId} for the first regular image file the directory stream yields
     * in the HTML file's folder, or {null, null} when there is no folder or no such image. Each
     * call creates a new top directory and a stored copy of the image, so HTML files in the same
     * folder each get their own.
     */
    @SneakyThrows
    private Long[] findImages(Path file) {
        Path folder = file.getParent();
        if (folder == null || !Files.isDirectory(folder)) return new Long[] {null, null};
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder, "*.{jpg,jpeg,png,gif,bmp}")) {
            for (Path img : stream) {
                // This skips subdirectories whose names happen to match the image glob.
                if (Files.isRegularFile(img)) {
                    // The directory and file are created under root-department authentication
                    // obtained through the isolator, and the lambda's array becomes the method
                    // result.
                    return authIsolator.getAuthenticated(rootDepartment, auth -> {
                        String recordName = img.getFileName().toString().toLowerCase();

                        ParentableDirectory parentDir = parentableDirectoryCreator.create(
                                ParentableDirectoryCreateCommand.ofNewTopDirectory(
                                        recordName,
                                        fileAccessType));
                        IdentifiedFileCreateCommand cmd = IdentifiedFileCreateCommand.ofNewByNameAndData(
                                img.getFileName().toString(),
                                getBytes(img),
                                portaroUserIdProvider.get(),
                                auth,
                                rootDepartment);
                        IdentifiedFile loadedFile = loadedIdentifiedFileCreator.create(cmd.withDirectory(parentDir));

                        // The order matters: processRecord reads index 0 as directory_id and index
                        // 1 as primary_file_id.
                        return new Long[] {Long.valueOf(parentDir.getId()), loadedFile.getId()};
                    });
                }
            }
        }
        return new Long[] {null, null};
    }

    /**
     * The empty check sits inside the callback, so an empty batch still enters adhocQueryer.update
     * but runs no SQL.
     */
    private void saveBatchToDb(Event event, List<RecordData> records) {
        adhocQueryer.update(rootDepartment, jdbcTemplate -> {
            if (records.isEmpty()) return;

            List<Map<String, Object>> recordParams = new ArrayList<>();
            List<Map<String, Object>> fieldParams = new ArrayList<>();

            for (RecordData recordData : records) {
                processRecord(event, recordData, recordParams, fieldParams, recordData.dirsAndImages());
            }

            // Records are inserted before fields because field rows refer to record ids through
            // record_id and target_record_id. Each map supplies the named parameters of one row.
            jdbcTemplate.batchUpdate(getInsertRecordSql(), recordParams.toArray(new Map[0]));
            jdbcTemplate.batchUpdate(getInsertFieldSql(), fieldParams.toArray(new Map[0]));

            System.out.printf("Inserted %d records and %d fields into DB%n",
                    recordParams.size(), fieldParams.size());
        });
    }

    /**
     * Adds one main record, then appends fields in a fixed order: paragraphs, authors, sources,
     * classes, pages, rubrics, dates. One idx counter runs through all of them, so field_index
     * never repeats within one file. For example, 3 paragraphs, 1 author and 2 pages give indexes
     * 0–2, 3 and 4–5.
     */
    private void processRecord(Event event, RecordData recordData,
                               List<Map<String, Object>> recordParams,
                               List<Map<String, Object>> fieldParams,
                               Long[] dirsAndImgs) {
        Map<String, List<String>> metas = recordData.metas();
        Long dirId = dirsAndImgs[0];
        Long fileId = dirsAndImgs[1];
        String mainRecordId = UuidGenerator.forIdentifier().toString();
        // get(0) cannot fail because parseMetas never stores an empty list. The first doc_name
        // value is upper-cased in the default locale, and UNKNOWN is used when the tag is absent.
        String mainName = metas.getOrDefault("doc_name", List.of("UNKNOWN")).get(0).toUpperCase();

        // Only the main record carries the directory and image ids from findImages.
        recordParams.add(createRecordParams(event, mainRecordId, mainName, MAIN_RECORD_FOND_ID, dirId, fileId, RecordStatus.FINISHED_CATALOGING.getId()));

        // d245 - $a from <p>
        AtomicInteger idx = new AtomicInteger(0);
        // idx is an AtomicInteger because a lambda can capture only effectively final variables;
        // the helpers below keep incrementing it.
        recordData.paragraphs.forEach(p ->
                fieldParams.add(createFieldParams(mainRecordId, FIELD_PARAGRAPH, p, idx.getAndIncrement(), null, SUB_PARAGRAPH, null))
        );

        // a100 - linked author records
        addLinkedRecords(event, metas.get("doc_author"), FIELD_AUTHOR, AUTHOR_FOND_ID, SUB_AUTHOR, mainRecordId, idx, recordParams, fieldParams);

        // d773 - linked source records
        addLinkedRecords(event, metas.get("doc_source"), FIELD_SOURCE, SOURCE_FOND_ID, SUB_SOURCE, mainRecordId, idx, recordParams, fieldParams);

        // d655 - linked class records
        addLinkedRecords(event, metas.get("doc_class"), FIELD_CLASS, CLASS_FOND_ID, SUB_CLASS, mainRecordId, idx, recordParams, fieldParams);

        // d773 - $g from doc_page
        addSimpleFields(metas.get("doc_page"), mainRecordId, FIELD_PAGE, SUB_PAGE, idx, fieldParams);

        // d650 - $a from doc_rubric
        addSimpleFields(metas.get("doc_rubric"), mainRecordId, FIELD_RUBRIC, SUB_RUBRIC, idx, fieldParams);

        // d773 - $g from doc_pdate
        addDateFields(metas.get("doc_pdate"), mainRecordId, FIELD_PDATE, SUB_PDATE, idx, fieldParams);
    }

    /**
     * Each value gets a fresh record with no directory or file, even when the same value appeared
     * before in this or another file. It also gets one text-less field row that is owned by that
     * new record and whose target_record_id points to the main record. A null list adds nothing.
     */
    private void addLinkedRecords(Event event, List<String> values, String fieldCode, int fondId, String subCode,
                                  String mainRecordId, AtomicInteger idx,
                                  List<Map<String, Object>> recordParams,
                                  List<Map<String, Object>> fieldParams) {
        if (values == null) return;
        for (String val : values) {
            String recId = UuidGenerator.forIdentifier().toString();
            String name = val.toUpperCase();
            recordParams.add(createRecordParams(event, recId, name, fondId, null, null, RecordStatus.NOT_NATIONAL_CREATED_BY_RECONS.getId()));
            fieldParams.add(createFieldParams(recId, fieldCode, null, idx.getAndIncrement(), mainRecordId, subCode, null));
        }
    }

    /**
     * Stores each value as plain text on the main record, with no link target and no timestamp.
     */
    private void addSimpleFields(List<String> values, String recordId, String fieldCode, String subCode, AtomicInteger idx,
                                 List<Map<String, Object>> fieldParams) {
        if (values == null) return;
        values.forEach(v -> fieldParams.add(createFieldParams(recordId, fieldCode, v, idx.getAndIncrement(), null, subCode, null)));
    }

    @SneakyThrows
    private void addDateFields(List<String> values, String recordId, String fieldCode, String subCode, AtomicInteger idx, List<Map<String, Object>> fieldParams) {
        if (values == null) return;
        // A new formatter per call keeps parsing local to the calling thread, since
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
        for (String v : values) {
            Date date = sdf.parse(v);
            Timestamp ts = new Timestamp(date.getTime());
            fieldParams.add(createFieldParams(recordId, fieldCode, v, idx.getAndIncrement(), null, subCode, ts));
        }
    }

    /**
     * The keys must match the named parameters in getInsertRecordSql. The batch event is used for
     * both creation and activation, and name also serves as sorting_key.
     */
    private Map<String, Object> createRecordParams(Event event, String id, String name, int fondId, Long dirId, Long fileId, Integer statusId) {
        Map<String, Object> p = new HashMap<>();
        p.put("id", UUID.fromString(id));
        p.put("creation_event_id", event.getId());
        p.put("activation_event_id", event.getId());
        p.put("deletion_event_id", null);
        p.put("fk_fond", fondId);
        p.put("record_status_id", statusId);
        p.put("sorting_key", name);
        p.put("master_record_id", null);
        p.put("directory_id", dirId);
        p.put("primary_file_id", fileId);
        p.put("fields_fully_cached", false);
        p.put("name", name);
        return p;
    }

    /**
     * Text longer than 512 characters is split: a 600-character paragraph puts its first 512
     * characters in text_value and all 600 in large_text_value. Each row gets a fresh id,
     * subfield_index 0 and its own current modification time.
     */
    private Map<String, Object> createFieldParams(String recordId, String fieldCode, String text, int fieldIndex,
                                                  String targetRecordId, String subfieldCode,
                                                  @Nullable Timestamp timestamp) {
        Map<String, Object> p = new HashMap<>();
        p.put("id", UuidGenerator.forIdentifier());
        p.put("record_id", UUID.fromString(recordId));
        p.put("field_code", fieldCode);
        p.put("field_index", fieldIndex);
        p.put("subfield_code", subfieldCode);
        p.put("subfield_index", 0);
        if (text != null) {
            if (text.length() > 512) {
                p.put("text_value", text.substring(0, 512));
                p.put("large_text_value", text);
            } else {
                p.put("text_value", text);
                p.put("large_text_value", null);
            }
        } else {
            p.put("text_value", null);
            p.put("large_text_value", null);
        }
        p.put("target_record_id", targetRecordId == null ? null : UUID.fromString(targetRecordId));
        p.put("cache_valid", true);
        p.put("last_modification_date", Timestamp.from(Instant.now()));
        p.put("last_process_date", null);
        p.put("text_suffix", null);
        p.put("datetime_value", timestamp);
        return p;
    }

    /* ---------------------------------------------------------------------- */
    /*                           SQL QUERIES                                  */
    /* ---------------------------------------------------------------------- */

    private String getInsertRecordSql() {
        // The column list and placeholders must stay in step with the keys built by
        // createRecordParams.
        return """
                    INSERT INTO record (
                        id, creation_event_id, activation_event_id, deletion_event_id,
                        fk_fond, record_status_id, sorting_key, master_record_id,
                        directory_id, primary_file_id, fields_fully_cached, name
                    ) VALUES (
                        :id, :creation_event_id, :activation_event_id, :deletion_event_id,
                        :fk_fond, :record_status_id, :sorting_key, :master_record_id,
                        :directory_id, :primary_file_id, :fields_fully_cached, :name
                    )
                """;
    }

    /**
     * The column list and placeholders must stay in step with the keys built by createFieldParams.
     */
    private String getInsertFieldSql() {
        return """
                    INSERT INTO record_field (
                        id, record_id, field_code, field_index,
                        subfield_code, subfield_index, text_value, target_record_id,
                        cache_valid, last_modification_date, last_process_date,
                        text_suffix, large_text_value, datetime_value
                    ) VALUES (
                        :id, :record_id, :field_code, :field_index,
                        :subfield_code, :subfield_index, :text_value, :target_record_id,
                        :cache_valid, :last_modification_date, :last_process_date,
                        :text_suffix, :large_text_value, :datetime_value
                    )
                """;
    }

    /**
     * Reads the whole image into memory; an IOException escapes unchecked.
     */
    @SneakyThrows
    private byte[] getBytes(Path file) {
        return Files.readAllBytes(file);
    }

    /**
     * dirsAndImages is the two-element array from findImages, and either entry may be null.
     */
    record RecordData(
            Path file,
            Map<String, List<String>> metas,
            List<String> paragraphs,
            Long[] dirsAndImages
    ) {}
}
