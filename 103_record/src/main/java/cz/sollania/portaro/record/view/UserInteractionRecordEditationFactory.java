/*
 * Assembles a UserInteractionRecordEditation step by step. on() captures the department, editation
 * and authentication together with the shared field editor, the Builder methods record which
 * wrappers to apply, and build() stacks them around the editation. Empty-field compling wraps
 * first and auto-saving wraps that, so the auto-saving wrapper is outermost and receives calls
 * first. Nothing is wrapped until build is called.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.edit.AutoSaveableRecordEditationWrapper;
import cz.sollania.portaro.record.edit.EmptyFieldsComplingRecordEditationWrapper;
import cz.sollania.portaro.record.edit.RecordAutoSavingPolicy;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordFieldEditor;
import cz.sollania.portaro.record.fond.Fond;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

/**
 * Továrna vracející instance Builder, kterým lze předanou instanci RecordEditation obalit dalšími "wrapper"
 * instancemi a vytvořit z ní {@link UserInteractionRecordEditation} (viz {@link Builder#withEmptyFieldsAutoCompling(boolean)}
 * a {@link Builder#withRevisionSavingAfterEachChangeAlways(Department)}).
 * @see UserInteractionRecordEditation
 */
@Slf4j
@RequiredArgsConstructor
public class UserInteractionRecordEditationFactory {

    /**
     * Shared by every Builder this factory creates. It is used only when empty-field compling is
     * enabled.
     */
    @NonNull
    private final RecordFieldEditor recordFieldEditor;

    public Builder on(
            @NonNull Department ctx,
            @NonNull RecordEditation editation,
            @NonNull UserAuthentication currentAuth
    ) {
        return new Builder(ctx, editation, recordFieldEditor, currentAuth);
    }

    @RequiredArgsConstructor
    public static class Builder {
        /**
         * Not final because the auto-saving methods reassign it. The assertion before each
         * reassignment means it can only take a value equal to the one given to on().
         */
        @NonNull
        private Department ctx;
        @NonNull
        private final RecordEditation editation;
        @NonNull
        private final RecordFieldEditor recordFieldEditor;
        @NonNull
        private final UserAuthentication currentAuth;
        /**
         * Null means no auto-saving wrapper. The two revision-saving methods overwrite each other,
         * so the last one called wins.
         */
        private RecordAutoSavingPolicy autoSavingPolicy = null;
        private boolean emptyFieldsAutoCompling = false;
        private Fond rootFond;

        /**
         * Throws IllegalStateException when the department differs from the one given to on(). The
         * policy is assigned before the check, so it stays changed even when the check fails.
         */
        public Builder withRevisionSavingAfterEachChangeAlways(@NonNull Department department) {
            this.autoSavingPolicy = RecordAutoSavingPolicy.AFTER_EACH_CHANGE_ALWAYS;
            Assert.state(ctx.equals(department), "Currently, department for auto-saving must be same as record editation department, but is not");
            this.ctx = department;
            return this;
        }

        public Builder withRevisionSavingAfterEachChangeWhenDraft(@NonNull Department department) {
            this.autoSavingPolicy = RecordAutoSavingPolicy.AFTER_EACH_CHANGE_WHEN_DRAFT;
            Assert.state(ctx.equals(department), "Currently, department for auto-saving must be same as record editation department, but is not");
            this.ctx = department;
            return this;
        }

        public Builder withEmptyFieldsAutoCompling(boolean emptyFieldsAutoCompling) {
            this.emptyFieldsAutoCompling = emptyFieldsAutoCompling;
            return this;
        }

        public Builder withRootFond(Fond rootFond) {
            this.rootFond = rootFond;
            return this;
        }

        /**
         * Wrappers accumulate in a local variable and the builder's editation field is never
         * replaced, so each build call wraps the original editation afresh.
         */
        public UserInteractionRecordEditation build() {
            RecordEditation editation = this.editation;
            if (emptyFieldsAutoCompling) {
                editation = new EmptyFieldsComplingRecordEditationWrapper(editation, recordFieldEditor, ctx, currentAuth);
            }
            if (autoSavingPolicy != null) {
                editation = new AutoSaveableRecordEditationWrapper(editation, autoSavingPolicy, ctx, currentAuth);
            }
            // rootFond is passed as it is and is null if withRootFond was never called.
            UserInteractionRecordEditation result = new UserInteractionRecordEditation(editation, rootFond);
            return result;
        }
    }
}
