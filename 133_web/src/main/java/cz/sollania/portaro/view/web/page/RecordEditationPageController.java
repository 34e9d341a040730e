/*
 * Shows an existing record editation at record-editations/{editation}, the address the edit
 * redirection sends users to after it saves a new editation. The path segment is bound to a
 * RecordEditation, turned into a viewable object for the current department and user, and rendered
 * as the "record-editation" page.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.view.ViewableRecordEditationFactory;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("record-editations")
@RequiredArgsConstructor
public class RecordEditationPageController extends GenericPageController {

    @NonNull private final ViewableRecordEditationFactory viewableRecordEditationFactory;
    @NonNull private final ModelAndPageViewFactory modelAndPageViewFactory;

    @RequestMapping("{editation}")
    public ModelAndView show(
        @PathVariable RecordEditation editation,
        @CurrentDepartment Department currentDepartment,
        UserAuthentication currentAuth,
        HttpServletRequest request
    ){
        // The department and authentication are passed along with the editation, so the viewable
        // object is built for this caller on each request.
        Map<String, Object> model = Map.of(
            "editationObject", viewableRecordEditationFactory.create(editation, currentDepartment, currentAuth)
        );
        return modelAndPageViewFactory.pageView("record-editation", currentDepartment, request, model, List.of());
    }

}
