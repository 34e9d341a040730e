/*
 * Renders a tender's demands as CSV text through a configured template. Each export loads the
 * tender's demands without offers, maps them to flat export records and passes them, with a CSV
 * escaper, to the template engine.
 */
package cz.sollania.portaro.pops.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.AbstractToTextualFileExporter;
import cz.sollania.portaro.export.CsvEscaper;
import cz.sollania.portaro.pops.DemandLoader;
import cz.sollania.portaro.pops.Tender;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

import org.springframework.core.convert.TypeDescriptor;

public class CsvFileTenderDemandsExporter extends AbstractToTextualFileExporter<Tender> {

    @NonNull
    private final DemandLoader demandLoader;

    @NonNull
    private final TemplateEngine templateEngine;

    @NonNull
    private final TemplateDescriptor template;

    public CsvFileTenderDemandsExporter(String filename, TemplateDescriptor template, TemplateEngine templateEngine, DemandLoader demandLoader) {
        super(filename);
        this.demandLoader = demandLoader;
        // Turns on the superclass's prepend-BOM setting for the file this exporter produces.
        super.setPrependUtfBom(true);
        this.template = template;
        this.templateEngine = templateEngine;
    }

    @Override
    public String exportToString(Tender tender, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale) {
        // Only the tender id is used to look up demands, and each one is mapped to an
        // ExportDemandDto, so the template never sees offers.
        List<ExportDemandDto> demands = ListUtil.convert(demandLoader.getAllByTenderWithoutOffers(tender.getId()), ExportDemandDto::from);

        Map<String, Object> model = new HashMap<>();
        // The template reads its data under these keys, so they must keep these exact names.
        model.put("csvEscaper", new CsvEscaper());
        model.put("demands", demands);

        return templateEngine.build(template, currentAuth, ctx, model, locale);
    }

    /**
     * Reports Tender as the accepted input type, matching the class's generic parameter.
     */
    public TypeDescriptor getType() {
        return TypeDescriptor.valueOf(Tender.class);
    }
}
