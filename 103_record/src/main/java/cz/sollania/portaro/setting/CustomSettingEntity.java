package cz.sollania.portaro.setting;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

import static cz.sollania.portaro.setting.SpringDbCustomSettingLoader.*;

/**
 * Row of table ini_file: custom value of a setting (section, key) on a department and fond; null
 * department or fond means all of them. Keyed by the row uuid.
 */
@Entity
@Table(name = TABLE)
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class CustomSettingEntity implements Identified<UUID> {

    @Id
    @Column(name = ID)
    @NonNull
    UUID id;

    @Column(name = FK_SEKCE)
    @NonNull
    String section;

    @Column(name = FK_KLIC)
    @NonNull
    String name;

    @Column(name = FK_PUJC)
    @Nullable
    Integer departmentId;

    @Column(name = CIS_FOND)
    @Nullable
    Integer fondId;

    @Column(name = HODNOTA)
    @Nullable
    String value;

    @Column(name = POZNAMKA)
    @Nullable
    String note;

}
