/*
 * Holds one company record and exposes its element identifier in two forms: one prefixed with the
 * optional id, and the raw value from realElementId().
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.companies;

import lombok.NonNull;

public record Spolecnost(@NonNull String elementId, @NonNull String name, String id,
                         String companyIdNumber, String taxIdNumber, String linkedDivisionElementId,
                         String workReportEnabled, String code, String customer) {

    public String elementId() {
        // For example, id "7" and elementId "42" give "7-42", and a null id gives "42".
        return id == null ? elementId : id + "-" + elementId;
    }

    public String realElementId() {
        return elementId;
    }

}
