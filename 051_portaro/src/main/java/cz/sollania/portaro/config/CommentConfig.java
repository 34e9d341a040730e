/*
 * Wires the record-comment feature into Spring. A JPA-backed codebook loads comments by string id
 * and resolves creators through the basic user loader. A saver and a soft deleter convert comments
 * back to entities. Search runs in two stages: SQL finds comment ids, then the codebook loads the
 * comments, and the REST controller uses these beans. Once the application is ready, it registers
 * a string-id converter for comments and the add/delete permission rules, which read the comment
 * style setting per department.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.comment.Comment;
import cz.sollania.portaro.view.web.rest.record.CommentApiController;
import cz.sollania.portaro.record.comment.CommentEntity;
import cz.sollania.portaro.record.comment.CommentResponse;
import cz.sollania.portaro.record.comment.CommentStyle;
import cz.sollania.portaro.record.comment.CommentToCommentResponseConverter;
import cz.sollania.portaro.record.comment.CommentToEntityConverter;
import cz.sollania.portaro.record.comment.EntitiesToCommentsConverter;
import cz.sollania.portaro.record.comment.SpringDbCommentIdSearchLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.localization.Texts.ofNative;
import static cz.sollania.portaro.user.sec.SecurityActions.COMMENTS_DELETE;
import static cz.sollania.portaro.user.sec.SecurityActions.COMMENT_ADD;
import static cz.sollania.portaro.user.sec.SecurityActions.COMMENT_DELETE;
import static cz.sollania.portaro.security.PermissionResolver.or;
import static cz.sollania.portaro.security.PermissionResult.allow;
import static cz.sollania.portaro.security.PermissionResult.disabledFeature;
import static cz.sollania.portaro.security.PermissionResult.forbid;

@Configuration
@RequiredArgsConstructor
public class CommentConfig {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final IdAndIdsLoadable<BasicUser, Integer> basicUserLoader;
    @NonNull
    private final ModelBeanBuilder modelBeanBuilder;
    @NonNull
    private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    @NonNull
    private final SaverBuilderFactory saverBuilderFactory;
    @NonNull
    private final PermissionRegistry permissionRegistry;
    @NonNull
    private final PermissionFactory permissionFactory;
    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final ConverterRegisterer converterRegisterer;

    @Bean
    public CommentApiController commentApiController() {
        // Because @Configuration classes are proxied by default, these bean-method calls return
        // the container's singletons rather than fresh instances.
        return new CommentApiController(
                commentSearchLoader(), commentSaver(), commentDeleter(),
                commentToCommentResponseConverter());
    }

    @Bean
    public Codebook<Comment, String> commentLoader() {
        // Entities come from JPA and are turned into comments by EntitiesToCommentsConverter,
        // which needs the user loader to fill in each comment's creator.
        return codebookLoaderBuilderFactory.create()
                .providedByJpa(CommentEntity.class)
                .converted(new EntitiesToCommentsConverter(basicUserLoader))
                .build();
    }

    @Bean
    public Saver<Comment, Comment> commentSaver() {
        // Comments are converted to entities before saving, and the cache named after
        // CommentEntity's simple name is cleared on save.
        return saverBuilderFactory.<Comment, String>saver()
                .intermediateConverting(new CommentToEntityConverter())
                .withClearedCacheName(CommentEntity.class.getSimpleName())
                .build();
    }

    @Bean
    public Deleter<Comment> commentDeleter() {
        // Uses the same comment-to-entity converter as the saver, so both persist paths map
        // comments identically.
        return modelBeanBuilder.hibernateSoftDeleter(CommentEntity.class, new CommentToEntityConverter())
                .build();
    }

    @Bean
    public Converter<Comment, CommentResponse> commentToCommentResponseConverter() {
        return new CommentToCommentResponseConverter();
    }

    @Bean
    public ParameterizedSearchLoader<MapBackedParams, String> commentIdSearchLoader() {
        PageSearchLoader<MapBackedParams, String, RangePaging> modelIdSearchLoader =
                new SpringDbCommentIdSearchLoader(jdbcTemplate, queryFactory);
        // The page loader returns only ids with range paging; createEmpty supplies the starting
        // parameter object for each search.
        return modelBeanBuilder.idSearchLoader(MapBackedParams::createEmpty, modelIdSearchLoader).build();
    }

    @Bean
    public ParameterizedSearchLoader<MapBackedParams, Comment> commentSearchLoader() {
        // Ids found by commentIdSearchLoader are resolved to full comments through commentLoader.
        return modelBeanBuilder.modelSearchLoaderByIdSearchLoader(
                MapBackedParams::createEmpty, commentIdSearchLoader(), commentLoader()).build();
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // Runs on ApplicationReadyEvent so the codebook bean is fully built before request
        // parameters can be converted from string ids to comments.
        converterRegisterer.registerForStringId(Comment.class, commentLoader());
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // The comment style is resolved per department from the permission context, so each
        // department can enable comments separately.
        ContextualProvider<Department, @NonNull CommentStyle> commentStyleProvider = settingLoader.getDepartmentedProvider(SettingKeys.COMMENT_STYLE);

        // The creator check comes first, so even where anonymous comments are allowed, nobody can
        // post under another user's identity.
        permissionRegistry.add(COMMENT_ADD, (auth, ctx, comment) -> {
            // A comment with no creator skips this check and falls through to the style rules.
            if (comment.getCreator().isPresent() && !auth.getActiveUser().equals(comment.getCreator().get())) {
                return forbid(ofNative("Cannot add comment as another user"));
            }

            if (!commentStyleProvider.getOn(ctx).isEnabled()) {
                return disabledFeature(ofNative("Comments are disabled"));
            }
            // When anonymous commenting is enabled, any caller is allowed; otherwise the caller
            // must be a current, evided, authentic and active user.
            if (commentStyleProvider.getOn(ctx).isEnabledForAnonyms()) {
                return allow();
            }
            return permissionFactory.currentEvidedAuthenticActive().can(auth, ctx, null);
        });
        // Deleting comments in bulk requires edit permission.
        permissionRegistry.add(COMMENTS_DELETE, permissionFactory.edit());
        // A single comment may be deleted if either rule allows it: the caller created it, or the
        // caller can edit.
        permissionRegistry.add(COMMENT_DELETE, or(
                (auth, ctx, comment) -> {
                    // Anonymous comments have no creator to compare against, so only the edit
                    // branch of the or can permit their deletion.
                    if (comment.getCreator().isEmpty()) {
                        return forbid(ofNative("Comment is anonymous, cannot delete by not-editor user"));
                    }
                    // The creator is passed as the subject, so the check passes only when the
                    // active user is that creator.
                    return permissionFactory.currentEvidedAuthenticActiveIsSubjectUser().can(auth, ctx, comment.getCreator().get());
                },
                permissionFactory.edit()));
    }
}
