/*
 * Builds the SQL text for reading workers, catalog links, salaries, monthly attendance, addresses,
 * contacts, companies, centers and property, and renames each column to an English alias. Every
 * method is static and returns a finished string. The per-element methods put the given id into a
 * where clause. Three of the queries limit rows to the same fixed list of division ids.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes;

import cz.sollania.portaro.commons.web.PlaceholderTemplate;
import cz.sollania.portaro.ext.sutin.SutinUserLoader;

import java.sql.Date;

public class SelectStatementsDef {

  //language=mysql
  public static String getPracovnikSelectStatement() {
    // Returns every personnel row of an element, current or past, when at least one of its rows
    // meets all of these tests: aktualni is 'A', the division is allowed, the element id is not in
    // the deprecated list, and the job end date is after the freshness date. A null ukonceni_datum
    // fails the date test. Elements in the forced list, for example 62356, come back regardless.
    // The withParameter calls below fill the braced placeholders before build, and the template
    // quotes freshDate itself. Rows sort by aktualni descending, then by job end date.
    return new PlaceholderTemplate("""
      select
        adr_pracovnik_kat.id as rowId,
        element_id as elementId,
        jmeno as firstName,
        prijmeni as lastName,
        jmeno2 as firstName2,
        prijmeni2 as lastName2,
        titul_pred as degreeBefore,
        titul_za as degreeAfter,
        narozen_datum as birthDate,
        misto_narozeni as birthPlace,
        rodne_cislo as personalIdentificationNumber,
        statni_prislusnost_id as nationality,
        vzdelani_id as educationLevel,
        instituce_vzdelani as educationInstitution,
        pohlavi as gender,
        doplnek as extension,
        ele_element_kat.id as pohodaId,

        osobni_cislo as personalNumber,
        profese_id as professionId,
        nastup_datum as jobBeginDate,
        zkusebni_doba as testTime,
        ukonceni_datum as jobEndDate,
        smlouva_typ_id as contractType,
        pozice_id as workPositionId,
        nadrizeny_id as superiorPersonId,
        kategorie_id as workCategory,
        vypoved_strana_id as employmentTerminationSide,
        vypoved_typ_id as employmentTerminationType,
        ukonceni_duvod as employmentTerminationReason,
        doklad_totoznosti_cislo as identityCardNumber,
        doklad_totoznosti_platnost as identityCardValidity,
        misto_prace_id as jobPlace,
        zamestnavatel_id as employerId,
        smlouva_ze_dne as contractDate,
        ic as vat,
        pracpomer_poradi as employmentOrder,
        prukazka_cislo as identificationCardNumber,
        platne_od as jobFileValidFrom,
        platne_do as jobFileValidTo,
        divize_id as divisionId,
        zdrav_pojistovna_id as healthInsuranceCode,
        invalidita_id as handicap,
        materska_datum as maternityBeginDate,
        materska_konec_datum as maternityEndDate,
        rodicovska_datum as parentalBeginDate,
        konec_rodicovske_datum as parentalEndDate,
        uplatnene_deti as claimedChildren,
        neuplatnene_deti as unclaimedChildren,
        exekuce as foreclosure,
        pobyt_konec as workPlacementEndDate,

        aktualni as valid

      from adr_pracovnik_kat
      join ele_element_kat on ele_element_kat.id = adr_pracovnik_kat.element_id
      where exists (
          select 1
          from adr_pracovnik_kat akin
          where akin.element_id = adr_pracovnik_kat.element_id
              and akin.aktualni = 'A'
              and akin.divize_id in {allowedDivisions}
              and element_id not in {deprecatedSutinUsers}
              and akin.ukonceni_datum > '{freshDate}'
          )
          or element_id in {forcedSutinUsers}
      order by aktualni desc, jobEndDate asc
      """)
      //@formatter:off
      .withParameter("allowedDivisions","(75653,42,9,21,79599,79590,79591,79592,25,79594,79593,32,88403,79595,79597,79596,22,81,123,89,79066,75664,44,43,45,46,47,48,49,27,41,31,14,29,136,79065,18,45160,79,3,15,35,10,28,53,87,88,134,12,17,87057,81636,89069,139,88318,19,39,30,36,82716,82717,82718)")
      //@formatter:on

      .withParameter("deprecatedSutinUsers", "(1)")
      .withParameter("freshDate", Date.valueOf(SutinUserLoader.FRESHNESS_DATE))
      .withParameter("forcedSutinUsers", "(62356,62357)").build();
  }

  //language=mysql
  public static String getPracKatalogCinnostiVazby(String elementId) {
    // Lists the catalog links of one element with their validity range and division. The id goes
    // into the where clause unquoted, so the caller must pass a numeric literal, and an empty
    // string leaves the where clause incomplete.
    return """
        select id as rowId,
        element_id as elementId,
        katalog_id as katalogId,
        platne_od as validFrom,
        platne_do as validTo,
        typ as type,
        divize_id as divisionId

        from ele_element_katalog_vaz
        where element_id = %s
        """.formatted(elementId);
  }

  //language=mysql
  public static String getMzdySelectStatement(String elementId) {
    // Selects all salary records of one element: base, floating and reward pay, weekly hours and
    // the linked record id. The id is inserted unquoted, as in the other per-element queries.
    return """
      select id as rowId,
        element_id as elementId,
        zaznam_id as jobFileId,
        datum_od as dateFrom,
        datum_do as dateTo,
        mzda_zakladni as basicSalary,
        mzda_pohybliva as floatingSalary,
        mzda_odmena as rewardMoney,
        skupina_zm_id as groupZmId,
        pozice_id as workPositionId,
        domluveno as dealNote,
        poznamka as note,
        uvazek as weeklyHours,
        typ_zarmzdy as salaryType,
        zaznam_id as recordId,
        stav as state,
        divize_id as divisionId

      from adr_pracovnik_mzdy_zaz
      where element_id = %s
      """.formatted(elementId);
  }

  //language=mysql
  public static String getMonthAttendanceSelectStatement(String elementId) {
    // Matches the element id against pracovnik_id rather than element_id, and returns that column
    // under the alias elementId, as the other queries do.
    return """
      select
        id as rowId,
        obdobi as periodId,
        pracovnik_id as elementId,
        poznamka as note,
        stav_id as state,
        prescas_pd_uzn as approvedWorkdayOvertime,
        prescas_vik_uzn as approvedWeekendOvertime,
        prescas_bank_uzn as approvedBankOvertime,
        pohotovost_dny as onCallDays,
        pohotovost_tydny as onCallWeeks,
        proplaceni_prescas_id as overtimeCompensation,
        proplaceni_pohotovost_id as onCallCompensation,
        proplaceni_idp_id as idpCompensation

      from dch_pracovnici_zaz
      where pracovnik_id = %s
      """.formatted(elementId);
  }

  //language=mysql
  public static String getAddressSelectStatement(String elementId) {
    // Selects every address of one element with its main and public flags. The address types are
    // fetched separately by getAddressTypeStatement, keyed by this query's id column.
    return """
      select id,
      element_id as elementId,
      ulice as street,
      cis_popisne as houseNumber,
      cis_orientacni as orientationNumber,
      psc as postalCode,
      obec as city,
      stat as countryId,
      popis as description,
      typ as type,
      je_hlavni as isMain,
      je_verejny as isPublic

      from adr_adresa_zaz
      where element_id = %s
      """.formatted(elementId);
  }

  //language=mysql
  public static String getContactSelectStatement(String elementId) {
    // Selects every contact of one element. The kontakt column is returned as value, and druh_id
    // carries the contact type.
    return """
      select id,
      element_id as elementId,
      popis as description,
      kontakt as value,
      druh_id as type,
      je_hlavni as isMain,
      je_verejny as isPublic

      from adr_kontakt_zaz
      where element_id = %s
      """.formatted(elementId);
  }

  //language=mysql
  public static String getAddressTypeStatement(Integer addressId) {
    // Returns one row per type linked to the address. A null addressId formats as the word null,
    // which gives adresa_id = null, and that matches no row.
    return """
      select typ_id as adresaTyp
      from adr_adresa_typ_vaz
      where adresa_id = %s
      """.formatted(addressId);
  }

  //language=mysql
  public static String getCompanySelectStatement() {
    // Selects companies of element type 10 whose address-book entry has platna 'A'. The left join
    // adds the linked division and its pruvodky flag only when that division is in the allowed
    // list. A company without an allowed division still appears, with both columns null. A company
    // with two allowed divisions appears twice.
    return """
      select eek.id as elementId,
      eek.nazev as name,
      aaz.ic as companyIdNumber,
      aaz.dic as taxIdNumber,
      udk.element_id as linkedDivisionElementId,
      udk.pruvodky as workReportEnabled

      from ele_element_kat eek join adr_adresar_zaz aaz on aaz.element_id = eek.id left join uzi_divize_kat udk on eek.id = udk.firma_id and udk.element_id in %s where eek.typ_id = 10 and aaz.platna ='A';
      """.formatted("(75653,42,9,21,79599,79590,79591,79592,25,79594,79593,32,88403,79595,79597,79596,22,81,123,89,79066,75664,44,43,45,46,47,48,49,27,41,31,14,29,136,79065,18,45160,79,3,15,35,10,28,53,87,88,134,12,17,87057,81636,89069,139,88318,19,39,30,36,82716,82717,82718)");
  }

  //language=mysql
  public static String getCentersSelectStatement() {
    // Selects only centers that have a code. Distinct drops rows that are identical in all five
    // selected columns.
    return """
        select distinct
        id as id,
        element_id as elementId,
        nazev as name,
        oznaceni as code,
        prevzal_objednatel as customer

        from adr_stredisko_kat where oznaceni is not null
        """;
  }

  //language=mysql
  public static String getPropertySelectStatement() {
    // Selects elements of type 200 and adds details from maj_majetek_kat where they exist. Because
    // of the left join, elements without a catalog row are kept, with their property columns null.
    return """
      select eek.id as elementId,
      eek.nazev as name,
      eek.oznaceni as identification,
      eek.poznamka as note,
      mmk.evid_cislo as registrationNumber,
      mmk.maj_skupina_id as groupId,
      mmk.vyrobni_cislo as serialNumber,
      mmk.porizeni_datum as purchaseDate,
      mmk.vyrazeni_datum as liquidationDate,
      mmk.vyrazeni_datum as liquidationDate

      from ele_element_kat eek left join maj_majetek_kat mmk on mmk.element_id = eek.id where eek.typ_id = 200
      """;
  }

  /**
   * Returns the status history of one property element, limited to rows in the same division list
   * used by the worker and company queries. The element id is inserted unquoted.
   */
  public static String getPropertyStatusDataSelectStatement(String elementId) {
    return """
      select platne_od as validFrom,
      platne_do as validTo,
      divize_id as divisionId,
      cinnost_id as activityId,
      uzivatel_id as userElementId,
      najemce_id as rentalDivisionId

      from maj_majetek_zaz
      where element_id = %s and divize_id in %s
      """.formatted(elementId, "(75653,42,9,21,79599,79590,79591,79592,25,79594,79593,32,88403,79595,79597,79596,22,81,123,89,79066,75664,44,43,45,46,47,48,49,27,41,31,14,29,136,79065,18,45160,79,3,15,35,10,28,53,87,88,134,12,17,87057,81636,89069,139,88318,19,39,30,36,82716,82717,82718)");
  }
}
