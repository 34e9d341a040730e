package cz.sollania.portaro.web.page;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.ViewTranslator;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.Locale;

import lombok.Getter;
import lombok.NonNull;

/**
 * Page model that can translate texts in the page's locale and department (for templates).
 */
public abstract class LocalizableView {

    @NonNull @Getter private final Locale locale;
    @NonNull @Getter private final Department currentDepartment;
    @NonNull private final ViewTranslator<Department> translator;
    /** Dialogs the page shows on load. */
    @NonNull @Getter private List<ActionResponse> dialogs = List.of();

    protected LocalizableView(@NonNull Locale locale, @NonNull Department currentDepartment, @NonNull ViewTranslator<Department> translator) {
        this.locale = locale;
        this.currentDepartment = currentDepartment;
        this.translator = translator;
    }

    /**
     * Message of the given code; the code itself when there is no such message.
     */
    public String loc(@NonNull String code) {
        return translator.getMessage(code, List.of()).orElse(code);
    }

    public String locText(@NonNull Text text) {
        return translator.locText(text);
    }

    public LocalizableView withDialogs(@NonNull List<ActionResponse> dialogs) {
        this.dialogs = dialogs;
        return this;
    }
}
