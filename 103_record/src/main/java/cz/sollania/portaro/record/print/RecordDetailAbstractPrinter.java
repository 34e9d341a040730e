/*
 * Turns record fields into one display string. field picks a record's datafields by code and,
 * optionally, by subfield codes. group walks a ValFieldGroup. Both join values with a subfield
 * delimiter or a field delimiter and wrap the result in a prefix and a suffix. Every literal piece
 * goes through writePlainString, which swaps {message.code} placeholders for localized text. Every
 * value goes through writeValuedField, which hands it to one of three abstract writers, so
 * subclasses alone decide the output format. Localizing needs a translator and a locale, unless
 * the text carries its own no-translator fallback.
 */
package cz.sollania.portaro.record.print;

import cz.sollania.portaro.commons.localization.NoTranslatorSupportingText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.FieldHelper;
import cz.sollania.portaro.record.detail.ViewableFieldContainer;
import cz.sollania.portaro.record.detail.ViewableFieldable;
import cz.sollania.portaro.record.fond.FondTypeResolver;
import cz.sollania.portaro.record.query.SingleValFieldGroup;
import cz.sollania.portaro.record.query.ValFieldGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;

import static cz.sollania.portaro.commons.util.ListUtil.isNullOrEmpty;
import static cz.sollania.portaro.commons.util.ObjectUtil.firstNotNull;

@Slf4j
public abstract class RecordDetailAbstractPrinter implements RecordDetailPrinter {

    /**
     * Matches a braced code of digits, letters and dots that is not directly preceded by $, so
     * ${...} sequences are left untouched.
     */
    private static final Pattern MESSAGE_CODE_PATTERN = Pattern.compile("((?<!\\$)\\{[\\da-zA-z\\.]*\\})");
    private static final String DEFAULT_PREFIX = "";
    private static final String DEFAULT_SUFFIX = "";
    private static final String DEFAULT_FIELD_DELIMITER = "; ";
    private static final String DEFAULT_SUBFIELD_DELIMITER = " ";

    /**
     * Shared by all calls. It returns the subfields of one datafield, limited to the requested
     * codes when there are any, in the order they are printed.
     */
    @NonNull
    private final SimpleSubfieldSorter subfieldSorter = new SimpleSubfieldSorter();

    /**
     * The no-arg constructor leaves these three null. In that case localize can only return texts
     * that are NoTranslatorSupportingText and throws for all others.
     */
    @Nullable
    private final Translator<Department> translator;
    @Nullable
    private final Department currentDepartment;
    @Nullable
    private final Locale locale;

    public RecordDetailAbstractPrinter() {
        this(null, null, null);
    }

    public RecordDetailAbstractPrinter(final Translator<Department> translator, final Department currentDepartment, final Locale locale) {
        this.translator = translator;
        this.currentDepartment = currentDepartment;
        this.locale = locale;
    }

    @Override
    public String field(@NonNull ViewableRecord record, @NonNull String maybeLegacyFieldCode, @Nullable String subfieldCodesString, @Nullable String prefix, @Nullable String suffix, @Nullable String fieldDelimiter, @Nullable String subfieldDelimiter) {
        // Legacy field codes are converted to the new prefixed form. Whether the record's fond is
        // an authority fond is passed as a supplier for that conversion.
        var fieldCode = FieldHelper.convertLegacyCodeToNewPrefixedCode(maybeLegacyFieldCode, () -> FondTypeResolver.isAuthorityFond(record.getFond()));

        // A string such as "abc" becomes [a, b, c]. Null or empty means that every subfield is
        // wanted.
        List<String> subfieldCodes = StringUtil.isNullOrEmpty(subfieldCodesString) ? null : StringUtil.createListOfSingleLetters(subfieldCodesString);

        prefix = firstNotNull(prefix, DEFAULT_PREFIX);
        suffix = firstNotNull(suffix, DEFAULT_SUFFIX);
        fieldDelimiter = firstNotNull(fieldDelimiter, DEFAULT_FIELD_DELIMITER);
        subfieldDelimiter = firstNotNull(subfieldDelimiter, DEFAULT_SUBFIELD_DELIMITER);

        var viewableDetail = record.getViewableFieldList();
        var fields = viewableDetail.getFields(By.code(fieldCode));
        if (isNullOrEmpty(fields)) {
            return "";
        }

        // Drops datafields that have no wanted subfield. Otherwise they would print nothing but
        // still add a field delimiter.
        final var writableDatafields = fields.stream().filter(datafield -> {
            if (subfieldCodes == null) {
                return !datafield.getFields().isEmpty();
            } else {
                return !datafield.getFields(By.anyCode(subfieldCodes)).isEmpty();
            }
        }).toList();

        // When nothing is writable the result is empty, without the prefix or the suffix.
        if (isNullOrEmpty(writableDatafields)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        sb.append(writePlainString(prefix));

        final var lastDatafieldIdx = writableDatafields.size() - 1;
        for (int fIdx = 0; fIdx <= lastDatafieldIdx; fIdx++) {
            var df = writableDatafields.get(fIdx);
            var subfields = subfieldSorter.getAndSort(df, subfieldCodes);
            var lastSubfieldIdx = subfields.size() - 1;
            for (int sIdx = 0; sIdx <= lastSubfieldIdx; sIdx++) {
                var sf = subfields.get(sIdx);

                sb.append(writeValuedField(sf, viewableDetail));

                // No delimiter follows the very last subfield. Two datafields with subfields [a,
                // b] and [c] print as a, subfield delimiter, b, field delimiter, c.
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

        log.debug("Writing field {}.{} as '{}' (pref:{}, suff:{}, f-delim:{}, sf-delim:{})", fieldCode, subfieldCodes, sb, prefix, suffix, fieldDelimiter, subfieldDelimiter);

        return sb.toString();
    }

    @Override
    public String group(@NonNull ValFieldGroup group) {
        return group(group, null, null, null, null);
    }

    @Override
    public String group(@NonNull ValFieldGroup group, String prefix, String suffix, String fieldDelimiter, String subfieldDelimiter) {
        // An empty group gives an empty string, without the prefix or the suffix.
        if (group.isEmpty()) {
            return "";
        }

        prefix = firstNotNull(prefix, DEFAULT_PREFIX);
        suffix = firstNotNull(suffix, DEFAULT_SUFFIX);
        fieldDelimiter = firstNotNull(fieldDelimiter, DEFAULT_FIELD_DELIMITER);
        subfieldDelimiter = firstNotNull(subfieldDelimiter, DEFAULT_SUBFIELD_DELIMITER);

        StringBuilder sb = new StringBuilder();

        sb.append(writePlainString(prefix));

        // Holds the previous entry, so a delimiter is written before every entry except the first.
        // Its type is the subfield delimiter when both entries belong to the same top field and
        // the field delimiter otherwise.
        SingleValFieldGroup last = null;
        for (SingleValFieldGroup single : group) {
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

    private boolean isOfSameTopField(final SingleValFieldGroup last, final SingleValFieldGroup current) {
        // A common root level of at least 1 means both field ids lie under the same top-level
        // field.
        return last.getFieldId().getGreatestCommonRootLevel(current.getFieldId()) >= 1;
    }


    public String writePlainString(String string) {
        // This cheap check skips the regex for strings that cannot hold a placeholder.
        if (string.indexOf('{') > -1 && string.indexOf('}') > -1) {
            Matcher m = MESSAGE_CODE_PATTERN.matcher(string);

            // Codes are collected first and replaced afterwards. String.replace swaps every
            // occurrence, so "{x} and {x}" is fully localized on its first match, and the second
            // match finds nothing left to replace.
            List<String> messageCodesWithBrackets = new ArrayList<>();
            while (m.find()) {
                String group = m.group(1);
                messageCodesWithBrackets.add(group);
            }
            for (String messageCodeWithBrackets : messageCodesWithBrackets) {
                var messageCode = messageCodeWithBrackets.substring(1, messageCodeWithBrackets.length() - 1);
                var localized = localize(Texts.ofMessageCoded(messageCode));

                string = string.replace(messageCodeWithBrackets, localized);
            }
        }

        return string;
    }

    /**
     * The order of checks matters: a value that has a record link is written as a link even if it
     * is also a URL.
     */
    public String writeValuedField(final ViewableFieldable valfield, @NonNull ViewableFieldContainer originalDetail) {
        if (valfield.hasRecordLink()) {
            return writeRecordLinkSubfield(valfield);
        } else if (valfield.isUrl()) {
            return writeUrlSubfield(valfield, originalDetail);
        } else {
            return writeNormalField(valfield, originalDetail);
        }
    }

    protected String localize(Text text) {
        if (text.isEmpty()) {
            return "";
        }

        if (translator != null && locale != null) {
            // With no current department the text is localized for Department.testingRoot.
            Department department = ObjectUtil.firstNotNull(() -> currentDepartment, Department::testingRoot);
            return text.localize(translator, department, locale);
        } else if (text instanceof NoTranslatorSupportingText) {
            return ((NoTranslatorSupportingText) text).getNoTranslatorFallback();
        } else {
            // The message names whichever of the translator and the locale is missing.
            throw new UnsupportedOperationException("cannot translate %s -%s%s".formatted(
                    text,
                    translator == null ? " translator cannot be null" : "",
                    locale == null ? " locale cannot be null" : ""
            ));
        }
    }

    /**
     * Subclass hooks, each reached only through writeValuedField, that decide how one value is
     * rendered.
     */
    public abstract String writeRecordLinkSubfield(final ViewableFieldable sf);

    public abstract String writeUrlSubfield(@NonNull final ViewableFieldable sf, @NonNull ViewableFieldContainer originalDetail);

    public abstract String writeNormalField(final ViewableFieldable sf, @NonNull ViewableFieldContainer originalDetail);


}
