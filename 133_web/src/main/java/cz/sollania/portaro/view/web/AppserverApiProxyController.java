/*
 * Forwards an XML payload from the request to the appserver endpoint named by the last URL
 * segment, and returns the appserver's reply as indented plain text.
 */
package cz.sollania.portaro.view.web;

import cz.sollania.portaro.appserver.AppserverService;
import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.XmlFormatter;
import cz.sollania.portaro.web.GenericController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/as-api/")
@ResponseBody
@RequiredArgsConstructor
public class AppserverApiProxyController extends GenericController {

    @NonNull private final AppserverService nonSecuredAppserverService;
    @NonNull private final XmlFormatter xmlFormatter = new XmlFormatter();

    @RequestMapping(value = "{api}", produces = "text/plain")
    public String doIt(@PathVariable("api") final String api,
                       @RequestParam("data") final String xml) {
        // The path variable becomes the appserver path with a leading slash. For example, a
        // request to /as-api/foo posts the data parameter to /foo, and the XML is sent as a
        // headless body.
        final XmlAppserverRequest request = XmlAppserverRequest
                .byPost("/" + api)
                .withHeadlessBody(xml);
        final String response = nonSecuredAppserverService.call(request);

        // Only the reply is formatted, and the produces setting makes the client receive the
        // indented XML as text/plain.
        return xmlFormatter.convertToPrettyString(response);
    }

}
