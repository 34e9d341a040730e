package cz.sollania.portaro.setting;

import java.util.Locale;

import lombok.NonNull;

/**
 * Keys of the core settings that the base of the application reads (ini_sekce / ini_keys).
 */
public class CoreSettingKeys {

    public final static SettingKey<String> SERVER_URL = new SettingKey<>("OPAC", "ServerUrl");
    public final static SettingKey<@NonNull Locale> DEFAULT_LOCALE = new SettingKey<>("OPAC", "DefaultLocale");
    public final static SettingKey<@NonNull Boolean> HTML_FRAME_EMBEDDING_ALLOWED = new SettingKey<>("OPAC_WEB", "HtmlFrameEmbeddingAllowed");
    public final static SettingKey<@NonNull Boolean> HOME_DEPARTMENT_REDIRECT_AFTER_LOGIN = new SettingKey<>("OPAC", "HomeDepartmentRedirectAfterLogin");
}
