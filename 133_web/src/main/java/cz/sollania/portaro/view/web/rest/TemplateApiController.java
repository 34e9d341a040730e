/*
 * Returns the template descriptors of one requested type at /templates, passing the type parameter
 * straight to the descriptor loader.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.template.TemplateDescriptorLoader;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/templates")
@ResponseBody
@RequiredArgsConstructor
public class TemplateApiController extends GenericApiController {

    @NonNull
    private final TemplateDescriptorLoader templateDescriptorLoader;

    /**
     * No HTTP method is set, so any method is accepted. Because type is a required parameter,
     * Spring rejects a request without it as a bad request before the loader is called.
     */
    @RequestMapping
    public List<? extends LabeledIdentified<String>> getAll(@RequestParam("type") String type) {
        return templateDescriptorLoader.getAllByType(type);
    }

}
