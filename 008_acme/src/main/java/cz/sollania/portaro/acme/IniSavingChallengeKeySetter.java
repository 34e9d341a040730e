/*
 * For each challenge, builds the setting id from the configured type and department, with null as
 * the third part. It loads the existing setting or an empty one and saves a new CustomSetting
 * whose value is the challenge key. The new setting carries the loaded setting's UUID. The URL is
 * used only in the log message.
 */
package cz.sollania.portaro.acme;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingId;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.SettingTypeId;

import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Implementation of {@link Consumer<AcmeChallenge>} which writes self-provided secret challenge keys
 * directly to portaro 'ini' database.
 */
@AllArgsConstructor
@Slf4j
public class IniSavingChallengeKeySetter implements Consumer<AcmeChallenge> {

    @NonNull private final Saver<CustomSetting<String>, ?> customSettingSaver;
    @NonNull private final SettingTypeId settingTypeId;
    @NonNull private final Integer departmentId;
    @NonNull private final CustomSettingLoader customSettingLoader;

    @Override
    public void accept(AcmeChallenge acmeChallenge) {
        CustomSettingId customSettingId = new CustomSettingId(settingTypeId, departmentId, null);
        // The setting is loaded only to obtain its UUID, so the save keeps the identity of any
        // existing setting under this id instead of using a new one.
        CustomSetting<String> loadedCustomSetting = customSettingLoader.getByCompleteIdOrCreateEmpty(customSettingId);

        // The third constructor argument is passed as null. The UUID comes from the setting loaded
        // above.
        customSettingSaver.save(new CustomSetting<>(
            customSettingId,
            acmeChallenge.getKey(),
            null,
            loadedCustomSetting.getUuid())
        );

        // Logged at debug level only, so the key and its URL appear only when debug logging is
        // enabled for this class.
        log.debug(
            "ACME challenge key {} saved to ini {} to be accessible at {}",
            acmeChallenge.getKey(),
            settingTypeId,
            acmeChallenge.getUrl()
        );
    }

}
