package cz.sollania.portaro.calendar;

import org.springframework.context.annotation.Configuration;

/**
 * Named by ModuleConfig; no built code needs a converter of the calendar's types (held by no file),
 * so it holds none.
 */
@Configuration
public class CalendarConverterConfig {
}
