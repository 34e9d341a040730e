/*
 * Turns an uploaded CSV file into a list of import documents with their exemplars. The file is
 * read against a fixed schema: eleven columns, matched by position, separated by semicolons, and
 * with no header row. getRawInputData parses every row into CsvDocument records. mapInputData then
 * turns each record into an ImportDocumentWithExemplar, cleaning most text fields and splitting
 * the author field into a list. Any parsing IOException is rethrown unchecked.
 */
package cz.sollania.portaro.importer.csv;

import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.convert.StringToStringListConverter;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.imprt.csv.CsvDocument;
import cz.sollania.portaro.importer.DataImportRequest;
import cz.sollania.portaro.importer.ImportDocumentWithExemplar;
import cz.sollania.portaro.importer.ImportRequestMapper;

import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import static cz.sollania.portaro.commons.util.StringUtil.notBlankTrimmedString;
import static java.util.Objects.requireNonNull;

@Slf4j
@RequiredArgsConstructor
public class JacksonCsvImportRequestMapper implements ImportRequestMapper {
    
    @NotNull
    private final CsvMapper csvMapper;

    /**
     * One string serves as both the mapper id and its display text.
     */
    private final String name = "csv";

    /**
     * This delimiter is passed to the converter that splits one author cell into several authors.
     */
    static String SEPARATOR = "|";

    @Override
    public String getId() {
        return name;
    }

    public Text getText() {
        return Texts.ofNative(name);
    }

    @Override
    public List<ImportDocumentWithExemplar> getRawInputData(DataImportRequest dataImportRequest, UserAuthentication currentAuth, Department department) {
        try {
            // Columns bind by position, so their order here must match the column order in the
            // file. Because there is no header, the first line is read as data.
            CsvSchema schema = CsvSchema.builder()
                    .addColumn("accessNumber", CsvSchema.ColumnType.STRING)
                    .addColumn("signature", CsvSchema.ColumnType.STRING)
                    .addColumn("title", CsvSchema.ColumnType.STRING)
                    .addColumn("author", CsvSchema.ColumnType.STRING)
                    .addColumn("isbn", CsvSchema.ColumnType.STRING)
                    .addColumn("publicationYear", CsvSchema.ColumnType.NUMBER)
                    .addColumn("publisher", CsvSchema.ColumnType.STRING)
                    .addColumn("edition", CsvSchema.ColumnType.STRING)
                    .addColumn("publicationPlace", CsvSchema.ColumnType.STRING)
                    .addColumn("barCode", CsvSchema.ColumnType.STRING)
                    .addColumn("exemplarCount", CsvSchema.ColumnType.NUMBER)
                    .setUseHeader(false)
                    .setColumnSeparator(';')
                    .setLineSeparator("\n")
                    .build();

            MappingIterator<CsvDocument> it = csvMapper
                    .readerFor(CsvDocument.class)
                    .with(schema)
                    .readValues(dataImportRequest.getFileContent());

            // Reads the whole file into memory before mapping, so a malformed row fails the import
            // before any document is built.
            List<CsvDocument> records = it.readAll();

            return mapInputData(records);
        }
        catch (IOException ioException) {
            // Wrapped in an unchecked exception so callers of the interface need not declare
            // IOException. The message includes the request's string form.
            throw new RuntimeException(String.format("Error while CSV importing %s",dataImportRequest), ioException);
        }
    }

    private List<ImportDocumentWithExemplar> mapInputData(List<CsvDocument> records) {
        // Blank author items are dropped, so an author cell with an empty segment gives no empty
        // author entries.
        StringToStringListConverter authorSplitter = new StringToStringListConverter(SEPARATOR)
                .skipBlankItems();

        // Title is passed as read, without the not-blank trimming used for the other text fields.
        // The year and count numbers are passed unchanged. requireNonNull makes the import fail
        // with a NullPointerException if the converter returns null for an author cell.
        return records.stream()
                .map(record -> new ImportDocumentWithExemplar(
                        notBlankTrimmedString(record.accessNumber()),
                        notBlankTrimmedString(record.signature()),
                        notBlankTrimmedString(record.barCode()),
                        record.title(),
                        requireNonNull(authorSplitter.convert(record.author())),
                        notBlankTrimmedString(record.isbn()),
                        record.publicationYear(),
                        notBlankTrimmedString(record.publisher()),
                        notBlankTrimmedString(record.edition()),
                        notBlankTrimmedString(record.publicationPlace()),
                        record.exemplarCount()
                ))
                .toList();
    }
}
