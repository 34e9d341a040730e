package cz.sollania.portaro.web.page;

import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericPageController;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.ClassPathResource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.ModelAndView;

/**
 * Server-rendered templates of the angular client (view "angular/{name}", the template freemarker/angular/{name}.ftl), with
 * the current page in their model; a name without its template is not found.
 */
@RequestMapping("/angular-templates")
@RequiredArgsConstructor
public class AngularTemplateController extends GenericPageController {

    @NonNull private final ModelAndPageViewFactory modelAndPageViewFactory;

    @GetMapping("/{name}")
    public ModelAndView getTemplate(@PathVariable("name") String name, @CurrentDepartment Department currentDepartment, HttpServletRequest request) {
        // Only plain names, so the view name cannot leave the template folder.
        if (!name.matches("[a-zA-Z0-9_-]+") || !new ClassPathResource("freemarker/angular/" + name + ".ftl").exists()) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND);
        }
        return modelAndPageViewFactory.pageView("angular/" + name, currentDepartment, request, Map.of(), List.of());
    }
}
