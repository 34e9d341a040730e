/*
 * Turns uploaded CSV content into import items, registered under the id "csv". getRawInputData
 * parses the semicolon-separated, headerless file with a fixed column order into CsvDocument rows
 * and reads them all at once. mapInputData then converts each row into an
 * ImportDocumentWithExemplar, splitting the author column on SEPARATOR and nesting the exemplar
 * identifiers in an ImportExemplar. Read failures are rethrown unchecked, so one bad row aborts
 * the whole import.
 */
package cz.sollania.portaro.exemplar.imprt.csv;

import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.convert.StringToStringListConverter;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.imprt.DataImportRequest;
import cz.sollania.portaro.exemplar.imprt.ImportDocumentWithExemplar;
import cz.sollania.portaro.exemplar.imprt.ImportExemplar;
import cz.sollania.portaro.exemplar.imprt.ImportRequestMapper;

import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import static cz.sollania.portaro.commons.util.StringUtil.notBlankTrimmedString;

@Slf4j
@RequiredArgsConstructor
public class JacksonCsvImportRequestMapper implements ImportRequestMapper {

    @NotNull
    private final CsvMapper csvMapper;

    /**
     * Used both as the mapper id and as its display text.
     */
    private final String name = "csv";

    /**
     * Separates several authors inside the single author column; it is distinct from the ';'
     * column separator.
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
    public List<ImportDocumentWithExemplar> getRawInputData(DataImportRequest dataImportRequest, UserAuthentication currentAuth, Department ctx) {
        try {
            // With no header, columns are matched purely by position. For example,
            // "A1;S1;Title;Doe|Roe;;2001;Pub;;;;3" gives accessNumber A1, signature S1, title
            // Title, author "Doe|Roe", empty isbn, year 2001, publisher Pub, empty edition, place
            // and barCode, and exemplarCount 3. The NUMBER columns bind to the Integer components.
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
                    .readValues(dataImportRequest.fileContent());

            // Jackson parse errors are IOException subclasses, so a malformed row lands in the
            // catch below.
            List<CsvDocument> records = it.readAll();

            return mapInputData(records);
        } catch (IOException e) {
            // The request's own string form goes into the message.
            throw new RuntimeException(String.format("Error while CSV importing %s", dataImportRequest), e);
        }
    }

    private List<ImportDocumentWithExemplar> mapInputData(List<CsvDocument> records) {

        // A new splitter is built for each call, configured with SEPARATOR.
        StringToStringListConverter authorSplitter = new StringToStringListConverter(SEPARATOR).skipBlankItems();

        return records.stream()
                .map(record ->
                        new ImportDocumentWithExemplar(
                                record.title(),
                                Objects.requireNonNull(authorSplitter.convert(record.author())),
                                notBlankTrimmedString(record.isbn()),
                                record.publicationYear(),
                                notBlankTrimmedString(record.publisher()),
                                notBlankTrimmedString(record.edition()),
                                notBlankTrimmedString(record.publicationPlace()),
                                record.exemplarCount(),
                                new ImportExemplar(notBlankTrimmedString(record.accessNumber()), notBlankTrimmedString(record.signature()), notBlankTrimmedString(record.barCode()))
                        ))
                .toList();
    }
}
