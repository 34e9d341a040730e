package cz.sollania.portaro.resourcesupdate.migrationto20;
import cz.sollania.portaro.resourcesupdate.DbItemNotExistExceptionCatchingUpdate;
import cz.sollania.portaro.resourcesupdate.ExceptionCatchingUpdate;
import cz.sollania.portaro.resourcesupdate.UpdateFactory;
import cz.sollania.portaro.resourcesupdate.UpdatesProvider;

public class Migration13To20UpdatesProvider implements UpdatesProvider {

    private final UpdateFactory f;

    private void fill6() {
        add(5900, f.dropTable("VYPUC_BUDOVY"));
        add(5905, f.dropTable("VAZ_CTEN_BUD"));
        add(5910, f.dropTable("VAZ_UZIV_BUDOVA"));
        add(5915, f.dropTable("opac_user_prefs"));
        add(5920, f.dropTable("opac_user_prefs_keys"));
        add(5925, f.dropTable("cten_message"));
        add(5930, f.dropTable("fulltext_ctenari"));
        add(5935, f.dropSequence("seq_id_zpravy_cten"));
        add(5940, f.dropTable("ZPRAVY_CTEN"));

        add(5945, f.dropTable("MESSAGE_UZIV"));
        add(5950, f.dropTable("DEF_AUTFOND"));
        add(5951, new DbItemNotExistExceptionCatchingUpdate(f.dropView("VIEW_POPS_VOLNE_DEZI")));
        add(5955, f.dropTable("DEF_DOKFOND"));
    }

    private void fill5() {
        add(5500, f.sql("CREATE TABLE DEF_FOND (\n" +
                "    ID_FOND   SMALL_NOTNULL NOT NULL,\n" +
                "    JE_AUTORITNI BOOLEAN,\n" +
                "    NAZEV        STRING_50 ,\n" +
                "    FK_STYL      SMALL_NOTNULL NOT NULL,\n" +
                "    JE_POVOL     BOOLEAN,\n" +
                "    JE_PERIO     BOOLEAN,\n" +
                "    KATEG_DOK    STRING_20,\n" +
                "    TYP_DOK      STRING_15,\n" +
                "    JE_EXEMP     BOOLEAN,\n" +
                "    TYP_ZAZ      STRING_01,\n" +
                "    BIB_UROV     STRING_01,\n" +
                "    FK_STYL_WWW  SMALL_NOTNULL,\n" +
                "    PORADI       SMALL_NOTNULL,\n" +
                "    JE_NEWEDIT  BOOLEAN,\n" +
                "    Z39_TYP     SMALL_NULL,\n" +
                "    JE_ZDROJ    BOOLEAN,\n" +
                "    KOD_338      UTF_02\n" +
                ")"));

        add(5505, f.sql("CREATE TABLE ZAL_FOND (\n" +
                "    ID_FOND   SMALL_NOTNULL NOT NULL,\n" +
                "    JE_AUTORITNI BOOLEAN,\n" +
                "    NAZEV        STRING_50 ,\n" +
                "    FK_STYL      SMALL_NOTNULL NOT NULL,\n" +
                "    JE_POVOL     BOOLEAN,\n" +
                "    JE_PERIO     BOOLEAN,\n" +
                "    KATEG_DOK    STRING_20,\n" +
                "    TYP_DOK      STRING_15,\n" +
                "    JE_EXEMP     BOOLEAN,\n" +
                "    TYP_ZAZ      STRING_01,\n" +
                "    BIB_UROV     STRING_01,\n" +
                "    FK_STYL_WWW  SMALL_NOTNULL,\n" +
                "    PORADI       SMALL_NOTNULL,\n" +
                "    JE_NEWEDIT  BOOLEAN,\n" +
                "    Z39_TYP     SMALL_NULL,\n" +
                "    JE_ZDROJ    BOOLEAN,\n" +
                "    KOD_338      UTF_02,\n" +
                "    AKCE    string_03,\n" +
                "    CIS_UZIV small_notnull,\n" +
                "    DATCAS   datetime\n" +
                ")"));

        add(5510, f.sql("ALTER TABLE DEF_FOND ADD CONSTRAINT PK_FOND PRIMARY KEY (ID_FOND)"));

        add(5515, f.sql("CREATE OR ALTER TRIGGER TRG_DEF_FOND_AD3_LOKALIZACE FOR DEF_FOND\n" +
                "ACTIVE AFTER DELETE POSITION 3\n" +
                "AS\n" +
                "begin\n" +
                "    execute procedure sproc_zapis_lokalizace ('DEF_FOND.NAZEV', old.ID_FOND, old.ID_FOND, null, null);\n" +
                "end"));

        add(5520, f.sql("CREATE OR ALTER TRIGGER TRG_DEF_FOND_AI3_LOKALIZACE FOR DEF_FOND\n" +
                "ACTIVE AFTER INSERT POSITION 3\n" +
                "AS\n" +
                "begin\n" +
                "    execute procedure sproc_zapis_lokalizace ('DEF_FOND.NAZEV', new.ID_FOND, new.ID_FOND, null, new.NAZEV);\n" +
                "end"));

        add(5525, f.sql("CREATE OR ALTER TRIGGER TRG_DEF_FOND_AU3_LOKALIZACE FOR DEF_FOND\n" +
                "ACTIVE AFTER UPDATE POSITION 3\n" +
                "AS\n" +
                "begin\n" +
                "    execute procedure sproc_zapis_lokalizace ('DEF_FOND.NAZEV', old.ID_FOND, new.ID_FOND, old.NAZEV, new.NAZEV);\n" +
                "end"));

        add(5530, f.sql("CREATE OR ALTER TRIGGER TRG_DEF_FOND_BIU0_KONTROLA FOR DEF_FOND\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "    if ( new.id_fond < 1 ) then\n" +
                "        exception exc_out_of_range;\n" +
                "end"));

        add(5535, f.sql("CREATE OR ALTER TRIGGER TRG_ZAL_DEF_FOND_AIUD9 FOR DEF_FOND\n" +
                "ACTIVE AFTER INSERT OR UPDATE OR DELETE POSITION 9\n" +
                "AS\n" +
                "declare variable cis_uziv small_null;\n" +
                "declare variable datcas datetime;\n" +
                "begin\n" +
                "    select cis_uziv, datcas from sproc_get_uziv_cas into :cis_uziv, :datcas;\n" +
                "    if (inserting) then begin\n" +
                "    insert into ZAL_FOND(ID_FOND,JE_AUTORITNI,NAZEV,FK_STYL,JE_POVOL,JE_PERIO,KATEG_DOK,TYP_DOK,JE_EXEMP,TYP_ZAZ,BIB_UROV,AKCE,CIS_UZIV,DATCAS,JE_NEWEDIT,Z39_TYP,JE_ZDROJ)\n" +
                "    values (new.ID_FOND,new.JE_AUTORITNI,new.NAZEV,new.FK_STYL,new.JE_POVOL,new.JE_PERIO,new.KATEG_DOK,new.TYP_DOK,new.JE_EXEMP,new.TYP_ZAZ,new.BIB_UROV,'INS',:cis_uziv,:datcas,new.JE_NEWEDIT,new.Z39_TYP,new.JE_ZDROJ);\n" +
                "    end\n" +
                "    if (updating) then begin\n" +
                "    insert into ZAL_FOND(ID_FOND,JE_AUTORITNI,NAZEV,FK_STYL,JE_POVOL,JE_PERIO,KATEG_DOK,TYP_DOK,JE_EXEMP,TYP_ZAZ,BIB_UROV,AKCE,CIS_UZIV,DATCAS,JE_NEWEDIT,Z39_TYP,JE_ZDROJ)\n" +
                "    values (new.ID_FOND,new.JE_AUTORITNI,new.NAZEV,new.FK_STYL,new.JE_POVOL,new.JE_PERIO,new.KATEG_DOK,new.TYP_DOK,new.JE_EXEMP,new.TYP_ZAZ,new.BIB_UROV,'UPD',:cis_uziv,:datcas,new.JE_NEWEDIT,new.Z39_TYP,new.JE_ZDROJ);\n" +
                "    end\n" +
                "    if (deleting) then begin\n" +
                "    insert into ZAL_FOND(ID_FOND,JE_AUTORITNI,NAZEV,FK_STYL,JE_POVOL,JE_PERIO,KATEG_DOK,TYP_DOK,JE_EXEMP,TYP_ZAZ,BIB_UROV,AKCE,CIS_UZIV,DATCAS,JE_NEWEDIT,Z39_TYP,JE_ZDROJ)\n" +
                "    values (old.ID_FOND,old.JE_AUTORITNI,old.NAZEV,old.FK_STYL,old.JE_POVOL,old.JE_PERIO,old.KATEG_DOK,old.TYP_DOK,old.JE_EXEMP,old.TYP_ZAZ,old.BIB_UROV,'DEL',:cis_uziv,:datcas,old.JE_NEWEDIT,old.Z39_TYP,old.JE_ZDROJ);\n" +
                "    end\n" +
                "end"));

        add(5540, f.grantSelect("DEF_FOND", "KATALOG"));
        add(5545, f.grantSelect("DEF_FOND", "OPAC"));

        add(5546, f.disableTrigger("TRG_ZAL_DEF_FOND_AIUD9"));

        add(5550, f.sql("insert into def_fond (ID_FOND, JE_AUTORITNI, NAZEV, FK_STYL, JE_POVOL, JE_PERIO, KATEG_DOK, TYP_DOK, JE_EXEMP, TYP_ZAZ, BIB_UROV, FK_STYL_WWW, PORADI, KOD_338, JE_NEWEDIT, Z39_TYP, JE_ZDROJ)\n" +
                "select ID_DOKFOND, 0, NAZEV, FK_STYL, JE_POVOL, JE_PERIO, KATEG_DOK, TYP_DOK, JE_EXEMP, TYP_ZAZ, BIB_UROV, FK_STYL_WWW, PORADI, KOD_338, 1, 1, 0 from def_dokfond"));

        add(5555, f.sql("insert into def_fond (ID_FOND, JE_AUTORITNI, NAZEV, FK_STYL, JE_POVOL, JE_PERIO, KATEG_DOK, TYP_DOK, JE_EXEMP, TYP_ZAZ, BIB_UROV, FK_STYL_WWW, PORADI, KOD_338, JE_NEWEDIT, Z39_TYP, JE_ZDROJ)\n" +
                "select ID_AUTFOND, 1, NAZEV, ID_AUTFOND, JE_POVOL, 0, '', '', 0, '', '', ID_AUTFOND, PORADI, '', JE_NEWEDIT, Z39_TYP, JE_ZDROJ from def_autfond"));

        add(5560, f.sql("ALTER TABLE CENTRAL_MAPA_FONDU ADD CONSTRAINT FK_CENTRAL_MAPA_FONDU_FONDY FOREIGN KEY (FK_FOND) REFERENCES DEF_FOND (ID_FOND)"));
        add(5565, f.sql("ALTER TABLE DEF_PRIRCIS_RADY ADD CONSTRAINT FK_DEF_PRIRCIS_RADY_FOND FOREIGN KEY (FK_DOKFOND) REFERENCES DEF_FOND (ID_FOND)"));
        add(5570, f.sql("ALTER TABLE DEF_SIGN_RADY ADD CONSTRAINT FK_SIGNATURY FOREIGN KEY (FK_DOKFOND) REFERENCES DEF_FOND (ID_FOND) ON DELETE CASCADE"));
        add(5575, f.sql("ALTER TABLE HL_REVI ADD CONSTRAINT FK_HL_REVI_FOND FOREIGN KEY (FK_DOKFOND) REFERENCES DEF_FOND (ID_FOND) ON DELETE SET NULL"));
        add(5580, f.sql("ALTER TABLE KAT1_2 ADD CONSTRAINT FK_KAT1_2_FOND FOREIGN KEY (FK_DOKFOND) REFERENCES DEF_FOND (ID_FOND) ON DELETE CASCADE"));
        add(5585, f.sql("ALTER TABLE KAT1_4 ADD CONSTRAINT FK_KAT1_4_DOKFOND FOREIGN KEY (FK_DOKFOND) REFERENCES DEF_FOND (ID_FOND)"));
        add(5590, f.sql("ALTER TABLE KAT1_5 ADD CONSTRAINT FK_KAT1_5_FOND FOREIGN KEY (FK_DOKFOND) REFERENCES DEF_FOND (ID_FOND)"));
        add(5595, f.sql("ALTER TABLE UBYTKY ADD CONSTRAINT FK_UBYTKY_FOND FOREIGN KEY (FK_DOKFOND) REFERENCES DEF_FOND (ID_FOND)"));
        add(5600, f.sql("ALTER TABLE VYKONY_DOK ADD CONSTRAINT FK_VYKONY_DOK_FOND FOREIGN KEY (FK_DOKFOND) REFERENCES DEF_FOND (ID_FOND)"));
        add(5605, f.sql("ALTER TABLE KATAUT_2 ADD CONSTRAINT FK_KATAUT_2_FOND FOREIGN KEY (FK_AUTFOND) REFERENCES DEF_FOND (ID_FOND) ON DELETE CASCADE"));
        add(5610, f.sql("ALTER TABLE KATAUT_4 ADD CONSTRAINT FK_KATAUT_4_AUTFOND FOREIGN KEY (FK_AUTFOND) REFERENCES DEF_FOND (ID_FOND)"));
        add(5615, f.sql("ALTER TABLE VYKONY_AUT ADD CONSTRAINT FK_VYKONY_AUT_FOND FOREIGN KEY (FK_AUTFOND) REFERENCES DEF_FOND (ID_FOND)"));
        add(5620, new ExceptionCatchingUpdate(f.sql("CREATE OR ALTER VIEW VIEW_HLEDANI_KOLEKCE(\n" +
                "    ID_POLKOLEKCE,\n" +
                "    FK_KOLEKCE,\n" +
                "    KOLEKCE,\n" +
                "    PORADI,\n" +
                "    FK_ZAZ,\n" +
                "    POZNAMKA,\n" +
                "    JE_PRIMARNI,\n" +
                "    NAZEV,\n" +
                "    AUTOR,\n" +
                "    NAKL,\n" +
                "    ISBN,\n" +
                "    ROK_OD,\n" +
                "    ROK_DO,\n" +
                "    STATUS4,\n" +
                "    FK_DOKFOND,\n" +
                "    TRIDNAZ)\n" +
                "AS\n" +
                "SELECT                                                     \n" +
                "    pol_kolekce.ID_POLKOLEKCE,\n" +
                "    pol_kolekce.FK_KOLEKCE,\n" +
                "    (select cesta from sproc_najdi_cestu_kolekci(pol_kolekce.fk_kolekce)) ,\n" +
                "    pol_kolekce.PORADI,\n" +
                "    pol_kolekce.FK_ZAZ,\n" +
                "    pol_kolekce.POZNAMKA,\n" +
                "    pol_kolekce.JE_PRIMARNI,\n" +
                "    upper(kat1_4.NAZEV) ,\n" +
                "    upper(kat1_4.AUTOR) ,\n" +
                "    upper(kat1_4.NAKL) ,\n" +
                "    upper(kat1_4.ISBN) ,\n" +
                "    kat1_4.ROK_OD,\n" +
                "    kat1_4.ROK_DO,\n" +
                "    kat1_4.STATUS4,\n" +
                "    kat1_4.FK_DOKFOND,\n" +
                "    kat1_4.TRIDNAZ\n" +
                "from pol_kolekce join kat1_4 on pol_kolekce.fk_zaz = id_zaz")));

        add(5625, f.sql("update def_tabcols set nazev = 'ID_DOKFOND' where tabulka = 'RevizeFrame_HlReviGrid' and nazev = 'NAZEV_FOND'"));

        add(5630, f.sql("update def_tabcols set nazev = 'FK_DOKFOND' where tabulka = 'PrirBarSheet_PrirBarGrid' and nazev = 'FOND'"));
        add(5635, f.sql("update def_tabcols set nazev = 'FK_DOKFOND' where tabulka = 'SignSheet_SignGrid' and nazev = 'FOND'"));
        add(5640, f.sql("update def_tabcols set nazev = 'FK_DOKFOND' where tabulka = 'PolFakPanel_PolFakGrid' and nazev = 'FOND'"));
        add(5645, f.sql("update def_tabcols set nazev = 'FK_DOKFOND' where tabulka = 'PolObjTS_PolObjGrid' and nazev = 'FOND'"));
        add(5650, f.sql("update def_tabcols set nazev = 'FK_DOKFOND' where tabulka = 'DefPolVyberForm_volobjGrid' and nazev = 'FOND'"));
        add(5655, f.sql("update def_tabcols set nazev = 'FK_DOKFOND' where tabulka = 'KObjTS_NezarazGrid' and nazev = 'FOND'"));

        add(5660, new ExceptionCatchingUpdate(f.sql("CREATE OR ALTER VIEW VIEW_TISK_POL_KOLEKCE(\n" +
                "    FK_POLKOLEKCE,\n" +
                "    FK_KOLEKCE,\n" +
                "    PORADI,\n" +
                "    FK_ZAZ,\n" +
                "    FK_KOLEKCE_REAL,\n" +
                "    REAL_KOLEKCE,\n" +
                "    NAZEV_KOLEKCE,\n" +
                "    NAZEV,\n" +
                "    AUTOR,\n" +
                "    ISBN,\n" +
                "    ROK_OD,\n" +
                "    FK_DOKFOND)\n" +
                "AS\n" +
                "select\n" +
                "pom_kolekce.FK_POLKOLEKCE,\n" +
                "pom_kolekce.FK_KOLEKCE,\n" +
                "pom_kolekce.PORADI,\n" +
                "pom_kolekce.FK_ZAZ,\n" +
                "pom_kolekce.FK_KOLEKCE_REAL,\n" +
                "pol_kolekce.fk_kolekce as real_kolekce,\n" +
                "(select nazev from hl_kolekce where id_kolekce = pol_kolekce.fk_kolekce) as nazev_kolekce,\n" +
                "kat1_4.nazev, \n" +
                "kat1_4.autor, \n" +
                "kat1_4.isbn,\n" +
                "kat1_4.rok_od,\n" +
                "kat1_4.fk_dokfond\n" +
                "from pom_kolekce\n" +
                "   left join pol_kolekce on fk_polkolekce = id_polkolekce\n" +
                "   left join kat1_4 on pom_kolekce.fk_zaz = id_zaz")));

        add(5665, new ExceptionCatchingUpdate(f.sql("create or alter procedure SPROC_MVK_STAT_FOND_DATUMY (\n" +
                "    DATUM_OD TYPEDATE,\n" +
                "    DATUM_DO TYPEDATE,\n" +
                "    LOKACE STRING_2048,\n" +
                "    FONDY STRING_2048,\n" +
                "    LOKACE_DOHROMADY SMALL_NOTNULL,\n" +
                "    FONDY_DOHROMADY SMALL_NOTNULL)\n" +
                "returns (\n" +
                "    TYP SMALL_NOTNULL,\n" +
                "    KLIC STRING_100,\n" +
                "    FK_LOKACE STRING_80,\n" +
                "    FK_DOKFOND STRING_30,\n" +
                "    POCET INT_NONULL,\n" +
                "    CENA MONEY)\n" +
                "as\n" +
                "declare variable VYCET_POLI STRING_255;\n" +
                "declare variable STR_WHERE STRING_2048;\n" +
                "declare variable STR_GROUPBY STRING_255;\n" +
                "BEGIN\n" +
                "  \n" +
                "    vycet_poli = ' as klic, ';\n" +
                "    if (lokace_dohromady = 1) THEN\n" +
                "        vycet_poli = vycet_poli || ''''' as fk_lokace, ';\n" +
                "    ELSE\n" +
                "        vycet_poli = vycet_poli || 'fk_lokace, ';\n" +
                "    if (fondy_dohromady = 1) THEN\n" +
                "        vycet_poli = vycet_poli || '0 as fk_dokfond ';\n" +
                "    ELSE\n" +
                "        vycet_poli = vycet_poli || 'fk_dokfond ';\n" +
                "        \n" +
                "    str_where = ' datum between ''' || datum_od || ''' and ''' || datum_do || ''' ';\n" +
                "    if (lokace != '1 = 1') then\n" +
                "        str_where = str_where || ' and ' || lokace;\n" +
                "    if (fondy != '1 = 1') then\n" +
                "        str_where = str_where || ' and ' || fondy;\n" +
                "        \n" +
                "    str_groupby = '';\n" +
                "    if (lokace_dohromady != 1) then\n" +
                "        str_groupby = str_groupby || ', fk_lokace';\n" +
                "    if (fondy_dohromady != 1) then\n" +
                "        str_groupby = str_groupby || ', fk_dokfond';\n" +
                "        \n" +
                "    for select fk_klic, fk_lokace, fk_dokfond, pocet, cena from SPROC_MVK_STAT_FOND_OBECNA('fk_temskup' || :vycet_poli, :str_where, 'fk_temskup' || :str_groupby)\n" +
                "        into :klic, :fk_lokace, :fk_dokfond, :pocet, :cena\n" +
                "    do BEGIN\n" +
                "    \n" +
                "        typ = 1;\n" +
                "        if (lokace_dohromady != 1) THEN\n" +
                "            fk_lokace = null;\n" +
                "        ELSE\n" +
                "            select nazev from def_lokace where id_lokace = :fk_lokace into :fk_lokace;\n" +
                "        if (fondy_dohromady != 1) THEN\n" +
                "            fk_dokfond = null;\n" +
                "        ELSE\n" +
                "            select nazev from def_fond where id_fond = :fk_dokfond into :fk_dokfond;\n" +
                "        SUSPEND;\n" +
                "    \n" +
                "    END\n" +
                "    \n" +
                "    for select fk_klic, fk_lokace, fk_dokfond, pocet, cena from SPROC_MVK_STAT_FOND_OBECNA('fk_zpnab' || :vycet_poli, :str_where, 'fk_zpnab' || :str_groupby)\n" +
                "        into :klic, :fk_lokace, :fk_dokfond, :pocet, :cena\n" +
                "    do BEGIN\n" +
                "    \n" +
                "        typ = 2;\n" +
                "        SUSPEND;\n" +
                "    \n" +
                "    END\n" +
                "    \n" +
                "    for select fk_klic, fk_lokace, fk_dokfond, pocet, cena from SPROC_MVK_STAT_FOND_OBECNA('fk_vypkat' || :vycet_poli, :str_where, 'fk_vypkat' || :str_groupby)\n" +
                "        into :klic, :fk_lokace, :fk_dokfond, :pocet, :cena\n" +
                "    do BEGIN\n" +
                "    \n" +
                "        typ = 3;\n" +
                "        SUSPEND;\n" +
                "    \n" +
                "    END\n" +
                "  \n" +
                "END")));

        add(5670, f.sql("create or alter procedure SPROC_MVK_STAT_VYP_NEJPUJC (\n" +
                "    PUJCOVNY STRING_2048,\n" +
                "    DATUM_OD TYPEDATE,\n" +
                "    DATUM_DO TYPEDATE,\n" +
                "    VCETNE_TITULOVEK SMALL_NOTNULL,\n" +
                "    RAZENI SMALL_NOTNULL,\n" +
                "    POCET_ZAZNAMU SMALL_NOTNULL)\n" +
                "returns (\n" +
                "    PORADI SMALL_NOTNULL,\n" +
                "    NAZEV UTF_255,\n" +
                "    ID_ZAZ GENERATORY,\n" +
                "    FOND STRING_100,\n" +
                "    POCET_VYP INT_NONULL,\n" +
                "    POCET_PROL INT_NONULL,\n" +
                "    POCET_PROL_WWW INT_NONULL,\n" +
                "    PRUMER REAL_NUM)\n" +
                "as\n" +
                "declare variable SQL_CMD STRING_1000;\n" +
                "declare variable SQL_WHERE STRING_1000;\n" +
                "BEGIN\n" +
                "  \n" +
                "    if (pocet_zaznamu <= 0) THEN\n" +
                "        pocet_zaznamu = 50;\n" +
                "    if (pocet_zaznamu > 200) THEN\n" +
                "        pocet_zaznamu = 50;\n" +
                "        \n" +
                "    poradi = 1;\n" +
                "    sql_where = 'log_vypuc.DATCAS between ''' || datum_od || ''' and ''' || datum_do || '''';\n" +
                "    if (pujcovny != '1 = 1') THEN\n" +
                "        sql_where = sql_where || ' and ' || pujcovny;\n" +
                "        \n" +
                "    sql_cmd = 'select id_zaz, pocet_vyp, pocet_prol, pocet_prol_www, prumer from sproc_mvk_stat_vyp_nejpujc_spoc(:podminka, :razeni, :titulovky) ';\n" +
                "    if (razeni = 1) THEN\n" +
                "        sql_cmd = sql_cmd  || ' order by pocet_vyp desc';\n" +
                "    else if (razeni = 2) THEN\n" +
                "        sql_cmd = sql_cmd  || ' order by (pocet_vyp + pocet_prol) desc';\n" +
                "    else if (razeni = 3) THEN\n" +
                "        sql_cmd = sql_cmd  || ' order by (pocet_vyp + pocet_prol + pocet_prol_www) desc';\n" +
                "    else if (razeni = 4) THEN\n" +
                "        sql_cmd = sql_cmd  || ' order by (pocet_prol_www + dat_prol) desc';\n" +
                "    else if (razeni between 11 and 14) THEN\n" +
                "        sql_cmd = sql_cmd  || ' order by prumer desc';\n" +
                "    else\n" +
                "        sql_cmd = sql_cmd  || ' order by (pocet_vyp + pocet_prol) desc';\n" +
                "    \n" +
                "    for EXECUTE STATEMENT (sql_cmd) (podminka := sql_where, razeni := razeni, titulovky := vcetne_titulovek)\n" +
                "        into :id_zaz, :pocet_vyp, :pocet_prol, :pocet_prol_www, :prumer\n" +
                "    do BEGIN\n" +
                "    \n" +
                "        select kat1_4.nazev, DEF_FOND.NAZEV from kat1_4 join DEF_FOND on fk_dokfond = id_fond\n" +
                "            where id_zaz = :id_zaz\n" +
                "            into :nazev, :fond;\n" +
                "        suspend;\n" +
                "        poradi = poradi + 1;\n" +
                "        if (poradi > pocet_zaznamu) THEN\n" +
                "            exit;\n" +
                "    \n" +
                "    END\n" +
                "  \n" +
                "END"));

        add(5675, new ExceptionCatchingUpdate(f.sql("create or alter procedure SPROC_TISK_POL_KOLEKCE (\n" +
                "    CIS_KOLEKCE INT_NONULL,\n" +
                "    RADIT_DLE_PORADI BOOLEAN,\n" +
                "    UROVEN SMALL_NOTNULL)\n" +
                "returns (\n" +
                "    FK_POLKOLEKCE GENERATORY_NULL,\n" +
                "    FK_KOLEKCE INT_NONULL,\n" +
                "    PORADI INT_NULL,\n" +
                "    FK_ZAZ GENERATORY_NULL,\n" +
                "    FK_KOLEKCE_REAL INT_NONULL,\n" +
                "    NAZEV_KOLEKCE STRING_100,\n" +
                "    NAZEV UTF_250,\n" +
                "    AUTOR UTF_60,\n" +
                "    ISBN UTF_20,\n" +
                "    ROK_OD SMALL_NULL,\n" +
                "    FK_DOKFOND SMALL_NULL,\n" +
                "    UROVEN_STROMU SMALL_NOTNULL)\n" +
                "as\n" +
                "declare variable VYTISTENO BOOLEAN;\n" +
                "declare variable POD_KOLEKCE INT_NULL;\n" +
                "declare variable POD_UROVEN SMALL_NULL;\n" +
                "declare variable POM_ZAZ GENERATORY;\n" +
                "begin\n" +
                "\n" +
                "    vytisteno = 0;\n" +
                "    fk_polkolekce = null;\n" +
                "    poradi = null;\n" +
                "    fk_zaz = null;\n" +
                "    nazev = null;\n" +
                "    autor = null;\n" +
                "    rok_od = null;\n" +
                "    fk_dokfond = null;\n" +
                "    uroven_stromu = uroven + 1;\n" +
                "    select id_kolekce, id_kolekce, nazev from hl_kolekce where id_kolekce = :cis_kolekce into :fk_kolekce, :fk_kolekce_real, :nazev_kolekce;\n" +
                "\n" +
                "    if (radit_dle_poradi > 0) then\n" +
                "    begin\n" +
                "        for select id_polkolekce, poradi, fk_zaz from pol_kolekce\n" +
                "            where fk_kolekce = :cis_kolekce and je_primarni = 1 order by poradi\n" +
                "            into :fk_polkolekce, :poradi, :fk_zaz\n" +
                "        do begin\n" +
                "            vytisteno = 1;\n" +
                "            select nazev, autor, isbn, rok_od, fk_dokfond from kat1_4 where id_zaz = :fk_zaz    \n" +
                "                into :nazev, :autor, :isbn, :rok_od, :fk_dokfond;\n" +
                "            suspend;\n" +
                "        end\n" +
                "    end else begin\n" +
                "         for select id_polkolekce, poradi, id_zaz, nazev, autor, isbn, rok_od, fk_dokfond from pol_kolekce join kat1_4 on id_zaz = pol_kolekce.fk_zaz\n" +
                "            where fk_kolekce = :fk_kolekce and je_primarni = 1 order by tridnaz\n" +
                "            into :fk_polkolekce, :poradi, :fk_zaz, :nazev, :autor, :isbn, :rok_od, :fk_dokfond\n" +
                "        do begin\n" +
                "            vytisteno = 1;\n" +
                "            suspend;\n" +
                "        end\n" +
                "    end\n" +
                "\n" +
                "    if (vytisteno = 0) then begin\n" +
                "        pom_zaz = 0;\n" +
                "        select first 1 fk_zaz from pom_kolekce where fk_kolekce = :cis_kolekce and je_primarni = 1 into :pom_zaz;\n" +
                "        if (pom_zaz > 0) then\n" +
                "            suspend;\n" +
                "    end\n" +
                "\n" +
                "    if (vytisteno = 1) then begin\n" +
                "        select cast(list(poradi) as utf_250) from pol_kolekce where fk_kolekce = :cis_kolekce and je_primarni = 0 into :nazev;\n" +
                "        if (nazev is not null and nazev != '') then begin\n" +
                "            fk_zaz = 0;\n" +
                "            autor = null;\n" +
                "            rok_od = null;\n" +
                "            fk_dokfond = null;\n" +
                "            suspend;\n" +
                "        end\n" +
                "    end\n" +
                "\n" +
                "    pod_uroven = uroven_stromu;\n" +
                "\n" +
                "    for select id_kolekce from hl_kolekce where fk_nadkolekce = :cis_kolekce order by poradi\n" +
                "        into :pod_kolekce\n" +
                "    do begin\n" +
                "\n" +
                "        for select FK_POLKOLEKCE, FK_KOLEKCE, PORADI, FK_ZAZ, FK_KOLEKCE_REAL, NAZEV_KOLEKCE, NAZEV, AUTOR, ISBN, ROK_OD, FK_DOKFOND, UROVEN_STROMU\n" +
                "            from sproc_tisk_pol_kolekce(:pod_kolekce, :radit_dle_poradi, :pod_uroven)\n" +
                "            into :fk_polkolekce,  :FK_KOLEKCE, :PORADI, :FK_ZAZ, :FK_KOLEKCE_REAL, :NAZEV_KOLEKCE, :NAZEV, :AUTOR, :ISBN, :ROK_OD, :FK_DOKFOND, :UROVEN_STROMU\n" +
                "        do begin\n" +
                "\n" +
                "            suspend;\n" +
                "\n" +
                "        end\n" +
                "\n" +
                "    end\n" +
                "end")));

        add(5680, f.dropForeignKey("LOG_OAI_HARVESTER", "LOG_OAI_HARVESTER_FK_FOND"));
    }

}
