/*
 * Builds NCIP error replies in two forms: an NCIPMessage object holding one Problem, for handlers
 * that still return a message, and a ready XML string that needs no JAXB. Detail text is localized
 * through the translator for the given department and locale.
 */
package cz.sollania.portaro.ncip;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.localization.UserFriendlyExceptionTextResolver;
import cz.sollania.portaro.commons.util.StringEscapeUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ncip.schema.NCIPMessage;
import cz.sollania.portaro.ncip.schema.Problem;
import cz.sollania.portaro.ncip.schema.SchemeValuePair;

import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class ProblemCreator {

    @NonNull
    private final Translator<Department> translator;

    @NonNull
    private final UserFriendlyExceptionTextResolver userFriendlyExceptionTextResolver;

    public NCIPMessage byException(Exception e, Department currentDepartment, Locale locale) {
        NCIPMessage errorResponse = new NCIPMessage();
        var problem = new Problem();
        problem.setProblemType(new SchemeValuePair());
        // An NcipException supplies its own problem type and detail; any other exception is typed
        // by its simple class name, so an IllegalStateException gives ProblemType
        // "IllegalStateException", and its detail comes from the user-friendly text resolver.
        if (e instanceof NcipException) {
            problem.getProblemType().setValue(((NcipException) e).getProblemType());
            problem.setProblemDetail(((NcipException)e).getProblemDetail().localize(translator, currentDepartment, locale));
        } else {
            problem.getProblemType().setValue(e.getClass().getSimpleName());
            problem.setProblemDetail(getExceptionMessage(e, currentDepartment, locale));
        }
        errorResponse.getProblem().add(problem);
        return errorResponse;
    }

    public String generateErrorXmlString(Exception e, Department currentDepartment, Locale locale) {
        // Unlike byException, this overload does not read an NcipException's own type and detail;
        // every exception is reported by class name and resolver text.
        return generateErrorXmlString(e.getClass().getSimpleName(), getExceptionMessage(e, currentDepartment, locale));
    }

    /**
     * Fills a fixed template after escaping both values for XML 1.0, so characters such as < or &
     * in a message cannot break the document; a null detail becomes "Unknown error".
     */
    public String generateErrorXmlString(String problemType, @Nullable String problemDetail) {
        return """
                <?xml version="1.0" encoding="UTF-8"?>
                <ns1:NCIPMessage ns1:version="http://www.niso.org/schemas/ncip/v2_02/ncip_v2_02.xsd" xmlns:ns1="http://www.niso.org/2008/ncip" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://www.niso.org/2008/ncip ncip_v2_02.xsd">
                  <ns1:Problem>
                    <ns1:ProblemType ns1:Scheme="http://www.niso.org/ncip/v1_0/schemes/processingerrortype/generalprocessingerror.scm">%s</ns1:ProblemType>
                    <ns1:ProblemDetail>%s</ns1:ProblemDetail>
                  </ns1:Problem>
                </ns1:NCIPMessage>""".formatted(
                    StringEscapeUtil.escapeXml10(problemType),
                    StringEscapeUtil.escapeXml10(problemDetail != null ? problemDetail : "Unknown error"));
    }


    /**
     * Maps any exception to a Text through the resolver, then localizes it for the department and
     * locale.
     */
    private String getExceptionMessage(Exception e, Department currentDepartment, Locale locale) {
        Text userFriendlyText = userFriendlyExceptionTextResolver.resolve(e);
        return userFriendlyText.localize(translator, currentDepartment, locale);
    }
}
