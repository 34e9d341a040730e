/*
 * Turns the output of another exporter, read as CSV, into a SpreadsheetML workbook string. export
 * captures the delegate's whole stream in memory and decodes it as UTF-8. It then parses the text
 * into rows of strings and frames every cell with the workbook helpers of
 * TableGeneratorXlsFileExporter, before streaming the result under its own filename. The accepted
 * type is whatever the delegate accepts.
 */
package cz.sollania.portaro.export;

import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvParser;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.department.Department;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Exports into an Excel sheet (SpreadsheetML, which Excel opens as xls) the rows of the csv file
 * made by the csv exporter. The csv delimiter is a semicolon when the first line has more
 * semicolons than commas, else a comma.
 */
@RequiredArgsConstructor
public class XlsFileExporterByCsvExporter<E> implements Exporter<E> {

    @NonNull private final String filename;
    @NonNull private final Exporter<E> csvExporter;

    @Override
    public void export(@NonNull E object, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer) {
        // The delegate's output is buffered in full because readRows parses one whole string;
        // memory use grows with the size of the export.
        ByteArrayOutputStream csv = new ByteArrayOutputStream();
        csvExporter.export(object, currentAuth, ctx, locale, (streamInfo, stream) -> {
            try {
                stream.transferTo(csv);
            } catch (IOException e) {
                // The consumer lambda cannot throw the checked IOException, so it is wrapped and
                // leaves export unchecked.
                throw new UncheckedIOException(e);
            }
        });
        FileStreamConsumer.streamString(streamConsumer, filename, toSpreadsheet(readRows(csv.toString(StandardCharsets.UTF_8))));
    }

    private static List<List<String>> readRows(String csv) {
        // A leading byte order mark would otherwise end up in the first cell of the first row.
        if (csv.startsWith("\uFEFF")) {
            csv = csv.substring(1);
        }
        // Empty input gives an empty first line; both counts are then zero and the comma is
        // chosen.
        String firstLine = csv.lines().findFirst().orElse("");
        // Ties go to the comma: "a;b,c" has one of each and is read as comma-separated, while
        // "a;b;c,d" is read with semicolons.
        char delimiter = firstLine.chars().filter(c -> c == ';').count() > firstLine.chars().filter(c -> c == ',').count() ? ';' : ',';
        // WRAP_AS_ARRAY lets each line be read as a list of strings without a column schema. The
        // empty schema uses no header, so the first line stays an ordinary row.
        CsvMapper mapper = new CsvMapper().enable(CsvParser.Feature.WRAP_AS_ARRAY);
        try (MappingIterator<List<String>> rows = mapper.readerForListOf(String.class).with(CsvSchema.emptySchema().withColumnSeparator(delimiter)).readValues(csv)) {
            return rows.readAll();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String toSpreadsheet(List<List<String>> rows) {
        StringBuilder sb = new StringBuilder(TableGeneratorXlsFileExporter.WORKBOOK_START);
        for (List<String> row : rows) {
            sb.append("<Row>");
            for (String cell : row) {
                // Null cells become empty strings and whitespace around a value is stripped; every
                // cell gets the type String, so numbers stay text in the sheet.
                TableGeneratorXlsFileExporter.appendCell(sb, "String", cell == null ? "" : cell.strip());
            }
            sb.append("</Row>\n");
        }
        // With no rows, the result is just the workbook start and end with nothing between them.
        return sb.append(TableGeneratorXlsFileExporter.WORKBOOK_END).toString();
    }

    @Override
    public TypeDescriptor getType() {
        return csvExporter.getType();
    }
}
