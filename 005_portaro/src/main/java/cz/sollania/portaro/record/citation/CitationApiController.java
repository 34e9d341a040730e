/*
 * Serves the citation service over HTTP under /api/citations. GET styles lists the offered styles,
 * and a GET with a record id returns that record's citation as HTML.
 */
package cz.sollania.portaro.record.citation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Citation styles offered and citation of a record in one of them.
 */
@RequestMapping("/api/citations")
@ResponseBody
@RequiredArgsConstructor
public class CitationApiController {

    @NonNull private final CitationService citationService;

    @GetMapping("styles")
    public List<? extends LabeledIdentified<String>> getStyles() {
        // The service's list is returned as it is, so clients see the styles in the service's
        // order.
        return citationService.getAvailableStyles();
    }

    /**
     * Spring converts the path id to a Record before this runs. The style parameter is required,
     * and the current department, authentication and locale are handed to the service unchanged.
     */
    @GetMapping(value = "{recordId}", produces = MediaType.TEXT_HTML_VALUE)
    public String getCitation(@PathVariable("recordId") Record record,
                              @RequestParam("style") String style,
                              @CurrentDepartment Department ctx,
                              UserAuthentication currentAuth,
                              Locale locale) {
        return citationService.getCitation(record, style, currentAuth, ctx, locale);
    }
}
