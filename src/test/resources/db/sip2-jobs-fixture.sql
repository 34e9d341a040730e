-- fixture rows of Sip2JobsTest (ids 1050-1099, readers sp1 and sp2, names "Sp ..."); statements end with ";" at a line end
delete from ini_file where fk_sekce like 'sip2%';
delete from ini_file where fk_sekce = 'OPAC_LOAN' and fk_klic in ('LoansEnabled', 'RenewalEnabled');
-- the debt a reader may have and still borrow (the key has no default; the SIP2 lending permission reads it)
delete from ini_file where fk_sekce = 'VYPUC' and fk_klic = 'LendingRelaxedDebtLimitValue';
insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('VYPUC', 'LendingRelaxedDebtLimitValue', 1, '0');
insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_LOAN', 'LoansEnabled', 1, 'true'), ('OPAC_LOAN', 'RenewalEnabled', 1, 'true');
delete from vypuc2 where fk_ex between 1050 and 1099 or record_id in ('00000000-0000-4000-8000-000000001050', '00000000-0000-4000-8000-000000001051') or fk_uziv_cten in (select id_uziv from uzivatele where username in ('sp1', 'sp2'));
delete from kat1_5 where id_ex between 1050 and 1099;
delete from record_holding where record_id in ('00000000-0000-4000-8000-000000001050', '00000000-0000-4000-8000-000000001051');
delete from record_field where record_id in ('00000000-0000-4000-8000-000000001050', '00000000-0000-4000-8000-000000001051');
delete from styly where id_styl = 1050;
delete from def_zserver where id_zserver = 1050;
delete from kat1_4 where id_zaz between 1050 and 1099;
delete from record where id in ('00000000-0000-4000-8000-000000001050', '00000000-0000-4000-8000-000000001051');
delete from def_ctenvyp where fk_ctenkat = 'SP5';
delete from platby where fk_uziv_vlastnik in (select id_uziv from uzivatele where username in ('sp1', 'sp2'));
delete from ctenari where fk_uziv in (select id_uziv from uzivatele where username in ('sp1', 'sp2'));
delete from vaz_cten_pujc where fk_uziv_cten in (select id_uziv from uzivatele where username in ('sp1', 'sp2'));
delete from def_uziv where fk_uziv in (select id_uziv from uzivatele where username = 'sp3');
delete from vaz_uziv_pujc where fk_uziv in (select id_uziv from uzivatele where username = 'sp3');
delete from osoby where fk_uziv in (select id_uziv from uzivatele where username in ('sp1', 'sp2', 'sp3'));
delete from uzivatele where username in ('sp1', 'sp2', 'sp3');
delete from def_fond where id_fond = 1050;
delete from def_status where id_status = 1050;
delete from def_lokace where id_lokace = 1050;
delete from def_vypkat where id_vypkat in ('SP5', 'SP6');
delete from def_ctenkat where id_ctenkat = 'SP5';
insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) values (1050, 'Sp books', 1050, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a');
-- the fond's fields: title (245 $a) and author (100 $a); the catalogue shows the fond
insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical'), ('d100', 'Author', 'TEXT', 0, true, 1, 'physical'), ('d100.a', 'Author name', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing;
insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (1050, 100, '', 1, 0, 3, 0), (1050, 100, 'a', 1, 1, 3, 0), (1050, 245, '', 2, 0, 3, 0), (1050, 245, 'a', 2, 1, 3, 0);
update ini_file set hodnota = hodnota || ',1050' where fk_sekce = 'OPAC' and fk_klic = 'FondyDokumentu' and fk_pujc = 1 and ',' || hodnota || ',' not like '%,1050,%';
insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) select 'OPAC', 'FondyDokumentu', 1, '1050' where not exists (select 1 from ini_file where fk_sekce = 'OPAC' and fk_klic = 'FondyDokumentu' and fk_pujc = 1);
-- a Z39.50 server (its searches go to the appserver, whose stand-in answers them from the local records) and the local datasets beside it
insert into def_zserver (id_zserver, popis, poradi, je_autoritni, validfond) values (1050, 'Sp catalogue', 1050, false, '1050');
delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'ZServers';
insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_SEARCH', 'ZServers', 1, '1050');
insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) select 'OPAC_SEARCH', 'LocalDatasets', 1, 'local' where not exists (select 1 from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'LocalDatasets' and fk_pujc = 1);
insert into def_status (id_status, nazev, je_vypuc, je_reze) values (1050, 'Sp lendable', true, true);
insert into def_lokace (id_lokace, nazev, kod, poradi) values (1050, 'Sp self-check shelf', 'SPS', 1050);
insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl, je_prodl) values ('SP5', 'Sp loan', 1050, true, false, true, true, false, true);
-- a loan category without a loan rule for the readers' category, and an item of it (SP1053): the appserver refuses to lend it
insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl, je_prodl) values ('SP6', 'Sp other loan', 1051, true, false, true, true, false, true);
insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('SP5', 'Sp reader', 1050, true, true, false);
insert into def_ctenvyp (fk_ctenkat, fk_vypkat, je_reze, je_pujc, doba_vyp, max_prol, pokuta, max_vyp) values ('SP5', 'SP5', true, true, 21, 2, 5.00, 10);
insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values ('00000000-0000-4000-8000-000000001050', 1050, 'Sp book one', 1050, 'sp book one', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4), ('00000000-0000-4000-8000-000000001051', 1050, 'Sp book two', 1051, 'sp book two', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4);
insert into kat1_4 (record_id, id_zaz, autor, rok_od) values ('00000000-0000-4000-8000-000000001050', 1050, 'Sp Author', 2020), ('00000000-0000-4000-8000-000000001051', 1051, 'Sp Author', 2021);
insert into record_holding (record_id, department_id, creation_event_id) values ('00000000-0000-4000-8000-000000001050', 1, '00000000-0000-4000-8000-000000000001'), ('00000000-0000-4000-8000-000000001051', 1, '00000000-0000-4000-8000-000000000001');
insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values ('00000000-0000-4000-8000-000000001050', 'd245', 0, 'a', 0, 'Sp book one', true, now()), ('00000000-0000-4000-8000-000000001050', 'd100', 0, 'a', 0, 'Sp Author', true, now()), ('00000000-0000-4000-8000-000000001051', 'd245', 0, 'a', 0, 'Sp book two', true, now()), ('00000000-0000-4000-8000-000000001051', 'd100', 0, 'a', 0, 'Sp Author', true, now());
insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum) values (1050, '00000000-0000-4000-8000-000000001050', 1050, 1, 1050, 1050, 1050, 'SP5', 'SP-1050', 'Sp S 1050', 'SP1050', 1, now()), (1051, '00000000-0000-4000-8000-000000001051', 1051, 1, 1050, 1050, 1050, 'SP5', 'SP-1051', 'Sp S 1051', 'SP1051', 1, now()), (1052, '00000000-0000-4000-8000-000000001051', 1051, 1, 1050, 1050, 1050, 'SP5', 'SP-1052', 'Sp S 1052', 'SP1052', 1, now());
insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum) values (1053, '00000000-0000-4000-8000-000000001050', 1050, 1, 1050, 1050, 1050, 'SP6', 'SP-1053', 'Sp S 1053', 'SP1053', 1, now());
insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values ('Sp Reader One', 'One Sp', 'sp1', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), ('Sp Reader Two', 'Two Sp', 'sp2', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001');
insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Sp', username from uzivatele where username in ('sp1', 'sp2');
insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) select id_uziv, 'SP5', 1, 'SPR' || substr(username, 3), current_date - 10, current_date + 300, true, false, '0', '0' from uzivatele where username in ('sp1', 'sp2');
insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) select id_uziv, 1 from uzivatele where username in ('sp1', 'sp2');
-- sp2 has book two lent (due in 10 days), to be checked in over SIP2
insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_prol, pocet_prol) select 1051, '00000000-0000-4000-8000-000000001051', 1051, id_uziv, 1, 0, now() + interval '10 days', 0 from uzivatele where username = 'sp2';
-- and a second copy of book two (SP1052), to be renewed over SIP2
insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_prol, pocet_prol) select 1052, '00000000-0000-4000-8000-000000001051', 1052, id_uziv, 1, 0, now() + interval '10 days', 0 from uzivatele where username = 'sp2';
-- the SIP2 server: on, terminal password, institution, the root department as context, readers by bar code
insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('sip2', 'enabled', 1, 'true'), ('sip2', 'terminalPassword', 1, 'sp-terminal'), ('sip2', 'institution', 1, 'SPLIB'), ('sip2', 'context', 1, '1'), ('sip2.user', 'identifier', 1, 'barCode');
