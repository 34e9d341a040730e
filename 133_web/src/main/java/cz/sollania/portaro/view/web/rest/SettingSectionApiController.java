/*
 * Lists the setting section names at /api/setting-sections as labeled ids. Each string from the
 * loader is converted with LabeledId.createWithIdAsNativeText, and the results are returned as one
 * JSON list.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/setting-sections")
@ResponseBody
@RequiredArgsConstructor
public class SettingSectionApiController extends GenericApiController {

    @NonNull
    private final AllValuesProvider<String> settingSectionLoader;

    @GetMapping
    public List<LabeledId<String>> getAll() {
        // The section string itself serves as the id, and no translation is applied to it.
        return ListUtil.convert(settingSectionLoader.getAll(), LabeledId::createWithIdAsNativeText);
    }

}
