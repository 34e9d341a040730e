/*
 * Builds the opening calendar of a department for a given moment. Both request parameters are
 * optional: the date defaults to now and the department to the current one. The department's
 * opening data is then converted by a converter built per request from the time zone provider, the
 * request locale, the fixed notes and the generator that turns a period state into a notice text.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.opening.OpeningCalendarDto;
import cz.sollania.portaro.opening.OpeningCalendarToDtoConverter;
import cz.sollania.portaro.opening.OpeningData;
import cz.sollania.portaro.opening.OpeningPeriodState;
import cz.sollania.portaro.web.GenericApiController;

import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/opening-calendar")
@ResponseBody
@RequiredArgsConstructor
public class OpeningCalendarApiController extends GenericApiController {

	/**
	 * Gives the opening data of one department; it is asked for the requested department, not
	 * always the current one.
	 */
	@NonNull private final ContextualProvider<Department, OpeningData> openingDataProvider;
	@NonNull private final Provider<ZoneId> timeZoneProvider;
	/**
	 * Fixed texts given to each converter as they are; this controller never changes them.
	 */
	@NonNull private final List<Text> notes;
	@NonNull private final Converter<OpeningPeriodState, Text> openingNoticeByStateGenerator;

	@GetMapping
	public OpeningCalendarDto get(
			@RequestParam(name = "date", required = false) @Nullable Date date,
			@RequestParam(name = "department", required = false) @Nullable Department department,
			@CurrentDepartment Department currentDepartment,
			Locale locale) {
		// A missing date means the calendar is built for the time the request is handled.
		date = ObjectUtil.firstNotNull(date, new Date());
		department = ObjectUtil.firstNotNull(department, currentDepartment);
		OpeningData openingData = openingDataProvider.getOn(department);
		// A new converter is made for each call because it holds the request's instant and locale;
		// the locale is wrapped in a static provider to fit the converter's constructor.
		return new OpeningCalendarToDtoConverter(date.toInstant(), timeZoneProvider, StaticProvider.of(locale), notes, openingNoticeByStateGenerator).convert(openingData);
	}
}
