package cz.sollania.portaro.template;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.file.custom.CustomFile;

import lombok.NonNull;

/**
 * Šablona daná adresářem, názvem a příponou; id má tvar "{adresář}/{název}.{přípona}".
 * Typ šablony je část názvu před první tečkou, takže "html/loans-csv.kratke.vtl" je šablona typu "loans-csv".
 */
public interface TemplateDescriptor extends LabeledIdentified<String> {

    @NonNull
    String getDirectory();

    @NonNull
    String getFilename();

    @NonNull
    String getType();

    /**
     * Umístění šablony v souborech vlastních souborů oddělení (tvar id {@link CustomFile}).
     */
    static String createDepartmentedLocation(@NonNull Integer departmentId, @NonNull TemplateDescriptor templateDescriptor) {
        return CustomFile.createId(departmentId, templateDescriptor.getDirectory(), templateDescriptor.getFilename());
    }
}
