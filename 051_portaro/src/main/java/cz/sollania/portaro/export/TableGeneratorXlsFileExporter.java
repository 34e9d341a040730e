/*
 * Builds a whole SpreadsheetML workbook as one string in memory and streams it under the filename.
 * The table generator supplies the header texts and the rows of cell values. Each value becomes a
 * Number cell when it is a Number and a String cell otherwise, with the string form chosen by the
 * value's type. A missing translation falls back to the text's own string form, so it does not
 * stop the export.
 */
package cz.sollania.portaro.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.localization.LocalizationNotFoundException;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.grid.TableGenerator;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.web.util.HtmlUtils;

/**
 * Exports a list of items into an Excel sheet (SpreadsheetML, which Excel opens as xls) with the
 * columns of the table generator, optionally with a header row. Texts and labeled values are
 * translated for the department and locale, links get the department's server url as base, numbers
 * are number cells and instants are written as local date and time.
 */
@RequiredArgsConstructor
public class TableGeneratorXlsFileExporter<E> implements Exporter<List<E>> {

    /**
     * Opens the Workbook, Worksheet and Table elements, which WORKBOOK_END closes in reverse
     * order; rows are appended between the two.
     */
    static final String WORKBOOK_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?mso-application progid=\"Excel.Sheet\"?>\n"
            + "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n"
            + "<Worksheet ss:Name=\"Sheet1\"><Table>\n";
    static final String WORKBOOK_END = "</Table></Worksheet></Workbook>\n";
    /**
     * Day, month and hour are unpadded, hours use the 24-hour clock, minutes and seconds have two
     * digits.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("d.M.yyyy H:mm:ss");

    @NonNull private final String filename;
    @NonNull private final Translator<Department> translator;
    @NonNull private final ContextualProvider<Department, String> serverUrlProvider;
    @NonNull private final TableGenerator<E> tableGenerator;
    @NonNull private final Class<E> itemClass;
    /**
     * The five-argument constructor sets it false; withHeader returns a new exporter with it true
     * and leaves this one unchanged.
     */
    private final boolean withHeader;

    public TableGeneratorXlsFileExporter(@NonNull String filename, @NonNull Translator<Department> translator, @NonNull ContextualProvider<Department, String> serverUrlProvider,
                                         @NonNull TableGenerator<E> tableGenerator, @NonNull Class<E> itemClass) {
        this(filename, translator, serverUrlProvider, tableGenerator, itemClass, false);
    }

    public TableGeneratorXlsFileExporter<E> withHeader() {
        return new TableGeneratorXlsFileExporter<>(filename, translator, serverUrlProvider, tableGenerator, itemClass, true);
    }

    @Override
    public void export(@NonNull List<E> items, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer) {
        StringBuilder sb = new StringBuilder(WORKBOOK_START);
        if (withHeader) {
            sb.append("<Row>");
            for (Text header : tableGenerator.getHeaders()) {
                appendCell(sb, "String", localize(header, ctx, locale));
            }
            sb.append("</Row>\n");
        }
        for (List<@Nullable Object> row : tableGenerator.generateRows(items)) {
            sb.append("<Row>");
            for (Object value : row) {
                // Numbers use toString, so no locale decimal separator is applied, e.g. a Double
                // 1.5 writes "1.5".
                if (value instanceof Number number) {
                    appendCell(sb, "Number", number.toString());
                } else {
                    appendCell(sb, "String", toCellString(value, ctx, locale));
                }
            }
            sb.append("</Row>\n");
        }
        sb.append(WORKBOOK_END);
        FileStreamConsumer.streamString(streamConsumer, filename, sb.toString());
    }

    private String toCellString(@Nullable Object value, Department ctx, Locale locale) {
        // The case null label makes a null value write an empty cell instead of throwing. Cases
        // are checked in order, so a value that is both a Link and a Text is treated as a link.
        return switch (value) {
            case null -> "";
            // A link that already has a base keeps its url; otherwise the department's server url
            // is fetched from the provider for each such cell and used as the base.
            case Link link -> link.isWithBase() ? link.getUrl() : link.getWithBase(serverUrlProvider.getOn(ctx));
            case Text text -> localize(text, ctx, locale);
            case Labeled labeled -> localize(labeled.getText(), ctx, locale);
            // Converted in the JVM's default zone, not a department or user zone, so the written
            // time depends on the server's zone setting.
            case Instant instant -> DATE_TIME_FORMATTER.format(instant.atZone(ZoneId.systemDefault()));
            default -> value.toString();
        };
    }

    private String localize(Text text, Department ctx, Locale locale) {
        try {
            return text.localize(translator, ctx, locale);
        } catch (LocalizationNotFoundException e) {
            // Only a missing translation falls back to the Text's toString; other exceptions from
            // localize still propagate.
            return text.toString();
        }
    }

    static void appendCell(StringBuilder sb, String type, String value) {
        // HtmlUtils escapes markup characters such as <, > and & into entities so cell text cannot
        // break the XML, while characters that UTF-8 can represent pass through unescaped.
        sb.append("<Cell><Data ss:Type=\"").append(type).append("\">")
                .append(HtmlUtils.htmlEscape(value, StandardCharsets.UTF_8.name()))
                .append("</Data></Cell>");
    }

    @Override
    public TypeDescriptor getType() {
        return TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(itemClass));
    }
}
