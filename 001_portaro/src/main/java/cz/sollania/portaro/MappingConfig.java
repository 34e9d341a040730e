package cz.sollania.portaro;

import org.mapstruct.MapperConfig;
import org.mapstruct.ReportingPolicy;

/**
 * Shared settings of the MapStruct mappers: a target property left unmapped is a build error.
 */
@MapperConfig(unmappedTargetPolicy = ReportingPolicy.ERROR)
public interface MappingConfig {
}
