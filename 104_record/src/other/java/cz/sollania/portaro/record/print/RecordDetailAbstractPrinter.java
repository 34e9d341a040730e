/*
 * Shared engine for turning record fields into text. field selects the datafields with a given
 * number, optionally keeps only certain subfield codes, and joins their values. group joins the
 * values of an already-queried field group. Both wrap the output in a prefix and suffix and put a
 * subfield delimiter between values of one field and a field delimiter between fields. Every value
 * is rendered through writeValuedField, which picks one of four abstract writers by the value's
 * kind, so subclasses decide the actual markup. Literal text such as delimiters goes through
 * writePlainString, which localizes embedded {message.code} tokens. Localization needs the
 * translator and locale passed to the constructor, unless the text carries its own fallback.
 */
package cz.sollania.portaro.record.print;

import cz.sollania.portaro.commons.localization.NoTranslatorSupportingText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.ExportingRecord;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldKindFilter;
import cz.sollania.portaro.record.detail.FieldToViewableFieldConverter;
import cz.sollania.portaro.record.detail.Fieldable;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.record.query.SingleValFieldGroup;
import cz.sollania.portaro.record.query.ValFieldGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;

@Slf4j
@AllArgsConstructor
public abstract class RecordDetailAbstractPrinter implements RecordDetailPrinter {

    /**
     * Matches a brace-enclosed code such as {some.code} whose opening brace is not preceded by
     * '$'. Capture group 1 keeps the braces, so the whole token can be replaced later.
     */
    private static final Pattern MESSAGE_CODE_PATTERN = Pattern.compile("((?<!\\$)\\{[\\da-zA-z.]*\\})");

    private static final String DEFAULT_PREFIX = "";
    private static final String DEFAULT_SUFFIX = "";
    private static final String DEFAULT_FIELD_DELIMITER = "; ";
    private static final String DEFAULT_SUBFIELD_DELIMITER = " ";

    @NonNull private final SimpleSubfieldSorter subfieldSorter = new SimpleSubfieldSorter();

    @Nullable private final Translator<Department> translator;
    @Nullable private final Department              currentDepartment;
    @Nullable private final Locale                  locale;

    public RecordDetailAbstractPrinter() {
        this(null, null, null);
    }

    @Override
    public String field(@NonNull cz.sollania.portaro.record.Record record, int fieldNumber, @Nullable String subfieldCodesString, @Nullable String prefix, @Nullable String suffix, @Nullable String fieldDelimiter, @Nullable String subfieldDelimiter) {

        // A null or empty code string means every subfield is printed. Otherwise it is split into
        // single-letter codes, so "ab" selects subfields a and b.
        List<String> subfieldCodes = StringUtil.isNullOrEmpty(subfieldCodesString) ? null : StringUtil.createListOfSingleLetters(subfieldCodesString);

        prefix    = ObjectUtil.firstNotNull(prefix,         DEFAULT_PREFIX);
        suffix    = ObjectUtil.firstNotNull(suffix,         DEFAULT_SUFFIX);
        fieldDelimiter    = ObjectUtil.firstNotNull(fieldDelimiter,    DEFAULT_FIELD_DELIMITER);
        subfieldDelimiter = ObjectUtil.firstNotNull(subfieldDelimiter, DEFAULT_SUBFIELD_DELIMITER);

        // An ExportingRecord already provides its viewable field list. Any other record has its
        // detail flattened into viewable fields here.
        FieldContainer<ViewableField> viewableDetail = (record instanceof ExportingRecord) ? ((ExportingRecord) record).getViewableFieldList() : FieldToViewableFieldConverter.detailToFlattenViewableDetail(record.getDetail());
        List<ViewableField> fields = viewableDetail.getFields(By.code(String.valueOf(fieldNumber)));

        if (ListUtil.isNullOrEmpty(fields)) {
            return "";
        }

        // Keeps only DATAFIELD entries that would print something, meaning they have any subfield
        // or, when codes are given, at least one subfield with a requested code. This keeps empty
        // fields from producing stray delimiters.
        List<ViewableField> writtableDatafields = fields.stream().filter(new FieldKindFilter<>("DATAFIELD")).filter(datafield -> {
                if (subfieldCodes == null) {
                    return !datafield.getFields().isEmpty();
                } else {
                    return !datafield.getFields(By.anyCode(subfieldCodes)).isEmpty();
                }
            }
        ).toList();

        if (ListUtil.isNullOrEmpty(writtableDatafields)) return "";

        StringBuilder sb = new StringBuilder();

        sb.append(writePlainString(prefix));

        int lastDatafieldIdx = writtableDatafields.size() - 1;
        for (int fIdx = 0; fIdx <= lastDatafieldIdx; fIdx++) {
            ViewableField df = writtableDatafields.get(fIdx);

            List<ViewableField> subfields = subfieldSorter.getAndSort(df, subfieldCodes);

            int lastSubfieldIdx = subfields.size() - 1;
            for (int sIdx = 0; sIdx <= lastSubfieldIdx; sIdx++) {
                ViewableField sf = subfields.get(sIdx);

                sb.append(writeValuedField(sf, viewableDetail));

                // No delimiter follows the very last value. A value that ends a field gets the
                // field delimiter, and the rest get the subfield delimiter. For two fields with
                // subfields [a, b] and [c], using the defaults: a + " " + b + "; " + c, wrapped in
                // prefix and suffix.
                if (fIdx != lastDatafieldIdx || sIdx != lastSubfieldIdx) {
                    if (sIdx == lastSubfieldIdx) {
                        sb.append(writePlainString(fieldDelimiter));
                    } else {
                        sb.append(writePlainString(subfieldDelimiter));
                    }
                }

            }

        }

        sb.append(writePlainString(suffix));

        log.debug("Writing field {}.{} as '{}' (pref:{}, suff:{}, f-delim:{}, sf-delim:{})", fieldNumber, subfieldCodes, sb, prefix, suffix, fieldDelimiter, subfieldDelimiter);

        return sb.toString();

    }

    @Override
    public String group(@NonNull ValFieldGroup group) {
        return group(group, null, null, null, null);
    }

    @Override
    public String group(@NonNull ValFieldGroup group, String prefix, String suffix, String fieldDelimiter, String subfieldDelimiter) {

        if (group.isEmpty()) return "";

        prefix    = ObjectUtil.firstNotNull(prefix,         DEFAULT_PREFIX);
        suffix    = ObjectUtil.firstNotNull(suffix,         DEFAULT_SUFFIX);
        fieldDelimiter    = ObjectUtil.firstNotNull(fieldDelimiter,    DEFAULT_FIELD_DELIMITER);
        subfieldDelimiter = ObjectUtil.firstNotNull(subfieldDelimiter, DEFAULT_SUBFIELD_DELIMITER);

        StringBuilder sb = new StringBuilder();

        sb.append(writePlainString(prefix));

        SingleValFieldGroup last = null;
        for (SingleValFieldGroup single : group) {

            // The delimiter is chosen by comparing each value with the previous one, so no
            // delimiter comes before the first value or after the last.
            if (last != null) {
                if (isOfSameTopField(last, single)) {
                    sb.append(writePlainString(subfieldDelimiter));
                } else {
                    sb.append(writePlainString(fieldDelimiter));
                }
            }

            sb.append(writeValuedField(single, group.getOriginalDetail()));

            last = single;
        }

        sb.append(writePlainString(suffix));

        log.debug("Writing field group {} as '{}' (pref:{}, suff:{}, f-delim:{}, sf-delim:{})", group, sb, prefix, suffix, fieldDelimiter, subfieldDelimiter);

        return sb.toString();

    }

    private boolean isOfSameTopField(SingleValFieldGroup last, SingleValFieldGroup current) {
        // Two values count as one top field when their MARC ids share at least one common root
        // level. Values that share none are separated by the field delimiter.
        return last.getMarcId().getGreatestCommonRootLevel(current.getMarcId()) >= 1;
    }

    public String writePlainString(String string) {

        // Strings without both brace characters are returned unchanged and skip the regex
        // entirely.
        if (string.indexOf('{') > -1 &&
            string.indexOf('}') > -1
        ) {

            Matcher m = MESSAGE_CODE_PATTERN.matcher(string);

            List<String> messageCodesWithBrackets = new ArrayList<>();
            while (m.find()) {
                String group = m.group(1);
                messageCodesWithBrackets.add(group);
            }

            // All tokens are collected before any replacement. String.replace swaps every
            // occurrence, so a code that appears twice is localized twice, and the second pass
            // changes nothing.
            for (String messageCodeWithBrackets : messageCodesWithBrackets) {
                String messageCode = messageCodeWithBrackets.substring(1, messageCodeWithBrackets.length() - 1);
                String localized = localize(Texts.ofMessageCoded(messageCode));
                string = string.replace(messageCodeWithBrackets, localized);
            }

        }

        return string;

    }

    /**
     * Order matters: a control field is handled before the record-link check, and a record link
     * before the URL check. A value that qualifies as several kinds gets the first matching
     * writer.
     */
    public String writeValuedField(Fieldable<?> valfield, @NonNull FieldContainer<ViewableField> originalDetail) {
        if (valfield.getKind().equals("CONTROLFIELD")) {
            return writeControlfield(valfield);
        } else if (valfield.isOfRecord()) {
            return writeAuthoritySubfield(valfield);
        } else if (valfield.isUrl()) {
            return writeUrlSubfield(valfield, originalDetail);
        } else {
            return writeNormalSubfield(valfield);
        }
    }

    protected String localize(Text text) {

        if (text.isEmpty()) return "";

        if (translator != null && locale != null) {
            // With no current department, Department::testingRoot supplies the context for the
            // translator.
            Department department = ObjectUtil.firstNotNull(() -> currentDepartment, Department::testingRoot);
            return text.localize(translator, department, locale);
        } else {
            // Without a translator and locale, only texts that carry their own fallback can be
            // rendered. Any other text throws, naming which of the two is missing.
            if (text instanceof NoTranslatorSupportingText) {
                return ((NoTranslatorSupportingText) text).getNoTranslatorFallback();
            } else {
                throw new UnsupportedOperationException("cannot translate %s -%s%s".formatted(text,
                        translator == null ? " translator cannot be null" : "",
                        locale == null ? " locale cannot be null" : ""
                ));
            }
        }

    }

    public abstract String writeAuthoritySubfield(Fieldable<?> sf);

    public abstract String writeUrlSubfield(@NonNull Fieldable<?> sf, @NonNull FieldContainer<ViewableField> originalDetail);

    public abstract String writeNormalSubfield(Fieldable<?> sf);

    public abstract String writeControlfield(Fieldable<?> sf);

}
