/*
 * Reads workers, companies and property items from the database that the department's ad hoc
 * queryer reaches, and builds one response object for each top-level item. Each public loader runs
 * one main select, maps rows into data classes with a conversion service built fresh for that
 * call, then issues follow-up selects per item for its linked rows. Address types are fetched per
 * address, so each response nests addresses with their types. No state is shared between calls
 * apart from the injected queryer.
 */
package cz.sollania.portaro.ext.sutin;

import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.AdhocQueryer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sutin.internaldatatypes.SelectStatementsDef;
import cz.sollania.portaro.ext.sutin.internaldatatypes.SutinCompanyResponse;
import cz.sollania.portaro.ext.sutin.internaldatatypes.SutinPropertyResponse;
import cz.sollania.portaro.ext.sutin.internaldatatypes.SutinWorkerResponse;
import cz.sollania.portaro.ext.sutin.internaldatatypes.companies.Spolecnost;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.Adresa;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.AdresaTyp;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.AdresaTypKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.AdresaWithType;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.Kontakt;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.KontaktTypKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.property.Majetek;
import cz.sollania.portaro.ext.sutin.internaldatatypes.property.MajetekSkupina;
import cz.sollania.portaro.ext.sutin.internaldatatypes.property.MajetekZaznam;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.Exekuce;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.Gender;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.IdpCompensationType;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.MonthAttendanceDto;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.MonthAttendanceState;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.OnCallCompensationType;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.OvertimeCompensationType;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PersonDto;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracInvaliditaKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracKategorieKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracMistoPraceKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracSmlouvaTypKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracStatniPrislusnostKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracVypovedStranaKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracVypovedTypKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracVzdelaniKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracZdravPojistovnaKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.SalaryDto;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.SalaryType;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.WorkCatalogLinkDto;

import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.jdbc.core.DataClassRowMapper;

@RequiredArgsConstructor
@Slf4j
public class SutinDataLoader {

	/**
	 * Gives each loader a JdbcTemplate-style callback scoped to the given department; every select
	 * in this class runs inside one such callback.
	 */
	@NonNull
	private final AdhocQueryer<Department> adhocQueryer;

	/**
	 * Groups the person rows by elementId, so one worker may carry several PersonDto rows. It then
	 * runs five selects per worker (work types, salaries, monthly attendances, contacts,
	 * addresses) plus one per address. For example, 3 workers with 2 addresses each cost 1 + 3×5 +
	 * 6 = 22 queries.
	 */
	public List<SutinWorkerResponse> loadSutinWorkers(Department ctx) {
		return adhocQueryer.select(ctx, (jdbc) -> {
			// Built once per call and shared by every row mapper inside this callback.
			final DefaultConversionService conversionService = getConversionService();

			final List<PersonDto> persons = jdbc.query(
					SelectStatementsDef.getPracovnikSelectStatement(),
					DataClassRowMapper.newInstance(PersonDto.class, conversionService));
			// The size is passed as a supplier, so SLF4J's fluent API computes it only when debug
			// logging is enabled.
			log.atDebug().setMessage("Loaded {} person rows").addArgument(persons::size).log();

			// groupingBy yields a HashMap, so the order of the returned workers is not the order
			// of the rows. A row with a null elementId makes the collector throw a
			// NullPointerException.
			final var mappedPersons = persons.stream()
					.collect(Collectors.groupingBy(PersonDto::elementId));
			log.atDebug().setMessage("Loaded {} persons").addArgument(mappedPersons::size).log();

			return mappedPersons.entrySet().stream()
					.map(personEntry -> {
								final String elementId = personEntry.getKey();
								final List<PersonDto> employeeData = personEntry.getValue();
								// Every follow-up select below is keyed by the grouped elementId,
								// not by any single PersonDto row.
								final List<WorkCatalogLinkDto> workTypes = jdbc.query(
										SelectStatementsDef.getPracKatalogCinnostiVazby(elementId),
										DataClassRowMapper.newInstance(WorkCatalogLinkDto.class, conversionService));

								final List<SalaryDto> salary = jdbc.query(
										SelectStatementsDef.getMzdySelectStatement(elementId),
										DataClassRowMapper.newInstance(SalaryDto.class, conversionService));

								final List<MonthAttendanceDto> monthlyAttendances = jdbc.query(
										SelectStatementsDef.getMonthAttendanceSelectStatement(elementId),
										DataClassRowMapper.newInstance(MonthAttendanceDto.class, conversionService));
								final List<Kontakt> contacts = jdbc.query(
										SelectStatementsDef.getContactSelectStatement(elementId),
										DataClassRowMapper.newInstance(Kontakt.class, conversionService));
								final List<Adresa> address = jdbc.query(
										SelectStatementsDef.getAddressSelectStatement(elementId),
										DataClassRowMapper.newInstance(Adresa.class, conversionService));
								// One extra select per address pairs it with its AdresaTyp rows. A
								// worker without addresses gets an empty list and no extra query.
								final List<AdresaWithType> addressWithType = address.stream()
										.map(adresa -> {
											List<AdresaTyp> typeList = jdbc.query(
													SelectStatementsDef.getAddressTypeStatement(adresa.id()),
													DataClassRowMapper.newInstance(AdresaTyp.class, conversionService));
											return new AdresaWithType(adresa, typeList);
										})
										.toList();
								return new SutinWorkerResponse(
										elementId,
										employeeData,
										workTypes,
										salary,
										monthlyAttendances,
										addressWithType,
										contacts
								);
							}
					)
					.toList();
		});
	}

	/**
	 * Merges two company sources into one list, listing the plain companies first and the centers
	 * after them. Each merged item then gets its contacts and addresses with types, keyed by
	 * realElementId(), so a company with 2 addresses costs 2 + 2 follow-up selects.
	 */
	public List<SutinCompanyResponse> loadSutinCompanies(Department ctx) {
		return adhocQueryer.select(ctx, jdbc -> {
			final DefaultConversionService conversionService = getConversionService();
			// The rows are mapped by hand rather than with DataClassRowMapper. Plain companies
			// leave the id slot and the last two slots (code, customer) null.
			final List<Spolecnost> sutinCompanies = jdbc.query(
					SelectStatementsDef.getCompanySelectStatement(),
					(rs, rowNum) ->
							new Spolecnost(rs.getString("elementId"), rs.getString("name"), null,
									rs.getString("companyIdNumber"), rs.getString("taxIdNumber"),
									rs.getString("linkedDivisionElementId"), rs.getString("workReportEnabled"),
									null, null)
			);
			// The display name is the center name joined to its customer with " - ". A null
			// customer yields the text "null", for example "Depot - null".
			final List<Spolecnost> centerCompanies = jdbc.query(
					SelectStatementsDef.getCentersSelectStatement(),
					(rs, rowNum) ->
							new Spolecnost(rs.getString("elementId"), rs.getString("name") + " - " + rs.getString("customer"), rs.getString("id"),
									null, null,
									null, null,
									rs.getString("code"), rs.getString("customer"))
			);
			// The lambda receives an untyped element, so it casts to Spolecnost. Both kinds of
			// entry use the same contact and address selects.
			return ListUtil.convertStrict(ListUtil.concat(sutinCompanies, centerCompanies), element -> {
						final Spolecnost companyData = (Spolecnost) element;
						final List<Kontakt> contacts = jdbc.query(
								SelectStatementsDef.getContactSelectStatement(companyData.realElementId()),
								DataClassRowMapper.newInstance(Kontakt.class, conversionService));
						final List<Adresa> address = jdbc.query(
								SelectStatementsDef.getAddressSelectStatement(companyData.realElementId()),
								DataClassRowMapper.newInstance(Adresa.class, conversionService));
						// The same per-address type lookup as for workers; the cast is needed
						// because the element arrives untyped.
						final List<AdresaWithType> addressWithType = ListUtil.convertStrict(address, adresaElement -> {
							Adresa adresa = (Adresa) adresaElement;
							var typeList = jdbc.query(
									SelectStatementsDef.getAddressTypeStatement(adresa.id()),
									DataClassRowMapper.newInstance(AdresaTyp.class, conversionService));
							return new AdresaWithType(adresa, typeList);
						});
						return new SutinCompanyResponse(
								companyData,
								addressWithType,
								contacts
						);
					}
			);
		});
	}

	/**
	 * For each property item, runs two selects keyed by its elementId: its status records and its
	 * work-catalog links. This makes 1 + 2×n queries for n items.
	 */
	public List<SutinPropertyResponse> loadSutinProperty(Department ctx) {
		return adhocQueryer.select(ctx, jdbcTemplate -> {
			final DefaultConversionService conversionService = getConversionService();
			List<Majetek> sutinProperty = jdbcTemplate.query(
					SelectStatementsDef.getPropertySelectStatement(),
					DataClassRowMapper.newInstance(Majetek.class, conversionService));

			return ListUtil.convertStrict(sutinProperty, element -> {
						Majetek propertyData = (Majetek) element;
						List<MajetekZaznam> propertyRecords = jdbcTemplate.query(
								SelectStatementsDef.getPropertyStatusDataSelectStatement(propertyData.elementId()),
								DataClassRowMapper.newInstance(MajetekZaznam.class, conversionService)
						);
						List<WorkCatalogLinkDto> workTypes = jdbcTemplate.query(
								SelectStatementsDef.getPracKatalogCinnostiVazby(propertyData.elementId()),
								DataClassRowMapper.newInstance(WorkCatalogLinkDto.class, conversionService));

						return new SutinPropertyResponse(
								propertyData,
								propertyRecords,
								workTypes
						);
					}
			);
		});
	}

	/**
	 * Each converter registered here maps a database Integer or String column onto a codebook type
	 * from that type's CODEBOOK. A new instance is returned on every call, so changes made to one
	 * loader's service do not leak into another.
	 */
	private DefaultConversionService getConversionService() {
		final DefaultConversionService conversionService = new DefaultConversionService();
		// Drops Spring's default Integer-to-enum (by ordinal) and String-to-enum (by name)
		// conversions. Enum-typed columns then cannot bind by position or constant name.
		conversionService.removeConvertible(Integer.class, Enum.class);
		conversionService.removeConvertible(String.class, Enum.class);
		// The nine Prac*Kat lookups use IgnorableLoadableConverter, while the contact,
		// address-type and property-group ones below use IdToObjectConverter. Keep each type on
		// its current converter, because the two are different classes.
		conversionService.addConverter(Integer.class, PracZdravPojistovnaKat.class, new IgnorableLoadableConverter<>(PracZdravPojistovnaKat.CODEBOOK));
		conversionService.addConverter(Integer.class, PracVzdelaniKat.class, new IgnorableLoadableConverter<>(PracVzdelaniKat.CODEBOOK));
		conversionService.addConverter(Integer.class, PracVypovedTypKat.class, new IgnorableLoadableConverter<>(PracVypovedTypKat.CODEBOOK));
		conversionService.addConverter(Integer.class, PracVypovedStranaKat.class, new IgnorableLoadableConverter<>(PracVypovedStranaKat.CODEBOOK));
		conversionService.addConverter(Integer.class, PracStatniPrislusnostKat.class, new IgnorableLoadableConverter<>(PracStatniPrislusnostKat.CODEBOOK));
		conversionService.addConverter(Integer.class, PracSmlouvaTypKat.class, new IgnorableLoadableConverter<>(PracSmlouvaTypKat.CODEBOOK));
		conversionService.addConverter(Integer.class, PracMistoPraceKat.class, new IgnorableLoadableConverter<>(PracMistoPraceKat.CODEBOOK));
		conversionService.addConverter(Integer.class, PracKategorieKat.class, new IgnorableLoadableConverter<>(PracKategorieKat.CODEBOOK));
		conversionService.addConverter(Integer.class, PracInvaliditaKat.class, new IgnorableLoadableConverter<>(PracInvaliditaKat.CODEBOOK));
		conversionService.addConverter(Integer.class, KontaktTypKat.class, new IdToObjectConverter<>(KontaktTypKat.CODEBOOK));
		conversionService.addConverter(Integer.class, AdresaTypKat.class, new IdToObjectConverter<>(AdresaTypKat.CODEBOOK));
		conversionService.addConverter(Integer.class, MajetekSkupina.class, new IdToObjectConverter<>(MajetekSkupina.CODEBOOK));

		// These types are keyed by String columns, so each needs a String source type; registering
		// them for Integer would leave String columns without a converter.
		conversionService.addConverter(String.class, WorkCatalogLinkDto.Typ.class, new IdToObjectConverter<>(WorkCatalogLinkDto.Typ.CODEBOOK));
		conversionService.addConverter(String.class, SalaryType.class, new IdToObjectConverter<>(SalaryType.CODEBOOK));
		// Gender is the only type registered with NullFallbackLoadableConverter.
		conversionService.addConverter(String.class, Gender.class, new NullFallbackLoadableConverter<>(Gender.CODEBOOK));
		conversionService.addConverter(String.class, Exekuce.class, new IdToObjectConverter<>(Exekuce.CODEBOOK));
		// The compensation and attendance-state types are keyed by Integer columns, unlike the
		// String-keyed entries just above.
		conversionService.addConverter(Integer.class, IdpCompensationType.class, new IdToObjectConverter<>(IdpCompensationType.CODEBOOK));
		conversionService.addConverter(Integer.class, MonthAttendanceState.class, new IdToObjectConverter<>(MonthAttendanceState.CODEBOOK));
		conversionService.addConverter(Integer.class, OnCallCompensationType.class, new IdToObjectConverter<>(OnCallCompensationType.CODEBOOK));
		conversionService.addConverter(Integer.class, OvertimeCompensationType.class, new IdToObjectConverter<>(OvertimeCompensationType.CODEBOOK));
		return conversionService;
	}
}
