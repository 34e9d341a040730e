/*
 * Checks that the descriptor loader filters the supplied templates by type, with the variant
 * loans-csv.short counted as the same type as loans-csv. It also checks that a departmented
 * location for department 12 parses back through CustomFile.parseId into the department and a path
 * that gives the template id again.
 */
package cz.sollania.portaro.template;

import cz.sollania.portaro.file.custom.CustomFile;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TemplateDescriptorLoaderByAllValuesProviderTest {

    @Test
    void templatesAreOfferedByTypeIncludingVariants() {
        TemplateDescriptorLoader loader = new TemplateDescriptorLoaderByAllValuesProvider(() -> List.of(
                BasicTemplateDescriptor.parse("html/loans-csv.vtl"),
                BasicTemplateDescriptor.parse("html", "loans-csv.short.vtl"),
                BasicTemplateDescriptor.parse("html/documents-csv.vtl")));

        List<String> ids = loader.getAllByType(Templates.TEMPLATE_LOANS_CSV.getType()).stream().map(TemplateDescriptor::getId).toList();

        // The order follows the supplier, and documents-csv is left out as another type.
        assertEquals(List.of("html/loans-csv.vtl", "html/loans-csv.short.vtl"), ids);
    }

    @Test
    void departmentedLocationIsParsedBackToTheTemplateId() {
        String location = TemplateDescriptor.createDepartmentedLocation(12, Templates.TEMPLATE_DOCUMENT_MAIL);

        CustomFile.CustomFileId customFileId = CustomFile.parseId(location);

        assertEquals(12, customFileId.departmentId());
        assertEquals("html/document-mail.vtl", BasicTemplateDescriptor.parse(customFileId.directoriesPath(), customFileId.filename()).getId());
    }
}
