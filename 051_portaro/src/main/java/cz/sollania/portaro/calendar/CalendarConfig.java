package cz.sollania.portaro.calendar;

import org.springframework.context.annotation.Configuration;

/**
 * Named by ModuleConfig; no built code needs a bean of the calendar (its events and labels, which
 * the excluded CalendarImplConfig would load, are held by no file), so it holds none.
 */
@Configuration
public class CalendarConfig {
}
