package cz.sollania.portaro.setting;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Pozadavek na ulozeni vlastni hodnoty nastaveni.
 *
 * @param id    id hodnoty ve tvaru "section.name:departmentId:fondId" (viz {@link CustomSettingId#getValue()})
 * @param value nova hodnota
 * @param note  poznamka k hodnote
 * @param <T>   typ hodnoty
 */
public record CustomSettingEditationRequest<T>(
        @NonNull String id,
        @Nullable T value,
        @Nullable String note
) {

    public CustomSettingId getCustomSettingId() {
        return CustomSettingId.byIdStringWithFondAndDepartment(id);
    }
}
