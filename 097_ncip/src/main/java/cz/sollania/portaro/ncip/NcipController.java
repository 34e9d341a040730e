/*
 * Exposes NCIP over HTTP at the path set by the portaro.ncip.path property. POST bodies are read
 * as raw XML text and handed, with the current department, authentication and locale, to the XML
 * message handler, whose string is returned as application/xml. GET gets a 405 status and a short
 * HTML page telling clients to use POST.
 */
package cz.sollania.portaro.ncip;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;

import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@RequestMapping("${portaro.ncip.path}")
@ResponseBody
@RequiredArgsConstructor
public class NcipController {

    @NonNull
    private final XmlMessageHandler xmlMessageHandler;

    @GetMapping
    @ResponseStatus(HttpStatus.METHOD_NOT_ALLOWED)
    public String get() {
        return BAD_METHOD_ERROR_RESPONSE_BODY;
    }

    @PostMapping(produces = MediaType.APPLICATION_XML_VALUE)
    public String post(@RequestBody String xml,
                       @CurrentDepartment Department currentDepartment,
                       UserAuthentication currentAuth,
                       Locale locale) {
        // A UTF-8 byte order mark decoded into the string would sit before the XML declaration,
        // where the parser does not allow it, so it is stripped first.
        xml = StringUtil.removeUTF8BOM(xml);
        return xmlMessageHandler.handleMessage(xml, currentAuth, currentDepartment, locale);
    }

    public static final String BAD_METHOD_ERROR_RESPONSE_BODY = """
            <html>
                <body>
                    <h1>Portaro NCIP</h1>
                    <p>For API access, please use HTTP POST method</p>
                </body>
            </html>
            """;
}
