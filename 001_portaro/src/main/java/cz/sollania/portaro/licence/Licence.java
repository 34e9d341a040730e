package cz.sollania.portaro.licence;

import lombok.NonNull;

/**
 * What a licence key grants.
 */
public record Licence(@NonNull BusinessVersion licenceVersion) {}
