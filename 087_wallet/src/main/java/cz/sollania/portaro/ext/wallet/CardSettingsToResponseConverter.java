/*
 * Builds the department's card settings response. getOn reads both image resources for the
 * department first, then copies the flags and colours. It fills the logo and background fields
 * with base64 text only when the matching flag is on, and leaves them null otherwise. Both
 * resources are read on every call whatever the flags say, so an unreadable image fails the whole
 * conversion.
 */
package cz.sollania.portaro.ext.wallet;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;

import java.io.IOException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.Resource;

/**
 * Converts {@link CardSettings} to {@link CardSettingsResponse} by resolving
 * the logo and background images from
 * {@link ContextualProvider}-supplied {@link org.springframework.core.io.Resource}s
 * and base64-encoding those which are enabled.
 */
@RequiredArgsConstructor
public class CardSettingsToResponseConverter implements ContextualFunction<CardSettings, Department, CardSettingsResponse> {

    @NonNull
    private final ContextualProvider<Department, @NonNull Resource> logoResourceResolver;
    @NonNull
    private final ContextualProvider<Department, @NonNull Resource> backgroundResourceResolver;

    @Override
    public CardSettingsResponse getOn(CardSettings cardSettings, Department ctx) {
        // Any IOException here or on the next line surfaces as DataAccessException, so the caller
        // never gets a partial response.
        byte[] logoBytes = loadLogoBytes(ctx);
        byte[] backgroundBytes = loadBackgroundBytes(ctx);
        return new CardSettingsResponse(
                cardSettings.enabled(),
                cardSettings.backgroundColor(),
                cardSettings.textColor(),
                cardSettings.labelColor(),
                (cardSettings.logoEnabled() ? StringUtil.bytesToBase64(logoBytes) : null),
                (cardSettings.backgroundImageEnabled() ? StringUtil.bytesToBase64(backgroundBytes) : null)
        );
    }

    /**
     * Wraps the checked IOException from reading the resource in DataAccessException, with a label
     * that tells the logo failure apart from the background one.
     */
    private byte[] loadLogoBytes(Department ctx) {
        try {
            return logoResourceResolver.getOn(ctx).getContentAsByteArray();
        } catch (IOException e) {
            throw new DataAccessException("Cannot load logo image", "logo image", e);
        }
    }

    private byte[] loadBackgroundBytes(Department ctx) {
        try {
            return backgroundResourceResolver.getOn(ctx).getContentAsByteArray();
        } catch (IOException e) {
            throw new DataAccessException("Cannot load background image", "background image", e);
        }
    }
}
