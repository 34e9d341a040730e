package cz.sollania.portaro.resourcesupdate.migrationto20;

import cz.sollania.portaro.resourcesupdate.UpdateFactory;
import cz.sollania.portaro.resourcesupdate.UpdatesProvider;

public class Migration13To20UpdatesProvider implements UpdatesProvider {

    private final UpdateFactory f;

    private void fill3() {

        add(3050, f.sql("CREATE INDEX TEMP_IDX_CTENARI_ID_CTEN ON CTENARI (ID_CTEN)"));

        add(3055, f.sql(""
                + "CREATE TABLE UZIVATELE (\n"
                + "   ID_UZIV          GENERATORY NOT NULL,\n"
                + "   ZOBR_JMENO       UTF_255 NOT NULL,\n"
                + "   FLATJMENO        STRING_60,\n"
                + "   TRIDJMENO        STRING_60,\n"
                + "   DATCAS_ZALOZENI  DATETIME NOT NULL,\n"
                + "   BAR_COD          utf_30,\n"
                + "   CIS_LEG          STRING_30,\n"
                + "   POZNAMKA         STRING_1000,\n"
                + "   VZKAZ            STRING_1000,\n"
                + "   NEPOSILAT_EMAIL  BOOLEAN DEFAULT 0\n"
                + ")"
        ));
        add(3060, f.sql("alter table uzivatele add constraint PK_UZIVATELE PRIMARY KEY (ID_UZIV)"));

        add(3065, f.sql("create or alter procedure SPROC_GET_UZIV_CAS\n"
                + "returns (\n"
                + "    JMENO STRING_40,\n"
                + "    CIS_UZIV SMALL_NULL,\n"
                + "    DATCAS DATETIME)\n"
                + "as\n"
                + "begin\n"
                + "\n"
                + "  datcas = 'NOW';\n"
                + "  cis_uziv = rdb$get_context('USER_SESSION', 'LOGGED_USER_ID');\n"
                + "\n"
                + "  for select zobr_jmeno from uzivatele where id_uziv = :cis_uziv\n"
                + "  into :jmeno\n"
                + "  do begin\n"
                + "    suspend;\n"
                + "    exit;\n"
                + "  end\n"
                + "\n"
                + "  exception exc_action_forbidden;\n"
                + "\n"
                + "end"
        ));

        add(3070, f.sql("COMMENT ON COLUMN UZIVATELE.ID_UZIV IS 'Identifikator jakehokoliv uzivatele v ramci systemu'"));
        add(3075, f.sql("COMMENT ON COLUMN UZIVATELE.ZOBR_JMENO IS 'Pojmenovani uzivatele - jmeno cloveka, nebo nazev firmy'"));
        add(3080, f.sql("COMMENT ON COLUMN UZIVATELE.DATCAS_ZALOZENI IS 'Zalozeni do databaze'"));
        add(3085, f.grantSelect("uzivatele", "KATALOG"));
        add(3090, f.grantSelect("uzivatele", "OPAC"));
        add(3095, f.grant("ALL", "uzivatele", "SQLKPWIN", true));

        add(3100, f.sql("alter table ctenari add fk_uziv GENERATORY_NOTNULL"));
        add(3105, f.sql("alter table ctenari ADD CONSTRAINT UNQ_CTENARI_UZIV UNIQUE (FK_UZIV)"));

        add(3110, f.sql("ALTER TABLE CTENARI ADD TEMP_FK_UZIV_ZAST GENERATORY_NULL"));
        add(3115, f.sql("ALTER TABLE CTENARI ADD TEMP_FK_UZIV_ZAST_NEW GENERATORY_NULL"));
        add(3120, f.sql("ALTER TABLE CTENARI ADD TEMP_FK_AUT_MVS GENERATORY_NULL"));
        add(3125, f.sql("ALTER TABLE CTENARI ADD TEMP_FK_UZIV_ZAST_MVS GENERATORY_NULL"));
        add(3130, f.sql("ALTER TABLE CTENARI ADD TEMP_FK_ADRESY_ZAST_NEW GENERATORY_NULL"));
        add(3135, f.sql("ALTER TABLE CTENARI ADD TEMP_FK_ADRESY_TRV GENERATORY_NULL"));
        add(3140, f.sql("ALTER TABLE CTENARI ADD TEMP_FK_ADRESY_PRE GENERATORY_NULL"));

        add(3145, f.sql(""
                + "CREATE TABLE OSOBY (\n"
                + "    FK_UZIV          GENERATORY NOT NULL,\n"
                + "    JMENO            UTF_121 DEFAULT '' NOT NULL,\n"
                + "    PRIJMENI         UTF_121 DEFAULT '' NOT NULL,\n"
                + "    TITUL            STRING_30 DEFAULT '' NOT NULL,\n"
                + "    TITUL_ZA         STRING_30,\n"
                + "    USERNAME         STRING_30,\n"
                + "    PWD              STRING_60,\n"
                + "    HESLO            UTF_80,\n"
                + "    OPENID           STRING_60,\n"
                + "    OSOBA_GUID       STRING_60,\n"
                + "    NET_ID           STRING_60,\n"
                + "    RFID_UID         STRING_20,\n"
                + "    DAT_NAR          TYPEDATE,\n"
                + "    PRE_TISK         BOOLEAN,\n"
                + "    ZAMESTNANI       STRING_100,\n"
                + "    ADR_ZAM          STRING_40,\n"
                + "    FUNKCE           STRING_100,\n"
                + "    VZDELANI         utf_100,\n"
                + "    TRIDA            STRING_10,\n"
                + "    FORMA_STUDIA     STRING_100,\n"
                + "    CISOP            RODCIS,\n"
                + "    ICO              STRING_20,\n"
                + "    DIC              STRING_20,\n"
                + "    VZTAH_UNIV       STRING_50,\n"
                + "    MOJEID_POSL_UPDATE_TIME  DATETIME,\n"
                + "    MOJEID_JE_VALID          BOOLEAN DEFAULT 0,\n"
                + "    BLOKOVAN_INTERNET        BOOLEAN DEFAULT 0,\n"
                + "    BAKALARI         STRING_20\n"
                + ")"
        ));

        add(3150, f.sql("COMMENT ON COLUMN OSOBY.OPENID IS 'Propojeni na OpenID'"));
        add(3155, f.sql("COMMENT ON COLUMN OSOBY.OSOBA_GUID IS 'Unikatni identifikator uzivatele v jinem systemu'"));
        add(3160, f.sql("COMMENT ON COLUMN OSOBY.NET_ID IS 'Unikatni identifikator uzivatele v jinem systemu'"));

        add(3165, f.sql("ALTER TABLE OSOBY ADD CONSTRAINT PK_OSOBY PRIMARY KEY (FK_UZIV)"));
        add(3170, f.sql("ALTER TABLE OSOBY ADD CONSTRAINT UNQ_OSOBY_RFID UNIQUE (RFID_UID)"));
        add(3175, f.sql("ALTER TABLE OSOBY ADD CONSTRAINT UNQ_OSOBY_USERNAME UNIQUE (USERNAME)"));

        add(3180, f.grantSelect("OSOBY", "KATALOG"));
        add(3185, f.grantSelect("OSOBY", "OPAC"));
        add(3190, f.grant("ALL", "OSOBY", "SQLKPWIN", true));

        add(3195, f.sql("" +
                "CREATE TABLE INSTITUCE (\n" +
                "    FK_UZIV          GENERATORY NOT NULL,\n" +
                "    NAZEV            UTF_121 NOT NULL,\n" +
                "    OBCH_REJSTRIK    STRING_255,\n" +
                "    ICO              STRING_20,\n" +
                "    DIC              STRING_20\n" +
                ")"
        ));
        add(3200, f.sql("ALTER TABLE INSTITUCE ADD CONSTRAINT PK_INSTITUCE PRIMARY KEY (FK_UZIV)"));

        add(3205, f.grantSelect("INSTITUCE", "KATALOG"));
        add(3210, f.grantSelect("INSTITUCE", "OPAC"));
        add(3215, f.grant("ALL", "INSTITUCE", "SQLKPWIN", true));

        add(3220, f.sql(""
                + "CREATE TABLE KNIHOVNY (\n" +
                "    FK_UZIV GENERATORY NOT NULL,\n" +
                "    SIGLA   UTF_121\n" +
                ")"
        ));
        add(3225, f.sql("ALTER TABLE KNIHOVNY ADD CONSTRAINT PK_KNIHOVNY PRIMARY KEY (FK_UZIV)"));

        add(3230, f.grantSelect("KNIHOVNY", "KATALOG"));
        add(3235, f.grantSelect("KNIHOVNY", "OPAC"));
        add(3240, f.grant("ALL", "KNIHOVNY", "SQLKPWIN", true));

        add(3245, f.sql("CREATE TABLE DODAVATELE (\n" +
                "    FK_UZIV GENERATORY NOT NULL\n" +
                ")"
        ));
        add(3250, f.sql("ALTER TABLE DODAVATELE ADD CONSTRAINT PK_DODAVATELE PRIMARY KEY (FK_UZIV)"));

        add(3255, f.grantSelect("DODAVATELE", "KATALOG"));
        add(3260, f.grantSelect("DODAVATELE", "OPAC"));
        add(3265, f.grant("ALL", "DODAVATELE", "SQLKPWIN", true));

        add(3270, f.sql(""
                + "CREATE TABLE ADRESY (\n"
                + "   ID_ADRESY GENERATORY NOT NULL,\n"
                + "   UL    utf_255,\n"
                + "   MI    utf_255,\n"
                + "   PSC   utf_20,\n"
                + "   STAT  utf_100 DEFAULT 'CZE'\n"
                + ")"
        ));

        add(3275, f.grantSelect("ADRESY", "KATALOG"));
        add(3280, f.grantSelect("ADRESY", "OPAC"));
        add(3285, f.grant("ALL", "ADRESY", "SQLKPWIN", true));
        add(3290, f.sql("ALTER TABLE ADRESY ADD CONSTRAINT PK_ADRESY PRIMARY KEY (ID_ADRESY)"));

        add(3295, f.sql("CREATE SEQUENCE SEQ_ID_ADRESY_KONTAKTY"));

        add(3300, f.sql(""
                + "CREATE TABLE UZIV_ADRESY (\n"
                + "   ID_UZIV_ADRESY GENERATORY NOT NULL,\n"
                + "   FK_UZIV        GENERATORY NOT NULL,\n"
                + "   FK_ADRESY      GENERATORY NOT NULL,\n"
                + "   JE_TRV         BOOLEAN DEFAULT 0,\n"
                + "   JE_KOR         BOOLEAN DEFAULT 0,\n"
                + "   PORADI         SMALL_NOTNULL\n"
                + ")"
        ));

        add(3305, f.sql("ALTER TABLE UZIV_ADRESY ADD CONSTRAINT PK_UZIV_ADRESY PRIMARY KEY (ID_UZIV_ADRESY)"));
        add(3310, f.sql("ALTER TABLE UZIV_ADRESY ADD CONSTRAINT UNQ_UZIV_ADRESY UNIQUE (FK_UZIV,FK_ADRESY)"));

        add(3315, f.sql("COMMENT ON COLUMN UZIV_ADRESY.JE_TRV IS 'Zda se jedna o trvalou adresu'"));
        add(3320, f.sql("COMMENT ON COLUMN UZIV_ADRESY.JE_KOR IS 'Zda se jedna o korespondencni adresu'"));
        add(3325, f.sql("COMMENT ON COLUMN UZIV_ADRESY.PORADI IS 'Poradi kontaktu, jako primarni se bere vzdy kontakt s nejnizsim poradim'"));

        add(3330, f.grantSelect("UZIV_ADRESY", "KATALOG"));
        add(3335, f.grantSelect("UZIV_ADRESY", "OPAC"));
        add(3340, f.grant("ALL", "UZIV_ADRESY", "SQLKPWIN", true));

        add(3345, f.sql(""
                + "CREATE TABLE UZIV_KONTAKTY (\n"
                + "   ID_UZIV_KONTAKTY GENERATORY NOT NULL,\n"
                + "   FK_UZIV          GENERATORY NOT NULL,\n"
                + "   HODNOTA          utf_80 NOT NULL,\n"
                + "   TYP              SMALL_NOTNULL,\n"
                + "   PORADI           SMALL_NOTNULL\n"
                + ")"
        ));
        add(3350, f.sql("ALTER TABLE UZIV_KONTAKTY ADD CONSTRAINT PK_UZIV_KONTAKTY PRIMARY KEY (ID_UZIV_KONTAKTY)"));
        add(3355, f.sql("ALTER TABLE UZIV_KONTAKTY ADD CONSTRAINT UNQ_UZIV_KONTAKTY UNIQUE (FK_UZIV,HODNOTA,TYP)"));
        add(3360, f.sql("COMMENT ON COLUMN UZIV_KONTAKTY.HODNOTA IS 'napr. tel.cislo nebo emailova adresa'"));
        add(3365, f.sql("COMMENT ON COLUMN UZIV_KONTAKTY.TYP IS 'Mozne hodnoty: 0 - sms, 1 - tel, 2 - email'"));
        add(3370, f.sql("COMMENT ON COLUMN UZIV_KONTAKTY.PORADI IS 'Poradi kontaktu, jako primarni se bere vzdy kontakt s nejnizsim poradim'"));

        add(3375, f.grantSelect("UZIV_KONTAKTY", "KATALOG"));
        add(3380, f.grantSelect("UZIV_KONTAKTY", "OPAC"));
        add(3385, f.grant("ALL", "UZIV_KONTAKTY", "SQLKPWIN", true));

        add(3390, f.sql(""
                + "CREATE TABLE UZIV_VAZBY (\n"
                + "   FK_UZIV     GENERATORY NOT NULL,\n"
                + "   FK_UZIV_CIL GENERATORY NOT NULL,\n"
                + "   UZIV_ROLE   small_notnull NOT NULL\n"
                + ")"
        ));
        add(3395, f.sql("ALTER TABLE UZIV_VAZBY ADD CONSTRAINT PK_UZIV_VAZBY PRIMARY KEY (FK_UZIV,FK_UZIV_CIL,UZIV_ROLE)"));
        add(3400, f.sql("COMMENT ON COLUMN UZIV_VAZBY.FK_UZIV IS 'Zdroj vazby (napr. syn nebo clen skupiny, mvs knihovna)'"));
        add(3405, f.sql("COMMENT ON COLUMN UZIV_VAZBY.FK_UZIV_CIL IS 'Cil vazby (napr. otec nebo skupina, zastupce mvs knihovny)'"));
        add(3410, f.sql("COMMENT ON COLUMN UZIV_VAZBY.UZIV_ROLE IS 'Role, jakou ma zdroj s cilem: 0 - cil je nadrazeny zdroji, 1 - zdroj je clenem cile'"));

        add(3415, f.grantSelect("UZIV_VAZBY", "KATALOG"));
        add(3420, f.grantSelect("UZIV_VAZBY", "OPAC"));
        add(3425, f.grant("ALL", "UZIV_VAZBY", "SQLKPWIN", true));

        add(3430, f.sql(""
                + "insert into uzivatele (id_uziv, zobr_jmeno, datcas_zalozeni)\n"
                + "select id_uziv, tisk_jmeno,\n"
                + "   (select coalesce(min(datcas), current_timestamp) from (select datcas from vykony_dok where fk_uziv = id_uziv union select login_time from log_uziv where fk_uziv = id_uziv))\n"
                + "from def_uziv"
        ));

        add(3432, f.sql(""
                + "update opac_pin set \n"
                + "USERNAME = (select jmeno from def_uziv where opac_pin.fk_cten = def_uziv.fk_cten),\n"
                + "PASSWORD = (select heslo from def_uziv where opac_pin.fk_cten = def_uziv.fk_cten)\n"
                + "where (select id_uziv from def_uziv where opac_pin.fk_cten = def_uziv.fk_cten) is not null"
        ));

        add(3433, f.sql(""
                + "insert into opac_pin (fk_cten, USERNAME, PASSWORD) \n"
                + "select fk_cten, jmeno, heslo from def_uziv \n"
                + "where \n"
                + "def_uziv.fk_cten is not null and\n"
                + "(select fk_cten from opac_pin where fk_cten = def_uziv.fk_cten) is null and\n"
                + "(select fk_cten from opac_pin where username = def_uziv.jmeno) is null"
        ));

        add(3435, f.sql(""
                + "update ctenari \n"
                + "   set fk_uziv = (select id_uziv from def_uziv where id_cten = fk_cten)\n"
                + "   where (select id_uziv from def_uziv where id_cten = fk_cten) is not null"
        ));

        add(3436, f.database(jdbc -> {
            Long maxIdUziv = jdbc.queryForObject("select max(id_uziv) from def_uziv", Long.class);
            jdbc.update("alter sequence SEQ_ID_UZIV restart with " + maxIdUziv);
        }));

        add(3440, f.sql("update ctenari set fk_uziv = next value for seq_id_uziv where fk_uziv is null"));

        add(3442, f.sql("alter table uzivatele alter column zobr_jmeno type UTF_512"));
        add(3443, f.sql("alter table uzivatele alter column cis_leg type utf_30"));

        add(3445, f.sql(""
                + "insert into uzivatele (id_uziv, zobr_jmeno, datcas_zalozeni, BAR_COD, CIS_LEG, POZNAMKA, VZKAZ, NEPOSILAT_EMAIL)\n"
                + "select \n"
                + "   fk_uziv, \n"
                + "   trim(cast(titul as utf_30) || ' ' || prijmeni || ', ' || jmeno || coalesce(', ' || titul_za, '')),\n"
                + "   coalesce(datp_reg, (select min(datcas) from log_vypuc where fk_cten = id_cten), current_timestamp),\n"
                + "   BAR_COD, \n"
                + "   CIS_LEG, \n"
                + "   POZNAMKA, \n"
                + "   VZKAZ, \n"
                + "   NEPOSILAT_EMAIL\n"
                + "   from ctenari\n"
                + "   where (select id_uziv from uzivatele where id_uziv = fk_uziv) is null"
        ));

        add(3450, f.sql("update ctenari set fk_uziv = next value for seq_id_uziv where fk_uziv is null"));

        add(3455, f.sql("UPDATE UZIVATELE SET BAR_COD = (select BAR_COD from ctenari WHERE ctenari.fk_uziv = uzivatele.id_uziv)"));
        add(3460, f.sql("UPDATE UZIVATELE SET CIS_LEG = (select CIS_LEG from ctenari WHERE ctenari.fk_uziv = uzivatele.id_uziv)"));
        add(3465, f.sql("UPDATE UZIVATELE SET POZNAMKA = (select POZNAMKA from ctenari WHERE ctenari.fk_uziv = uzivatele.id_uziv)"));
        add(3470, f.sql("UPDATE UZIVATELE SET VZKAZ = (select VZKAZ from ctenari WHERE ctenari.fk_uziv = uzivatele.id_uziv)"));
        add(3475, f.sql("UPDATE UZIVATELE SET NEPOSILAT_EMAIL = 1 where id_uziv in (select fk_uziv from ctenari WHERE ctenari.neposilat_email = 1)"));

        add(3480, f.sql(""
                + "INSERT into osoby (FK_UZIV, JMENO, PRIJMENI,   USERNAME, PWD, PRE_TISK)\n"
                + "select             ID_UZIV, '',  TISK_JMENO, JMENO,    HESLO, 0\n"
                + "from def_uziv where fk_cten is null"
        ));




        add(3485, f.sql(""
                + "UPDATE CTENARI curr\n"
                + "set TEMP_FK_UZIV_ZAST = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN_ZAKZAST) where curr.FK_CTEN_ZAKZAST > 0"
        ));

        add(3490, f.sql("insert into uziv_vazby (fk_uziv, fk_uziv_cil, uziv_role) \n"
                + "  select fk_uziv, TEMP_FK_UZIV_ZAST, 0 \n"
                + "  from CTENARI ctenar \n"
                + "  WHERE TEMP_FK_UZIV_ZAST IS NOT NULL"
        ));

        add(3495, f.sql("ALTER TABLE DEF_UZIV ADD FK_UZIV GENERATORY NOT NULL"));
        add(3500, f.sql("UPDATE DEF_UZIV curr set FK_UZIV = curr.ID_UZIV"));
        add(3505, f.sql("alter table DEF_UZIV ADD CONSTRAINT UNQ_DEF_UZIV_UZIV UNIQUE (FK_UZIV)"));

        add(3510, f.sql("ALTER TABLE CTENARI ADD JE_POVOL BOOLEAN DEFAULT 1"));
        add(3515, f.sql("UPDATE CTENARI set JE_POVOL = 0 where fk_uziv in (select fk_uziv from ctenari c WHERE c.BLOKOVAN = 2)"));
        add(3520, f.sql("ALTER TABLE CTENARI ADD JE_BLOKOVAN BOOLEAN DEFAULT 0"));
        add(3525, f.sql("UPDATE CTENARI set JE_BLOKOVAN = 1 where fk_uziv in (select fk_uziv from ctenari c WHERE c.BLOKOVAN = 1)"));

        add(3530, f.sql("ALTER TABLE CIRKULACE ADD FK_UZIV_CTEN GENERATORY_NOTNULL"));
        add(3535, f.sql("update CIRKULACE curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.fk_cten > 0"));

        add(3540, f.sql("ALTER TABLE LOG_VYPUC ADD FK_UZIV_CTEN GENERATORY_NOTNULL"));
        add(3545, f.sql("CREATE INDEX TEMP_IDX_LOG_VYPUC ON LOG_VYPUC (FK_CTEN)"));
        add(3550, f.sql("UPDATE LOG_VYPUC curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.fk_cten > 0"));
        add(3555, f.sql("DROP INDEX TEMP_IDX_LOG_VYPUC"));

        add(3560, f.sql("ALTER TABLE MVS_ZADANKY ADD FK_UZIV_CTEN GENERATORY_NULL"));
        add(3565, f.sql("UPDATE MVS_ZADANKY curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.fk_cten > 0"));

        add(3570, f.sql("ALTER TABLE MVS_ZADANKY ADD FK_UZIV_KNIH GENERATORY_NULL"));
        add(3575, f.sql("UPDATE MVS_ZADANKY curr set FK_UZIV_KNIH = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_KNIH) where curr.FK_KNIH > 0"));

        add(3580, f.sql("ALTER TABLE OPAC_BOOKCASE ADD FK_UZIV GENERATORY_NOTNULL"));
        add(3585, f.sql("UPDATE OPAC_BOOKCASE curr set FK_UZIV = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.fk_cten > 0"));

        add(3590, f.sql("ALTER TABLE OPAC_SDI ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(3595, f.sql("UPDATE OPAC_SDI curr set FK_UZIV = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.fk_cten > 0"));

        add(3600, f.sql("ALTER TABLE OPAC_LOG_SESSIONS ALTER COLUMN FK_UZIV TYPE GENERATORY_NULL"));
        add(3605, f.sql("CREATE INDEX TEMP_IDX_SESSIONS ON OPAC_LOG_SESSIONS (FK_CTEN)"));
        add(3610, f.sql("UPDATE OPAC_LOG_SESSIONS curr set FK_UZIV = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.fk_cten > 0"));
        add(3615, f.sql("drop INDEX TEMP_IDX_SESSIONS"));

        add(3620, f.sql("ALTER TABLE OPAC_USER_PREFS ALTER COLUMN FK_UZIV TYPE GENERATORY_NULL"));
        add(3625, f.sql("UPDATE OPAC_USER_PREFS curr set FK_UZIV = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where fk_cten > 0"));

        add(3630, f.sql(""
                        + "CREATE TABLE UZIV_PREFS_KEYS (\n"
                        + "    ID_KEY          GENERATORY_NOTNULL,\n"
                        + "    NAME            STRING_50 NOT NULL,\n"
                        + "    DEFVAL          UTF_250 NOT NULL,\n"
                        + "    DATATYPE        STRING_20 DEFAULT 'TEXT' NOT NULL,\n"
                        + "    STRUCTURE       STRING_10 DEFAULT 'SCALAR' NOT NULL,\n"
                        + "    FK_VALHOD       SMALL_NULL,\n"
                        + "    AUTO_GENERATED  BOOLEAN DEFAULT 0\n"
                        + ")"
        ));
        add(3635, f.sql("ALTER TABLE UZIV_PREFS_KEYS ADD PRIMARY KEY (ID_KEY)"));

        add(3640, f.grantSelect("UZIV_PREFS_KEYS", "KATALOG"));
        add(3645, f.grantSelect("UZIV_PREFS_KEYS", "OPAC"));
        add(3650, f.grant("ALL", "UZIV_PREFS_KEYS", "SQLKPWIN", true));

        add(3655, f.sql(""
                + "CREATE TABLE UZIV_PREFS (\n"
                + "    FK_KEY     GENERATORY_NOTNULL,\n"
                + "    FK_UZIV    GENERATORY_NOTNULL,\n"
                + "    VAL        UTF_250 NOT NULL,\n"
                + "    EDIT_TIME  DATETIME NOT NULL\n"
                + ")"
        ));

        add(3660, f.grantSelect("UZIV_PREFS", "KATALOG"));
        add(3665, f.grantSelect("UZIV_PREFS", "OPAC"));
        add(3670, f.grant("ALL", "UZIV_PREFS", "SQLKPWIN", true));

        add(3675, f.sql(
                "insert into uziv_prefs_keys (ID_KEY,NAME,DEFVAL,DATATYPE,STRUCTURE,FK_VALHOD,AUTO_GENERATED)\n" +
                "  select ID_KEY,NAME,DEFVAL,DATATYPE,STRUCTURE,FK_VALHOD,AUTO_GENERATED\n" +
                "  from opac_user_prefs_keys")
        );

        add(3680, f.sql(
                "insert into uziv_prefs (FK_KEY, FK_UZIV, VAL, EDIT_TIME)\n" +
                "  select FK_KEY, FK_UZIV, VAL, EDIT_TIME\n" +
                "  from opac_user_prefs")
        );

        add(3685, f.sql("ALTER TABLE KATAUT_4 ADD FK_UZIV_KORP GENERATORY_NULL"));
        add(3690, f.sql("ALTER TABLE KATAUT_4 ADD CONSTRAINT UNQ_UZIV_KORP_UZIV UNIQUE (FK_UZIV_KORP)"));

        add(3695, f.sql("delete from mvs where (fk_cten = 0 or fk_cten is null) and je_aktiv = 0"));

        add(3700, f.sql("ALTER TABLE MVS ADD FK_UZIV_CTEN GENERATORY_NULL"));
        add(3705, f.sql("CREATE INDEX TEMP_IDX_MVS1 ON MVS (FK_CTEN)"));
        add(3710, f.sql("UPDATE MVS curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));
        add(3715, f.sql("DROP INDEX TEMP_IDX_MVS1"));

        add(3720, f.sql("ALTER TABLE MVS ADD FK_UZIV_KNIH GENERATORY_NOTNULL"));
        add(3725, f.sql("CREATE INDEX TEMP_IDX_MVS2 ON MVS (FK_KNIH)"));
        add(3730, f.sql("UPDATE MVS curr set FK_UZIV_KNIH = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_KNIH) where curr.FK_KNIH > 0"));
        add(3735, f.sql("DROP INDEX TEMP_IDX_MVS2"));

        add(3740, f.sql("UPDATE CTENARI SET TEMP_FK_AUT_MVS = GEN_ID(seq_id_aut,1) WHERE FK_UZIV IS NOT NULL AND BLOKOVAN = 3"));
        add(3745, f.sql(
                "INSERT INTO KATAUT_4 (ID_AUT,          FK_UZIV_KORP, NAZEV,                                                                          CIS_NAR_AUT, STATUS4, FK_AUTFOND, TRIDNAZ,STATAUT,FK_AUT,FK_UZIV,DATCAS,FLATNAZ)\n" +
                "SELECT                TEMP_FK_AUT_MVS, FK_UZIV,      substring(COALESCE(JMENO, '') || COALESCE(' ' || PRIJMENI, '') from 1 for 121), null,        3,       41,         '',     3,      null,  null,   null,  ''\n" +
                "FROM CTENARI\n" +
                "WHERE TEMP_FK_AUT_MVS IS NOT NULL"
        ));

        add(3750, f.sql("" +
                "insert into INSTITUCE   (fk_uziv,nazev,OBCH_REJSTRIK,ico,dic)\n" +
                "  select fk_uziv,substring(COALESCE(JMENO, '') || COALESCE(' ' || PRIJMENI, '') from 1 for 121),OBCH_REJSTRIK,ico,dic \n" +
                "  from ctenari\n" +
                "  WHERE TEMP_FK_AUT_MVS IS NOT NULL"
        ));
        add(3755, f.sql("" +
                "insert into knihovny (fk_uziv,sigla)\n" +
                "  select fk_uziv,TITUL from ctenari\n" +
                "  WHERE TEMP_FK_AUT_MVS IS NOT NULL"
        ));

        add(3760, f.sql("update knihovny set sigla = null where sigla = ''"));

        add(3765, f.sql(
                "INSERT INTO kataut_1 (FK_AUT,          CIS_POL, PORADI_POLE, INDIK, OBSAH)\n" +
                "SELECT                TEMP_FK_AUT_MVS, 110,     1,           '  ',  '^a' || COALESCE(JMENO, '') || COALESCE(' ' || PRIJMENI, '')\n" +
                "FROM CTENARI\n" +
                "WHERE TEMP_FK_AUT_MVS IS NOT NULL"
        ));

        add(3770, f.sql(
                "INSERT INTO kataut_1 (FK_AUT, CIS_POL, PORADI_POLE, INDIK, OBSAH)\n" +
                "SELECT\n" +
                "    TEMP_FK_AUT_MVS,\n" +
                "    119,\n" +
                "    1,\n" +
                "    '  ',\n" +
                "    COALESCE('^g' || ICO, '') || COALESCE('^h' || DIC, '') || COALESCE('^i' || TITUL, '')\n" +
                "FROM CTENARI\n" +
                "WHERE TEMP_FK_AUT_MVS IS NOT NULL"
        ));

        add(3780, f.sql("UPDATE CTENARI SET TEMP_FK_UZIV_ZAST_MVS = GEN_ID(seq_id_uziv,1) WHERE TEMP_FK_AUT_MVS IS NOT NULL"));

        add(3785, f.sql(
                "insert into uzivatele (id_uziv, zobr_jmeno, datcas_zalozeni, POZNAMKA)\n" +
                "  select TEMP_FK_UZIV_ZAST_MVS, 'Zastupce knihovny ' || coalesce(JMENO, '') || coalesce(' ' || PRIJMENI, ''), current_timestamp, 'zastupce mvs knihovny'\n" +
                "  from CTENARI\n" +
                "  WHERE TEMP_FK_UZIV_ZAST_MVS IS NOT NULL"
        ));

        add(3790, f.sql(
                "INSERT INTO OSOBY (FK_UZIV,JMENO,PRIJMENI,PRE_TISK,BLOKOVAN_INTERNET,USERNAME,PWD)\n" +
                "  SELECT TEMP_FK_UZIV_ZAST_MVS,COALESCE(ZAKZAST_JMENO, 'Doplnte jmeno zastupce knihovny'),COALESCE(ZAKZAST_PRIJMENI, 'Doplnte prijmeni zastupce knihovny'),0,0,USERNAME,PASSWORD\n" +
                "  FROM CTENARI\n" +
                "  LEFT JOIN OPAC_PIN ON (CTENARI.ID_CTEN = OPAC_PIN.FK_CTEN)\n" +
                "  WHERE TEMP_FK_UZIV_ZAST_MVS IS NOT NULL"
        ));

        add(3795, f.sql(
                "insert into uziv_vazby (fk_uziv, fk_uziv_cil, uziv_role)\n" +
                "  select fk_uziv, TEMP_FK_UZIV_ZAST_MVS, 0 \n" +
                "  from CTENARI\n" +
                "  WHERE TEMP_FK_AUT_MVS IS NOT NULL"
        ));

        // osoby
        // take jen kteri nemaji nazev firmy
        add(3800, f.sql(
                "INSERT INTO OSOBY (FK_UZIV,JMENO,PRIJMENI,/*FK_AUT,*/TITUL,TITUL_ZA,DAT_NAR,PRE_TISK,ZAMESTNANI,ADR_ZAM,FUNKCE,VZTAH_UNIV,VZDELANI,TRIDA,FORMA_STUDIA,CISOP,ICO,DIC,OPENID,OSOBA_GUID,NET_ID,RFID_UID,MOJEID_POSL_UPDATE_TIME,MOJEID_JE_VALID,BLOKOVAN_INTERNET,BAKALARI)\n" +
                "  SELECT FK_UZIV,JMENO,PRIJMENI,/*FK_DOD,*/TITUL,TITUL_ZA,DAT_NAR,PRE_TISK,ZAMESTNANI,ADR_ZAM,FUNKCE,VZTAH_UNIV,VZDELANI,TRIDA,FORMA_STUDIA,CISOP,ICO,DIC,OPENID,OSOBA_GUID,NET_ID,RFID_UID,MOJEID_POSL_UPDATE_TIME,MOJEID_JE_VALID,BLOKOVAN_INTERNET,BAKALARI\n" +
                "  FROM CTENARI\n" +
                "  WHERE FK_UZIV IS NOT NULL AND BLOKOVAN != 3 AND (NAZEV_FIRMY IS NULL OR NAZEV_FIRMY = '')"
        ));

        // instituce
        // jen kteri maji nazev firmy
        add(3805, f.sql(
                "INSERT INTO INSTITUCE (FK_UZIV,NAZEV,OBCH_REJSTRIK,ICO,DIC)\n" +
                "  SELECT FK_UZIV,NAZEV_FIRMY,OBCH_REJSTRIK,ICO,DIC\n" +
                "  FROM CTENARI\n" +
                "  WHERE FK_UZIV IS NOT NULL AND BLOKOVAN != 3 AND (NAZEV_FIRMY IS NOT NULL AND NAZEV_FIRMY != '')"
        ));

        add(3810, f.sql("UPDATE CTENARI SET TEMP_FK_UZIV_ZAST_NEW = GEN_ID(seq_id_uziv,1)\n" +
                "  WHERE (ZAKZAST_PRIJMENI IS NOT NULL AND ZAKZAST_PRIJMENI != '') OR (ZAKZAST_JMENO IS NOT NULL AND ZAKZAST_JMENO != '')"));

        add(3815, f.sql(
                "insert into uzivatele (id_uziv, zobr_jmeno, datcas_zalozeni)\n" +
                "  select TEMP_FK_UZIV_ZAST_NEW, coalesce(ZAKZAST_PRIJMENI, '') || coalesce(' ' || ZAKZAST_JMENO, ''), current_timestamp\n" +
                "  from CTENARI\n" +
                "  WHERE TEMP_FK_UZIV_ZAST_NEW IS NOT NULL"
        ));

        add(3820, f.sql(
                "insert into uziv_vazby (fk_uziv, fk_uziv_cil, uziv_role)\n" +
                "  select FK_UZIV, TEMP_FK_UZIV_ZAST_NEW, 0 \n" +
                "  from ctenari dite\n" +
                "  WHERE TEMP_FK_UZIV_ZAST_NEW IS NOT NULL"
        ));

        add(3825, f.sql(
                "INSERT INTO OSOBY (FK_UZIV,JMENO,PRIJMENI,PRE_TISK)\n" +
                "SELECT TEMP_FK_UZIV_ZAST_NEW,ZAKZAST_JMENO,ZAKZAST_PRIJMENI,0\n" +
                "FROM CTENARI\n" +
                "WHERE TEMP_FK_UZIV_ZAST_NEW IS NOT NULL"
        ));

        add(3830, f.sql(""
                + "CREATE OR ALTER TRIGGER TRG_UZIV_ADRESY_BI0 FOR UZIV_ADRESY\n"
                + "ACTIVE BEFORE INSERT POSITION 0\n"
                + "as \n"
                + "begin\n"
                + "    if (new.id_uziv_adresy is null or new.id_uziv_adresy=0) then\n"
                + "        new.id_uziv_adresy = gen_id(SEQ_ID_ADRESY_KONTAKTY,1);\n"
                + "end"
        ));

        add(3835, f.sql(
                "UPDATE CTENARI SET TEMP_FK_ADRESY_ZAST_NEW = GEN_ID(SEQ_ID_ADRESY_KONTAKTY,1)   \n" +
                "WHERE TEMP_FK_UZIV_ZAST_NEW IS NOT NULL"
        ));

        add(3840, f.sql(
                "INSERT INTO ADRESY (ID_ADRESY,UL,MI,PSC)\n" +
                "SELECT TEMP_FK_ADRESY_ZAST_NEW,ZAKZAST_UL,ZAKZAST_MI,ZAKZAST_PSC\n" +
                "FROM CTENARI\n" +
                "WHERE TEMP_FK_ADRESY_ZAST_NEW IS NOT NULL"
        ));

        add(3845, f.sql(
                "INSERT INTO uziv_adresy (fk_uziv,fk_adresy,je_trv,je_kor,poradi)\n" +
                "select TEMP_FK_UZIV_ZAST_NEW,TEMP_FK_ADRESY_ZAST_NEW,1,1,0\n" +
                "from ctenari\n" +
                "where TEMP_FK_ADRESY_ZAST_NEW is not null"
        ));

        add(3850, f.sql(""
                + "CREATE OR ALTER TRIGGER TRG_UZIV_KONTAKTY_BI0 FOR UZIV_KONTAKTY\n"
                + "ACTIVE BEFORE INSERT POSITION 0\n"
                + "as \n"
                + "begin\n"
                + "    if (new.id_uziv_kontakty is null or new.id_uziv_kontakty=0) then\n"
                + "        new.id_uziv_kontakty = gen_id(SEQ_ID_ADRESY_KONTAKTY,1);\n"
                + "end"
        ));

        add(3855, f.sql(
                "INSERT INTO uziv_kontakty (FK_UZIV,HODNOTA,TYP,PORADI)\n" +
                "select fk_uziv,telefon,1,0\n" +
                "from ctenari\n" +
                "where telefon is not null and telefon != ''"
        ));

        add(3860, f.sql(
                "INSERT INTO uziv_kontakty (FK_UZIV,HODNOTA,TYP,PORADI)\n" +
                "select fk_uziv,smscislo,0,0\n" +
                "from ctenari\n" +
                "where smscislo is not null and smscislo != ''"
        ));

        add(3865, f.sql(
                "INSERT INTO uziv_kontakty (FK_UZIV,HODNOTA,TYP,PORADI)\n" +
                "select fk_uziv,email,2,0\n" +
                "from ctenari\n" +
                "where email is not null and email != ''"
        ));

        add(3870, f.sql(
                "UPDATE CTENARI SET TEMP_FK_ADRESY_TRV = GEN_ID(SEQ_ID_ADRESY_KONTAKTY,1) \n" +
                "WHERE\n" +
                "    (TRV_UL IS NOT NULL AND TRV_UL != '') OR\n" +
                "    (TRV_MI IS NOT NULL AND TRV_MI != '') OR\n" +
                "    (TRV_PSC IS NOT NULL AND TRV_PSC != '') OR\n" +
                "    (TRV_STAT IS NOT NULL AND TRV_STAT != '')"
        ));
        add(3875, f.sql(
                "UPDATE CTENARI SET TEMP_FK_ADRESY_PRE = GEN_ID(SEQ_ID_ADRESY_KONTAKTY,1)\n" +
                "WHERE\n" +
                "    (PRE_UL IS NOT NULL AND PRE_UL != '') OR\n" +
                "    (PRE_MI IS NOT NULL AND PRE_MI != '') OR\n" +
                "    (PRE_PSC IS NOT NULL AND PRE_PSC != '') OR\n" +
                "    (PRE_STAT IS NOT NULL AND PRE_STAT != '')"
        ));

        add(3880, f.sql(
                "INSERT INTO ADRESY (ID_ADRESY,UL,MI,PSC,STAT)\n" +
                "SELECT TEMP_FK_ADRESY_TRV,TRV_UL,TRV_MI,TRV_PSC,TRV_STAT\n" +
                "FROM CTENARI\n" +
                "WHERE TEMP_FK_ADRESY_TRV IS NOT NULL"
        ));

        add(3890, f.sql(
                "INSERT INTO ADRESY (ID_ADRESY,UL,MI,PSC,STAT)\n" +
                "SELECT TEMP_FK_ADRESY_PRE,PRE_UL,PRE_MI,PRE_PSC,PRE_STAT\n" +
                "FROM CTENARI\n" +
                "WHERE TEMP_FK_ADRESY_PRE IS NOT NULL"
        ));

        add(3895, f.sql("UPDATE ADRESY SET UL = null where UL = ''"));
        add(3900, f.sql("UPDATE ADRESY SET MI = null where MI = ''"));
        add(3905, f.sql("UPDATE ADRESY SET PSC = null where PSC = ''"));
        add(3910, f.sql("UPDATE ADRESY SET STAT = null where stat = ''"));
        add(3915, f.sql("UPDATE ADRESY SET STAT = 'CZE' where stat is null or UPPER(stat) = '\u00c4\u015aR'"));

        add(3920, f.sql(
                "INSERT INTO uziv_adresy (fk_uziv,fk_adresy,je_trv,je_kor,poradi)\n" +
                "select fk_uziv,TEMP_FK_ADRESY_TRV,1,0,0\n" +
                "from ctenari\n" +
                "where TEMP_FK_ADRESY_TRV is not null"
        ));

        add(3925, f.sql(
                "INSERT INTO uziv_adresy (fk_uziv,fk_adresy,je_trv,je_kor,poradi)\n" +
                "select fk_uziv,TEMP_FK_ADRESY_PRE,0,1,0\n" +
                "from ctenari\n" +
                "where TEMP_FK_ADRESY_PRE is not null"
        ));

        add(3930, f.sql("ALTER TABLE OPAC_PIN ADD TEMP_FK_UZIV GENERATORY_NULL"));
        add(3935, f.sql("CREATE INDEX TEMP_IDX_OPAC_PIN_FK_CTEN ON OPAC_PIN (FK_CTEN)"));
        add(3940, f.sql("CREATE INDEX TEMP_IDX_OPAC_PIN_FK_UZIV ON OPAC_PIN (TEMP_FK_UZIV)"));
        add(3945, f.sql("UPDATE OPAC_PIN curr SET TEMP_FK_UZIV = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));
        add(3950, f.sql(
                "UPDATE OSOBY SET\n" +
                "    USERNAME = (\n" +
                "      SELECT pin.USERNAME \n" +
                "      FROM OPAC_PIN pin\n" +
                "      WHERE pin.temp_fk_uziv = OSOBY.fk_uziv\n" +
                "    ),\n" +
                "    PWD = (\n" +
                "      SELECT pin.PASSWORD\n" +
                "      FROM OPAC_PIN pin\n" +
                "      WHERE pin.temp_fk_uziv = OSOBY.fk_uziv\n" +
                "    )\n" +
                "WHERE\n" +
                "    exists (\n" +
                "      select * from opac_pin pin2\n" +
                "      WHERE\n" +
                "        pin2.temp_fk_uziv = OSOBY.fk_uziv\n" +
                "        and\n" +
                "        not exists (select os.USERNAME from osoby os where os.USERNAME = pin2.USERNAME)\n" +
                "    )"
        ));

        // ostatni spotrebovane vazby na uzivatele /////////////////////////////////
        add(3955, f.sql("DROP INDEX TEMP_IDX_OPAC_PIN_FK_CTEN"));
        add(3960, f.sql("DROP INDEX TEMP_IDX_OPAC_PIN_FK_UZIV"));

        add(3965, f.sql("ALTER TABLE PLATBY ADD FK_UZIV_VLASTNIK GENERATORY_NOTNULL"));
        add(3970, f.sql("COMMENT ON COLUMN PLATBY.FK_UZIV_VLASTNIK IS 'Vlastnik uctu (vetsinou ctenar) kteremu platba prislusi'"));
        add(3975, f.sql("CREATE INDEX TEMP_IDX_PLATBY ON PLATBY (FK_CTEN)"));
        add(3980, f.sql("UPDATE PLATBY curr set FK_UZIV_VLASTNIK = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));
        add(3985, f.sql("DROP INDEX TEMP_IDX_PLATBY"));

        add(3990, f.sql("ALTER TABLE PLATBY_PLACENI ADD FK_UZIV_PLATCE GENERATORY_NOTNULL"));
        add(3995, f.sql("UPDATE PLATBY_PLACENI curr set FK_UZIV_PLATCE = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));
        add(4000, f.sql("COMMENT ON COLUMN PLATBY_PLACENI.FK_UZIV_PLATCE IS 'Platce - vetsinou se bude jednat o ctenare. PLatce muze platit i dluhy jinych uzivatelu'"));
        add(4005, f.sql("COMMENT ON COLUMN PLATBY_PLACENI.FK_UZIV IS 'Pri platbe terminalem/cash na pobocce zde bude knihovnik, ktery platbu zadava. Pri platbe ctenarem pres web platebni branou bude null'"));

        add(4010, f.sql("ALTER TABLE PLATBY_PLACENI_POLOZKY ADD FK_UZIV_VLASTNIK GENERATORY_NOTNULL"));
        add(4015, f.sql("UPDATE PLATBY_PLACENI_POLOZKY curr set FK_UZIV_VLASTNIK = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));

        add(4020, f.sql("ALTER TABLE POL_CIRKULACE ADD FK_UZIV_CTEN GENERATORY_NOTNULL"));
        add(4025, f.sql("UPDATE POL_CIRKULACE curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));

        add(4030, f.sql("ALTER TABLE POPS_NABIDKY ADD FK_UZIV GENERATORY_NOTNULL"));
        add(4035, f.sql("UPDATE POPS_NABIDKY curr set FK_UZIV = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));
        add(4040, f.sql("ALTER TABLE POPS_NABIDKY ADD FK_UZIV_SMAZ GENERATORY_NULL"));
        add(4045, f.sql("UPDATE POPS_NABIDKY curr set FK_UZIV_SMAZ = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN_SMAZ) where curr.FK_CTEN_SMAZ > 0"));

        add(4050, f.sql("ALTER TABLE POZ_REZ ADD FK_UZIV_CTEN GENERATORY_NOTNULL"));
        add(4055, f.sql("UPDATE POZ_REZ curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));

        add(4060, f.sql("ALTER TABLE STAT_INTERNET ADD FK_OSOBY GENERATORY NOT NULL"));
        add(4065, f.sql("UPDATE STAT_INTERNET curr set FK_OSOBY = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));

        add(4070, f.sql("ALTER TABLE TURNIKET_PRUCHOD ADD FK_OSOBY GENERATORY_NOTNULL"));
        add(4075, f.sql("UPDATE TURNIKET_PRUCHOD curr set FK_OSOBY = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN_ID) where curr.FK_CTEN_ID > 0"));

        add(4080, f.sql("ALTER TABLE VAZ_CTEN_PUJC ADD FK_UZIV_CTEN GENERATORY_NOTNULL"));
        add(4085, f.sql("UPDATE VAZ_CTEN_PUJC curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));

        add(4090, f.sql("ALTER TABLE VYPUC ADD FK_UZIV_CTEN GENERATORY_NOTNULL"));
        add(4095, f.sql("delete from vypuc where fk_cten is null"));
        add(4100, f.sql("CREATE INDEX TEMP_IDX_VYPUC ON VYPUC (FK_CTEN)"));
        add(4105, f.sql("UPDATE VYPUC curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN)"));
        add(4110, f.sql("DROP INDEX TEMP_IDX_VYPUC"));

        add(4111, f.disableTrigger("TRG_VYPUC2_BIU0_SETUSER"));
        add(4115, f.sql("update vypuc2 set fk_cten = (select min(id_cten) from ctenari) where fk_cten is null"));
        add(4120, f.sql("ALTER TABLE VYPUC2 ADD FK_UZIV_CTEN GENERATORY_NOTNULL"));
        add(4125, f.sql("CREATE INDEX TEMP_IDX_VYPUC2 ON VYPUC2 (FK_CTEN)"));
        add(4126, f.sql("delete from vypuc2 where fk_cten is null"));
        add(4130, f.sql("UPDATE VYPUC2 curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN)"));
        add(4135, f.sql("DROP INDEX TEMP_IDX_VYPUC2"));

        add(4140, f.sql("ALTER TABLE LOG_DEBBUG_VYPUC ADD FK_UZIV_CTEN GENERATORY"));
        add(4145, f.sql("CREATE INDEX TEMP_IDX_DEBBUG_VYPUC ON LOG_DEBBUG_VYPUC (FK_CTEN)"));
        add(4150, f.sql("UPDATE LOG_DEBBUG_VYPUC curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));
        add(4155, f.sql("DROP INDEX TEMP_IDX_DEBBUG_VYPUC"));

        add(4160, f.sql("ALTER TABLE SMS ADD FK_UZIV_PRIJEMCE GENERATORY_NULL"));
        add(4165, f.sql(
                "UPDATE SMS curr set FK_UZIV_PRIJEMCE = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) \n" +
                "where curr.FK_CTEN > 0 and exists (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN)"
        ));

        add(4170, f.sql("ALTER TABLE SMS ADD FK_UZIV_ODESILATEL GENERATORY_NULL"));
        add(4175, f.sql(
                "UPDATE SMS curr set FK_UZIV_ODESILATEL = FK_UZIV \n" +
                "where curr.FK_UZIV > 0 and exists (SELECT FK_UZIV FROM DEF_UZIV z WHERE z.FK_UZIV = curr.FK_UZIV)"
        ));

        add(4180, f.sql("ALTER TABLE LOG_EMAIL ADD FK_UZIV_PRIJEMCE GENERATORY_NULL"));
        add(4185, f.sql("CREATE INDEX TEMP_IDX_LOG_EMAIL ON LOG_EMAIL (FK_CTEN)"));
        add(4190, f.sql("UPDATE LOG_EMAIL curr set FK_UZIV_PRIJEMCE = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));
        add(4195, f.sql("DROP INDEX TEMP_IDX_LOG_EMAIL"));

        add(4200, f.sql("ALTER TABLE LOG_EMAIL ADD FK_UZIV_ODESILATEL GENERATORY_NULL"));
        add(4205, f.sql("CREATE INDEX TEMP_IDX_LOG_EMAIL ON LOG_EMAIL (FK_UZIV)"));
        add(4210, f.sql("UPDATE LOG_EMAIL curr set FK_UZIV_ODESILATEL = FK_UZIV where curr.FK_UZIV > 0"));
        add(4215, f.sql("DROP INDEX TEMP_IDX_LOG_EMAIL"));

        add(4220, f.sql("ALTER TABLE CASLIN ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4225, f.sql("ALTER TABLE DB_UPDATE ALTER COLUMN FK_UZIV_OPAK TYPE GENERATORY_NULL"));
        add(4230, f.sql("ALTER TABLE DEF_AUTOMAT ALTER COLUMN FK_UZIV_ZAL TYPE GENERATORY_NOTNULL"));
        add(4235, f.sql("ALTER TABLE DEF_AUTOMAT ALTER COLUMN FK_UZIV_EDIT TYPE GENERATORY_NOTNULL"));
        add(4240, f.sql("ALTER TABLE DEF_TABCOLS ALTER COLUMN FK_UZIV TYPE GENERATORY_NULL"));
        add(4245, f.sql("ALTER TABLE DEF_TABSORT ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4250, f.sql("ALTER TABLE DEF_TISKSEST ALTER COLUMN FK_UZIV_ZAL TYPE GENERATORY_NOTNULL"));
        add(4255, f.sql("ALTER TABLE DEF_TISKSEST ALTER COLUMN FK_UZIV_OPRAV TYPE GENERATORY_NOTNULL"));
        add(4260, f.sql("ALTER TABLE FULLTEXT_SOUBORY ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4265, f.sql("ALTER TABLE FULLTEXT_SOUBORY ALTER COLUMN FK_UZIV_OPRAV TYPE GENERATORY_NULL"));
        add(4270, f.sql("ALTER TABLE HL_EXPED ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4275, f.sql("ALTER TABLE HL_EXPED ALTER COLUMN FK_UZIV_NEW TYPE GENERATORY_NULL"));
        add(4280, f.sql("ALTER TABLE HL_FAK ALTER COLUMN FK_UZIV TYPE GENERATORY_NULL"));
        add(4285, f.sql("ALTER TABLE HL_FAK ALTER COLUMN FK_UZIV_ZAL TYPE GENERATORY_NOTNULL"));
        add(4290, f.sql("ALTER TABLE HL_OBJED ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4295, f.sql("ALTER TABLE HL_OBJED ALTER COLUMN FK_UZIV_ZAL TYPE GENERATORY_NOTNULL"));
        add(4300, f.sql("ALTER TABLE HL_REVI ALTER COLUMN FK_UZIV_POSL TYPE GENERATORY_NOTNULL"));
        add(4305, f.sql("ALTER TABLE HL_REVI ALTER COLUMN FK_UZIV_ZAL TYPE GENERATORY_NOTNULL"));
        add(4310, f.sql("ALTER TABLE KAT1_4 ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4315, f.sql("ALTER TABLE KAT1_5 ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4320, f.sql("ALTER TABLE KATAUT_4 ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4325, f.sql("ALTER TABLE LOG_EXEMP ALTER COLUMN FK_UZIV TYPE GENERATORY_NULL"));
        add(4330, f.sql("ALTER TABLE LOG_KATALOGIZACE_ACCOUNT ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4335, f.sql("ALTER TABLE LOG_SERVICE_ACCOUNT ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4340, f.sql("ALTER TABLE LOG_VYPPUJC_ACCOUNT ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4345, f.sql("ALTER TABLE OTEVRENE_ZAZNAMY ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4350, f.sql("ALTER TABLE PLATBY ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4355, f.sql("ALTER TABLE PLATBY_PLACENI ALTER COLUMN FK_UZIV TYPE GENERATORY_NULL"));
        add(4360, f.sql("ALTER TABLE POPS_RIZENI ALTER COLUMN FK_UZIV_ZAL TYPE GENERATORY_NOTNULL"));
        add(4365, f.sql("ALTER TABLE POPS_RIZENI ALTER COLUMN FK_UZIV_VYH TYPE GENERATORY_NULL"));
        add(4370, f.sql("ALTER TABLE POPS_RIZENI ALTER COLUMN FK_UZIV_ZRUS TYPE GENERATORY_NULL"));
        add(4375, f.sql("ALTER TABLE STAT_AUT ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4380, f.sql("ALTER TABLE STAT_EL_SLUZBY ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4385, f.sql("ALTER TABLE STAT_INTERNET ALTER COLUMN FK_UZIV_START TYPE GENERATORY_NULL"));
        add(4390, f.sql("ALTER TABLE STAT_INTERNET ALTER COLUMN FK_UZIV_STOP TYPE GENERATORY_NULL"));
        add(4395, f.sql("ALTER TABLE STAT_KULTVZDEL ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4400, f.sql("ALTER TABLE STAT_METODIKA ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4405, f.sql("ALTER TABLE STAT_VYD_SLUZBY ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4410, f.sql("ALTER TABLE UZIV_DEFS ALTER COLUMN FK_UZIV TYPE GENERATORY_NULL"));
        add(4415, f.sql("ALTER TABLE VYKONY_DOK ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));

        add(4420, f.sql("ALTER TABLE VAZ_UZIV_PUJC ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4425, f.sql("ALTER TABLE VYKONY_AUT ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));

        add(4430, f.sql("ALTER TABLE OPAC_KOMENTARE ADD FK_UZIV GENERATORY_NULL"));
        add(4435, f.sql("UPDATE OPAC_KOMENTARE curr set FK_UZIV = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));

        add(4440, f.sql("ALTER TABLE DEF_UZIV ADD JE_SMAZAN BOOLEAN DEFAULT 0"));
        add(4445, f.sql("UPDATE DEF_UZIV set JE_SMAZAN = 1 WHERE DEF_UZIV.JE_POVOL = 0"));

        add(4450, f.sql("ALTER TABLE zal_tisksest ALTER COLUMN FK_UZIV_ZAL TYPE GENERATORY_NOTNULL"));
        add(4455, f.sql("ALTER TABLE UZIV_STATS ALTER COLUMN FK_UZIV_ZAL TYPE GENERATORY_NOTNULL"));
        add(4460, f.sql("ALTER TABLE UZIV_STATS ALTER COLUMN FK_UZIV_OPR TYPE GENERATORY_NULL"));


        add(4465, f.sql("ALTER TABLE log_cten add FK_UZIV_CTEN generatory_null"));
        add(4470, f.sql("update log_cten curr set fk_uziv_cten = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.fk_cten > 0"));
        add(4475, f.sql("DROP INDEX TEMP_IDX_CTENARI_ID_CTEN"));
    }
}
