/*
 * Hierarchical field type id: a root naming the record kind ("A" authority or "D" document), a top
 * field under it and an optional subfield under that. Factory methods build these chains and parse
 * reads the dotted text form; toString writes the same form back, e.g. "A.100.a". Kind and nesting
 * level are found by walking up the parent links.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.util.StringUtil;

import jakarta.validation.constraints.NotBlank;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

@EqualsAndHashCode
public class FieldTypeId {
    /**
     * Nesting depths as returned by getLevel: a record root has no parent, a top field has the
     * root as parent, a subfield has a top field as parent.
     */
    public static final int LEVEL_RECORD = 1;
    public static final int LEVEL_TOPFIELD = 2;
    public static final int LEVEL_SUBFIELD = 3;
    public static final String AUTHORITY_CODE = "A";
    public static final String DOCUMENT_CODE = "D";

    @Nullable
    private final FieldTypeId parent;

    @NonNull
    private final String code;

    protected FieldTypeId(@Nullable FieldTypeId parent, @NonNull String code) {
        this.parent = parent;
        this.code = code;
    }

    public static FieldTypeId record(boolean inAuthorityRecord) {
        return new FieldTypeId(null, inAuthorityRecord ? AUTHORITY_CODE : DOCUMENT_CODE);
    }

    public static TopfieldTypeId field(@NonNull FieldTypeId parent, String code) {
        return new TopfieldTypeId(parent, code);
    }

    public static TopfieldTypeId docField(String number) {
        return field(record(false), number);
    }

    public static TopfieldTypeId autField(String number) {
        return field(record(true), number);
    }

    /**
     * An empty or null subfield code fails fast here instead of producing an id like "D.245.".
     */
    public static SubfieldTypeId subfield(FieldTypeId parentFieldTypeId, String code) {
        Assert.hasLength(code, String.format("Illegal subfield code \"%s\" of field %s", code, parentFieldTypeId));
        return new SubfieldTypeId(parentFieldTypeId, code);
    }

    public static SubfieldTypeId subfield(FieldTypeId recordTypeId, String number, String code) {
        Assert.hasLength(code, String.format("Illegal subfield code \"%s\" of field %s", code, number));
        return new SubfieldTypeId(field(recordTypeId, number), code);
    }

    public static SubfieldTypeId docSubfield(String number, String code) {
        return subfield(docField(number), code);
    }

    public static SubfieldTypeId autSubfield(String number, String code) {
        return subfield(autField(number), code);
    }

    // expects ids prefixed by record kind, e.g. "D.245" or "A.100.a"
    public static FieldTypeId parse(@NotBlank @NonNull String originalId) {
        // Example: "A.100.a" loses its "A." prefix, giving "100.a"; the first dot splits it into
        // number "100" and code "a", so an authority subfield id results. "D.245" has no dot and
        // gives a document top field. Only the first dot splits, so "D.245.a.b" gets subfield code
        // "a.b"; text without an A/D prefix throws.
        if (originalId.isBlank()) {
            throw new IllegalArgumentException(String.format("Field type id \"%s\" cannot be blank", originalId));
        }

        final var authorityWithoutPrefix = StringUtil.removePrefixOpt(originalId, "A.");
        final var documentWithoutPrefix = StringUtil.removePrefixOpt(originalId, "D.");
        String id = authorityWithoutPrefix.or(() -> documentWithoutPrefix)
                .orElseThrow(() ->
                        new IllegalArgumentException("Cannot parse field type id '%s', basause of missing A/D prefix"
                                .formatted(originalId)));
        final var inAuthority = authorityWithoutPrefix.isPresent();

        String code = null;
        final var indexOfDot = id.indexOf('.');
        if (indexOfDot != -1) {
            code = id.substring(indexOfDot + 1);
            id = id.substring(0, indexOfDot);
        }
        final var number = id;
        if (code != null) {
            return subfield(record(inAuthority), number, code);
        }

        return field(record(inAuthority), number);
    }

    /**
     * Same parsing, but a top field id such as "D.245" fails the assertion instead of being
     * returned.
     */
    public static SubfieldTypeId parseSubfield(String originalId) {
        FieldTypeId parsed = parse(originalId);
        Assert.isInstanceOf(SubfieldTypeId.class, parsed, "Given field type id %s is not for subfield".formatted(originalId));
        return (SubfieldTypeId) parsed;
    }

    /**
     * The kind is read from the root of the chain: a record id checks its own code, a top field
     * its parent's, a subfield its grandparent's.
     */
    @JsonIgnore
    public boolean isInAuthority() {
        var code = this.code;
        if (parent != null) {
            code = parent.getCode();
            if (parent.parent != null) {
                code = parent.parent.getCode();
            }
        }
        return code.equals(AUTHORITY_CODE);
    }

    public FieldTypeId getParent() {
        return parent;
    }

    public String getCode() {
        return code;
    }

    /**
     * Depth is counted from the parent links; a chain deeper than three levels is rejected with an
     * exception.
     */
    public int getLevel() {
        if (parent == null) {
            return LEVEL_RECORD;
        } else {
            if (parent.parent == null) {
                return LEVEL_TOPFIELD;
            } else {
                if (parent.parent.parent == null) {
                    return LEVEL_SUBFIELD;
                }
                throw new IllegalStateException("Max 3 nesting levels of fields are supported");
            }
        }
    }

    public SubfieldTypeId toSubfield(@NonNull String code) {
        return subfield(this, code);
    }

    /**
     * The dotted path is also the JSON "value" property, e.g. a document subfield "a" of field 245
     * prints as "D.245.a".
     */
    @JsonProperty("value")
    @Override
    public String toString() {
        return (parent != null ? parent + "." : "") + code;
    }
}
