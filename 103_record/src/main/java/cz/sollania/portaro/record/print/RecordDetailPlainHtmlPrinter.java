/*
 * Renders record values as HTML for the base printer. Record links become anchors to the record's
 * detail URL. URL subfields become anchors that open in a new page, with a label taken from the
 * parent field. Other values are escaped text. One special case keeps a d670 $a label from
 * appearing twice when a URL subfield of the same field already uses it as link text.
 */
package cz.sollania.portaro.record.print;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.util.StringEscapeUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.record.detail.ViewableFieldContainer;
import cz.sollania.portaro.record.detail.ViewableFieldable;
import cz.sollania.portaro.record.query.ValFieldGroup;

import java.util.Locale;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class RecordDetailPlainHtmlPrinter extends RecordDetailAbstractPrinter {

    /**
     * Builds a relative hash-route path with no base URL, for example "/#!/records/" followed by
     * the UUID.
     */
    public static final Converter<UUID, String> NO_BASE_URL_CONVERTER = id -> "/#!/records/" + id;

    /**
     * The no-arg constructor keeps this default. The other constructor replaces it with its
     * argument.
     */
    private Converter<UUID, String> recordIdToDetailUrlConverter = NO_BASE_URL_CONVERTER;

    public RecordDetailPlainHtmlPrinter(final Translator<Department> translator, final Department currentDepartment, final Locale locale, @NonNull final Converter<UUID, String> recordIdToDetailUrlConverter) {
        super(translator, currentDepartment, locale);
        this.recordIdToDetailUrlConverter = recordIdToDetailUrlConverter;
    }

    public RecordDetailPlainHtmlPrinter() {
        super();
    }

    public static String printGroup(final ValFieldGroup group) {
        return new RecordDetailPlainHtmlPrinter().group(group);
    }

    protected String getFieldText(final Labeled field) {
        return localize(field.getText());
    }

    @Override
    public String writeRecordLinkSubfield(final ViewableFieldable sf) {
        if (!sf.hasRecordLink()) {
            throw new IllegalStateException(String.format("Cannot write record subfield %s when subfield is not of record", sf));
        }
        // The record id is read according to the value's concrete type. A Field without a link
        // yields null.
        final UUID recordId = switch (sf) {
            case Field<?> field -> field.hasRecordLink() ? field.getExistingRecordLink().id().id() : null;
            case ViewableField viewableField -> viewableField.getRecordId();
            case ValFieldGroup singleValFieldGroups -> singleValFieldGroups.getRecordId();
            default -> throw new UnsupportedOperationException(String.format("Fieldable %s is not Valuable nor ViewableField nor ValFieldGroup", sf));
        };

        // Without a record id the text is returned on its own, not wrapped in a link.
        if (recordId == null) {
            return getFieldText(sf);
        } else {
            var url = recordIdToDetailUrlConverter.convert(recordId);
            return writeLink(url, getFieldText(sf), false);
        }
    }

    @Override
    public String writeUrlSubfield(@NonNull final ViewableFieldable sf, @NonNull ViewableFieldContainer originalDetail) {
        // Link text is resolved from sibling subfields; see getTextLinku.
        var textOdkazu = getTextLinku(sf, originalDetail);
        return writeLink(sf.getRaw(), textOdkazu, true);
    }

    @Override
    public String writeNormalField(final ViewableFieldable sf, @NonNull ViewableFieldContainer originalDetail) {
        if (isNormalFieldWritable(sf, originalDetail)) {
            return escape(getFieldText(sf));
        } else {
            return "";
        }
    }

    /**
     * Both the URL and the name are escaped. writeLink("a?x=1&y=2", "N", true) gives <a
     * href="a?x=1&amp;y=2" target="_blank">N</a>.
     */
    public String writeLink(String url, String name, boolean newPage) {
        var s = "<a href=\"" + escape(url) + "\"";
        if (newPage) {
            s += " target=\"_blank\"";
        }
        return s + ">" + escape(name) + "</a>";
    }

    /**
     * Root fields are always written. A subfield a of field d670 is left out when a field of the
     * URL address type sits beside it, because getTextLinku then uses that a as the URL's link
     * text.
     */
    private boolean isNormalFieldWritable(final ViewableFieldable field, @NonNull ViewableFieldContainer originalDetail) {
        if (field.getFieldId().isRoot()) {
            return true;
        } else {
            return !field.getFieldId().existingParent().getCode().equals("d670")
                    || !field.getFieldId().getCode().equals("a")
                    || originalDetail.getFields(By.siblingOfType(field.getFieldId(), RecordWellKnownFields.ProvenioMaybeSpecialField670.UrlAddress.TYPE_ID)).isEmpty();
        }
    }


    /**
     * Escapes characters that are special in HTML, for example & becomes &amp; and < becomes &lt;.
     */
    protected static String escape(String s) {
        return StringEscapeUtil.escapeHtml4(s);
    }

    /**
     * The label falls back in this order: the parent's $a (only for d670), then the parent's $y,
     * then the URL subfield itself. It throws when the parent field is not in the given detail.
     */
    private String getTextLinku(final ViewableFieldable podpoleSUrl, @NonNull ViewableFieldContainer viewableDetail) {
        var parentFieldId = podpoleSUrl.getFieldId().existingParent();
        var parent = viewableDetail.getFirstField(By.fieldId(parentFieldId)).orElseThrow();
        Labeled podpoleProTextOdkazu = null;

        if (parent.getCode().equals("d670")) { //popisek pro URL je ve field d670$a
            podpoleProTextOdkazu = parent.<String>getFirstFieldByCode("a").orElse(null);
        }

        if (podpoleProTextOdkazu == null) {
            podpoleProTextOdkazu = parent.<String>getFirstFieldByCode("y").orElse(null);
        }

        if (podpoleProTextOdkazu == null) {
            podpoleProTextOdkazu = podpoleSUrl;
        }

        return getFieldText(podpoleProTextOdkazu);
    }
}
