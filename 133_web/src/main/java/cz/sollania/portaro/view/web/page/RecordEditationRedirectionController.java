/*
 * Starts editing an existing record. A request on records/{record}/edit checks edit permission,
 * builds a new RecordEditation for the record, stores it in the editation repository and redirects
 * to record-editations/{id}, where the editation page shows it. The save must come before the
 * redirect, because the follow-up request receives nothing but the identifier in its URL.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.ActiveUser;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Repository;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.record.edit.RecordAutoSavingPolicy;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("records")
@RequiredArgsConstructor
public class RecordEditationRedirectionController extends GenericPageController {

    @NonNull private final Provider<@NonNull String> publicContextPath;
    @NonNull private final RecordEditationFactory recordEditationFactory;
    @NonNull private final Repository<RecordEditation, String> recordEditationRepository;
    @NonNull private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull private final SecurityAccessor securityAccessor;
    @NonNull private final DepartmentAccessor departmentAccessor;

    @RequestMapping("{record}/edit")
    public ModelAndView existingRecord(
        @PathVariable("record") cz.sollania.portaro.record.Record record,
        @CurrentDepartment Department currentDepartment,
        @ActiveUser User activeUser,
        UserAuthentication currentAuth
    ){
        // The permission check comes before the build and the save, so a rejection raised here
        // leaves no editation stored.
        securityManager.throwIfCannot(RecordSecurityActions.RECORD_EDIT, currentAuth, currentDepartment, record);
        // The editation belongs to the topmost of the departments the user may edit within the
        // current department's subtree, which is not necessarily the current department. Revisions
        // are saved after each change while the record is a draft, and withEmptyFieldsAutoCompling
        // is switched on.
        RecordEditation editation = recordEditationFactory.on(departmentAccessor.getMostTopDepartment(securityAccessor.getEditableTopDepartmentsInCurrentDepartmentSubtree(currentAuth, currentDepartment)))
            .by(activeUser)
            .ofExisting(record)
            .withRevisionSaving(RecordAutoSavingPolicy.AFTER_EACH_CHANGE_WHEN_DRAFT)
            .withEmptyFieldsAutoCompling(true)
            .build();
        recordEditationRepository.save(editation);
        // With a context path of "/portaro" and an editation id "e1", the redirect target is
        // "/portaro/record-editations/e1".
        String url = "%s/record-editations/%s".formatted(publicContextPath.get(), editation.getId());
        return ModelAndPageViewFactory.redirect(url);
    }

}
