/*
 * REST controller for comments on records: it lists comments for one or more records, creates a
 * comment from a validated form object, and deletes a comment. Listing goes through the
 * parameterized search loader and the converter, while create and delete go through the saver and
 * deleter. Each write first passes a permission check on the inherited securityManager using the
 * current authentication and department. Only after that check is the comment stored or removed,
 * so a denied request changes nothing.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.comment.Comment;
import cz.sollania.portaro.record.comment.CommentResponse;
import cz.sollania.portaro.record.comment.ViewableCommentResponse;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.core.convert.converter.Converter;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/comments")
@ResponseBody
@Slf4j
@RequiredArgsConstructor
public class CommentApiController extends GenericApiController {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Comment> commentSearchLoader;
    @NonNull
    private final Saver<Comment, Comment> commentSaver;
    @NonNull
    private final Deleter<Comment> commentDeleter;
    @NonNull
    private final Converter<Comment, CommentResponse> commentToCommentResponseConverter;

    /**
     * The return type is List<?> because each element is either a plain CommentResponse or a
     * ViewableCommentResponse, depending on the viewable flag.
     */
    @GetMapping
    public List<?> query(@RequestParam("document") List<Record> records,
                        @RequestParam(value = "viewable", defaultValue = "false") boolean viewable,
                        @CurrentDepartment Department currentDepartment,
                        UserAuthentication currentAuth) {
        // RangePaging.forAll() asks for every matching comment in one call, with no page limit.
        val comments = commentSearchLoader.getContent(RangePaging.forAll(), p -> {
            // Filters by the ids of all requested records, so comments for several documents come
            // back in one list.
            p.set(RecordConstants.SearchParams.RECORD, ListUtil.convert(records, Record::getId));
            // Comments flagged as deleted are left out of the listing.
            p.set(CoreSearchParams.INCLUDE_DELETED, false);
        });
        return ListUtil.convert(comments, comment -> {
            val commentResponse = commentToCommentResponseConverter.convert(comment);
            // With viewable true, each comment is wrapped together with a flag telling the client
            // whether the current user may delete it.
            if (viewable) {
                // The check is made per comment with can, which returns a boolean rather than
                // throwing, so a comment the user cannot delete is still listed with deletable
                // false.
                boolean deletable = securityManager.can(SecurityActions.COMMENT_DELETE, currentAuth, currentDepartment, comment);
                return new ViewableCommentResponse(commentResponse, deletable);
            } else {
                return commentResponse;
            }
        });
    }
    @PostMapping
    public ActionResponse add(@RequestBody @ValidFormObject CommentCreationRequest model,
                              @CurrentDepartment Department currentDepartment,
                              UserAuthentication currentAuth) {
        // The comment is built before the permission check so that the check can inspect the
        // concrete new comment, including its record and creator.
        val impl = Comment.createNew(model.getRecord().getId(), model.getCreator(), model.getContent());
        // This throws when adding is not allowed, which stops the request before anything is
        // saved.
        securityManager.throwIfCannot(SecurityActions.COMMENT_ADD, currentAuth, currentDepartment, impl);
        commentSaver.save(impl);
        // The response carries the comment instance that was passed to the saver, together with a
        // localized saved message.
        return new FinishedSaveResponse(Texts.ofMessageCoded("commons.Ulozeno"), impl);
    }

    /**
     * The id path segment is converted into a Comment by Spring before the method runs.
     */
    @DeleteMapping("{id}")
    public ActionResponse delete(@PathVariable("id") Comment comment,
                                 @CurrentDepartment Department currentDepartment,
                                 UserAuthentication currentAuth) {
        // Deletion is authorized against the loaded comment itself, and a denial throws before the
        // deleter is called.
        securityManager.throwIfCannot(SecurityActions.COMMENT_DELETE, currentAuth, currentDepartment, comment);
        commentDeleter.delete(comment);
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.HasBeenDeleted"));
    }

}
