-- Rows a start needs: root department, version marks of the update series, setting sections and keys
-- (ini_keys.defval is the value used where ini_file holds none), a few texts.

-- one-row version table: the schema above is the current one, so no update series has pending steps
insert into db_struct (version_opac, version_mig_2_0, version_opac_2_0, version_opac_2_1, v2_3) values (3675, 9505, 0, 0, 0);

-- root department (the one row whose fk_nadr is null)
insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk, sigla) values (1, 'Knihovna', 1, null, true, true, true, null);
select setval('def_pujc_id_pujc_seq', (select max(id_pujc) from def_pujc));

insert into ini_sekce (id_sekce, poradi) values
	('OPAC', 1),
	('OPAC_WEB', 2),
	('KPWIN', 3),
	('CENTRAL_INDEX', 4),
	('OPAC_DEPARTMENT', 5),
	('department.domained', 6),
	('KNIHOVNA', 7),
	('EMAIL', 8),
	('sms', 9),
	('OPAC_USER', 10),
	('user.editoraccount', 11),
	('CTEN', 12),
	('OPAC_RECORD', 13),
	('OPAC_SEARCH', 14),
	('search.facet', 15),
	('OPAC_EXEMP', 16),
	('EXEMP', 17),
	('EVERBIS', 18),
	('VYPUC', 19),
	('EXT_ZDROJE', 20),
	('GDPR', 21),
	('POPS', 22),
	('import', 23),
	('exemplar.export', 24),
	('inventory', 25),
	('OPAC_LOAN', 26),
	('record.detail', 27),
	('record', 28),
	('record.holding', 29),
	('search', 30),
	('record.search.newest', 31),
	('record.search.index', 32),
	('record.status', 33),
	('record.search.newest.slider', 34),
	('KATALOGIZACE', 35),
	('file', 36),
	('registration', 37),
	('user.readerAccount', 38),
	('user', 39),
	('ill', 40),
	('auth.bankid', 41),
	('auth.cas', 42),
	('auth.first', 43),
	('auth.ezak', 44),
	('auth.ldap', 45),
	('auth.mojeid', 46),
	('auth.mfa', 47),
	('auth.google', 48),
	('auth.facebook', 49),
	('auth.saml2.idp', 50),
	('auth.saml2.sp', 51),
	('auth.email', 52),
	('verbisboxer', 53),
	('payment', 54),
	('oai', 55),
	('erp', 56),
	('backup.postgres', 57),
	('integ.alive', 58),
	('integ.bakalari', 59),
	('integ.bakalari.user', 60),
	('integ.clickhouse', 61),
	('integ.cpk.api', 62),
	('integ.edookit', 63),
	('integ.edookit.user', 64),
	('integ.edupage', 65),
	('integ.edupage.user', 66),
	('integ.ifis', 67),
	('integ.ldap', 68),
	('integ.ldap.sync', 69),
	('integ.obalkyknih', 70),
	('obalkyknih', 71),
	('integ.powerkey', 72),
	('integ.reportserver', 73),
	('integ.sol', 74),
	('integ.sol.user', 75),
	('integ.sutin', 76),
	('integ.unis', 77),
	('integ.unob', 78),
	('integ.ziskej', 79),
	('ncip', 80),
	('record.export', 81),
	('sip2', 82),
	('sip2.user', 83),
	('sip2.lending', 84),
	('sip2.itemInfo', 85),
	('sip2.returning', 86),
	('sip2.renewing', 87),
	('payment.gateway', 88),
	('integ.gopay', 89),
	('integ.gpwebpay', 90),
	('integ.csobgw', 91),
	('payment.terminal.virtual', 92),
	('gui.theming', 93),
	('gui.components', 94),
	('gui.document.tabPriority', 95),
	('gui.layouts', 96),
	('gui.barcodeCards', 97);

insert into ini_keys (fk_sekce, id_klic, poradi, popis, defval) values
	('OPAC', 'PeriodicalRestarting', 1, 'PERIODIAL_RESTARTING', 'never'),
	('OPAC', 'ForceHttps', 2, 'FORCE_HTTPS_ENABLED', 'false'),
	('OPAC', 'BehindReverseProxy', 3, 'SERVER_REVERSE_PROXY', 'false'),
	('OPAC_WEB', 'ListenIp', 4, 'SERVER_LISTEN_IP', null),
	('OPAC_WEB', 'AcmeCertificateLocation', 5, 'ACME_CERTIFICATE_LOCATION', 'custom:cert/acme-fullchain.pem'),
	('OPAC_WEB', 'AcmePrivateKeyLocation', 6, 'ACME_PRIVATE_KEY_LOCATION', 'custom:cert/acme-privkey.pem'),
	('OPAC_WEB', 'AcmeChallengeKey', 7, 'ACME_CHALLENGE_KEY', null),
	('OPAC_WEB', 'InternalHttpsEnabled', 8, 'INTERNAL_HTTPS_ENABLED', 'false'),
	('OPAC_WEB', 'InternalHttpsPort', 9, 'INTERNAL_HTTPS_PORT', null),
	('OPAC_WEB', 'InternalHttpsKeysSource', 10, 'INTERNAL_HTTPS_KEYS_SOURCE', null),
	('OPAC_WEB', 'InternalHttpsCertificateLocation', 11, 'INTERNAL_HTTPS_CERTIFICATE_LOCATION', null),
	('OPAC_WEB', 'InternalHttpsCACertificateLocation', 12, 'INTERNAL_HTTPS_CA_CERTIFICATE_LOCATION', null),
	('OPAC_WEB', 'InternalHttpsPrivateKeyLocation', 13, 'INTERNAL_HTTPS_PRIVATE_KEY_LOCATION', null),
	('OPAC_WEB', 'InternalHttpsPrivateKeyPassword', 14, 'INTERNAL_HTTPS_PRIVATE_KEY_PASSWORD', null),
	('OPAC_WEB', 'InternalHttpsKeystoreLocation', 15, 'INTERNAL_HTTPS_KEYSTORE_LOCATION', null),
	('OPAC_WEB', 'InternalHttpsKeystorePassword', 16, 'INTERNAL_HTTPS_KEYSTORE_PASSWORD', null),
	('OPAC_WEB', 'InternalHttpsKeystoreKeyAlias', 17, 'INTERNAL_HTTPS_KEYSTORE_KEY_ALIAS', null),
	('OPAC', 'VnitrniIPAdresyRozsah', 18, 'INTERNAL_IP_ADDRESS_RANGE', null),
	('OPAC', 'VnitrniIPAdresy', 19, 'INTERNAL_IP_ADDRESSES', null),
	('OPAC', 'VnejsiIPAdresy', 20, 'EXTERNAL_IP_ADDRESSES', null),
	('KPWIN', 'SERIAL', 21, 'SERIAL_CODE', null),
	('KPWIN', 'SollaniaApiKey', 22, 'SOLLANIA_API_KEY', null),
	('KPWIN', 'LicenceKey', 23, 'LICENCE_KEY', null),
	('CENTRAL_INDEX', 'Zapnuto', 24, 'CENTRAL_INDEX_ENABLED', 'false'),
	('OPAC', 'Services', 25, 'SERVICES', ''),
	('OPAC', 'BuiltInDefaultCovers', 26, 'BUILT_IN_COVERS_BY_FONDS', ''),
	('OPAC', 'Locales', 27, 'ENABLED_LOCALES', 'cs,en'),
	('OPAC', 'ForbiddenMenuItems', 28, 'FORBIDDEN_MENU_ITEMS', ''),
	('OPAC', 'CameraScanning', 29, 'CAMERA_SCANNER_ENABLED', 'false'),
	('OPAC', 'AppserverEnabled', 30, 'APPSERVER_ENABLED', 'false'),
	('OPAC_DEPARTMENT', 'CreationAcceptableParentDepartmentsShowAllChildren', 31, 'DEPARTMENT_CREATION_ACCEPTABLE_PARENT_DEPARTMENTS_SHOW_ALL_CHILDS', 'false'),
	('OPAC_DEPARTMENT', 'CreationAcceptableParentDepartments', 32, 'DEPARTMENT_CREATION_ACCEPTABLE_PARENT_DEPARTMENTS', ''),
	('department.domained', 'customParentDomainEnabled', 33, 'DEPARTMENT_CREATION_CUSTOM_PARENT_DOMAIN_ENABLED', 'false'),
	('department.domained', 'customParentDomainValue', 34, 'DEPARTMENT_CREATION_CUSTOM_PARENT_DOMAIN_VALUE', null),
	('KNIHOVNA', 'NAZEV', 35, 'LIBRARY_NAME', null),
	('KNIHOVNA', 'ULICE', 36, 'LIBRARY_STREET', null),
	('KNIHOVNA', 'PSC', 37, 'LIBRARY_POSTAL_CODE', null),
	('KNIHOVNA', 'MISTO', 38, 'LIBRARY_CITY', null),
	('KNIHOVNA', 'EMAIL', 39, 'LIBRARY_EMAIL', null),
	('KNIHOVNA', 'TELEFON1', 40, 'LIBRARY_PHONE_NUMBER', null),
	('KNIHOVNA', 'ICO', 41, 'LIBRARY_CIN', null),
	('KNIHOVNA', 'DICO', 42, 'LIBRARY_VATIN', null),
	('KNIHOVNA', 'OpeningMonday', 43, 'LIBRARY_OPENING_MONDAY', ''),
	('KNIHOVNA', 'OpeningTuesday', 44, 'LIBRARY_OPENING_TUESDAY', ''),
	('KNIHOVNA', 'OpeningWednesday', 45, 'LIBRARY_OPENING_WEDNESDAY', ''),
	('KNIHOVNA', 'OpeningThursday', 46, 'LIBRARY_OPENING_THURSDAY', ''),
	('KNIHOVNA', 'OpeningFriday', 47, 'LIBRARY_OPENING_FRIDAY', ''),
	('KNIHOVNA', 'OpeningSaturday', 48, 'LIBRARY_OPENING_SATURDAY', ''),
	('KNIHOVNA', 'OpeningSunday', 49, 'LIBRARY_OPENING_SUNDAY', ''),
	('EMAIL', 'SMTP_USE_SENDER_AND_FROM', 50, 'SMTP_USE_SENDER_AND_FROM', 'false'),
	('EMAIL', 'SMTP_REPLYTO_ADDRESS', 51, 'SMTP_FROM_LIBRARY_MAILS_REPLY_TO_ADDRESS', null),
	('EMAIL', 'SMTP_SENDER_ADDRESS', 52, 'SMTP_SENDER_ADDRESS', null),
	('EMAIL', 'SMTP_SENDER_NAME', 53, 'SMTP_SENDER_NAME', null),
	('EMAIL', 'MAIL_PROVIDER', 54, 'SMTP_TRANSPORT_STRATEGY', 'SMTP'),
	('EMAIL', 'SMTP_AUTH', 55, 'SMTP_AUTHENTICATION_ENABLED', 'false'),
	('EMAIL', 'SMTP_SERVER_ADDRESS', 56, 'SMTP_SERVER_ADDRESS', null),
	('EMAIL', 'SMTP_SERVER_PORT', 57, 'SMTP_SERVER_PORT', '25'),
	('EMAIL', 'SMTP_USER', 58, 'SMTP_SERVER_USERNAME', null),
	('EMAIL', 'SMTP_PASSWORD', 59, 'SMTP_SERVER_PASSWORD', null),
	('sms', 'enabled', 60, 'SMS_ENABLED', 'false'),
	('OPAC_USER', 'Login', 61, 'USER_INTERNAL_LOGIN_CREDENTIALS_PROPERTIES', ''),
	('OPAC_USER', 'ReaderRequiredProperties', 62, 'USER_REQUIRED_FIELDS', null),
	('OPAC_USER', 'ReaderRequiredPropertiesForLibrarian', 63, 'USER_REQUIRED_FIELDS_FOR_LIBRARIAN', null),
	('OPAC_USER', 'UserMailActivation', 64, 'USER_MAIL_ACTIVATION_ENABLED', 'false'),
	('OPAC_USER', 'VlastnostiCtenareVPlneRegistraci', 65, 'USER_SELF_CREATION_FIELDS', null),
	('OPAC_USER', 'UserSelfCreationFieldsByCategory', 66, 'USER_SELF_CREATION_FIELDS_BY_CATEGORY', null),
	('OPAC_USER', 'CtenaremEditovatelneVlastnostiCtenare', 67, 'USER_SELF_EDITATION_FIELDS', ''),
	('OPAC_USER', 'ReaderEditableFieldsByEditor', 68, 'READER_EDITABLE_FIELDS_BY_EDITOR', ''),
	('OPAC_USER', 'FullRegistration', 69, 'FULL_REGISTRATION_ENABLED', 'false'),
	('OPAC_USER', 'ForgottenCredentialsEnabled', 70, 'FORGOTTEN_CREDENTIALS_ENABLED', 'false'),
	('OPAC', 'Money', 71, 'MONEY_ENABLED', 'false'),
	('OPAC_USER', 'DefaultByReaderFullRegistrationReaderCategory', 72, 'DEFAULT_BY_READER_FULL_REGISTRATION_READER_CATEGORY', null),
	('OPAC_USER', 'DefaultEditorAccountGroupId', 73, 'DEFAULT_EDITOR_ACCOUNT_GROUP', null),
	('user.editoraccount', 'defaultEditLevel', 74, 'DEFAULT_EDITOR_ACCOUNT_EDIT_LEVEL', '0'),
	('OPAC_USER', 'ShowUserRegistrationAgreementPrintButton', 75, 'SHOW_USER_REGISTRATION_AGREEMENT_PRINT_BUTTON', 'false'),
	('OPAC_USER', 'ShowUserReceiptOfPaymentPrintButton', 76, 'SHOW_USER_RECEIPT_OF_PAYMENT_PRINT_BUTTON', 'false'),
	('OPAC_USER', 'ShowUserLoanConfirmationPrintButton', 77, 'SHOW_USER_LOAN_CONFIRMATION_PRINT_BUTTON', 'false'),
	('OPAC_USER', 'ShowUserPreferencesButton', 78, 'SHOW_USER_PREFERENCES_BUTTON', 'false'),
	('OPAC_USER', 'ReaderSelfRegistrationExtendForAllUsers', 79, 'READER_SELF_REGISTRATION_EXTEND_FOR_ALL_USERS', 'false'),
	('CTEN', 'AutoGenCisLeg', 80, 'AUTOGENERATE_USER_CARD_NUMBER', 'false'),
	('CTEN', 'AutoGenBarCod', 81, 'AUTOGENERATE_USER_BARCODE', 'false'),
	('OPAC_USER', 'ReaderSelfRegistrationExtendReaderCategories', 82, 'READER_SELF_REGISTRATION_EXTEND_READER_CATEGORIES', null),
	('OPAC_USER', 'ShowTermsAndConditionsIfExtendingRegistration', 83, 'SHOW_TERMS_AND_CONDITIONS_IF_EXTENDING_REGISTRATION', 'false'),
	('OPAC_USER', 'ShowUserStatementIfExtendingRegistration', 84, 'SHOW_USER_STATEMENT_IF_EXTENDING_REGISTRATION', 'false'),
	('OPAC_USER', 'RegistrationPeriodExtensionThresholdDays', 85, 'REGISTRATION_PERIOD_EXTENSION_THRESHOLD_DAYS', null),
	('CTEN', 'INIT_BUDOVY', 86, 'BUILDINGS_DEFAULT', null),
	('OPAC_RECORD', 'MarcTab', 87, 'RECORD_MARC_TAB_ENABLED', 'false'),
	('OPAC_RECORD', 'AuthorityDetailTab', 88, 'AUTHORITY_DETAIL_TAB_ENABLED', 'false'),
	('OPAC_RECORD', 'DocumentDetailTab', 89, 'DOCUMENT_DETAIL_TAB_ENABLED', 'false'),
	('OPAC_RECORD', 'DocumentExemplarsTab', 90, 'DOCUMENT_EXEMPLARS_TAB_ENABLED', 'false'),
	('OPAC_RECORD', 'DetailTabShowAllFields', 91, 'SHOW_ALL_RECORD_FIELDS_ENABLED', 'false'),
	('OPAC_RECORD', 'TemplateAuthorityDetailUnderTitle', 92, 'AUTHORITY_TEMPLATE', null),
	('OPAC_RECORD', 'TemplateDocumentDetailUnderCover', 93, 'DOCUMENT_UNDER_COVER_TEMPLATE', null),
	('OPAC_RECORD', 'TemplateDocumentDetailRightPanel', 94, 'DOCUMENT_NEXT_TO_HEADER_TEMPLATE', null),
	('OPAC_RECORD', 'TemplateDocumentDetailUnderTitle', 95, 'DOCUMENT_NEXT_TO_COVER_TEMPLATE', null),
	('OPAC_RECORD', 'CitationDoctypes', 96, 'CITATION_DOCTYPES_BY_FONDS', ''),
	('OPAC_RECORD', 'CitationService', 97, 'CITATION_SERVICE', null),
	('OPAC_RECORD', 'SimilarDocumentsCount', 98, 'SIMILAR_DOCUMENTS_LIMIT', '10'),
	('OPAC_RECORD', 'AuthorityHierarchyRoot', 99, 'AUTHORITY_HIERARCHY_ROOT', null),
	('OPAC_RECORD', 'CommentRestriction', 100, 'COMMENT_STYLE', 'disabled'),
	('OPAC_RECORD', 'SearchElsewhere', 101, 'SEARCH_ELSEWHERE_ITEMS', null),
	('OPAC_RECORD', 'DetailTabFields', 102, 'DOCUMENT_DETAIL_FIELDS_FILTER', null),
	('OPAC_RECORD', 'DetailTabFieldsByFonds', 103, 'RECORD_DETAIL_FIELDS_FILTERS_BY_FONDS', ''),
	('OPAC_RECORD', 'ShowEditedIndicators', 104, 'SHOW_EDITED_INDICATORS_ENABLED', 'false'),
	('OPAC_RECORD', 'ShowEditedFieldIdentifiers', 105, 'SHOW_EDITED_FIELD_IDENTIFIERS_ENABLED', 'false'),
	('OPAC_RECORD', 'PublishingDocumentFinishedCatalogization', 106, 'PUBLISHING_DOCUMENT_FINISHED_CATALOGIZATION', 'false'),
	('OPAC_RECORD', 'DocumentArticlesTab', 107, 'DOCUMENT_ARTICLES_TAB_ENABLED', 'false'),
	('OPAC_RECORD', 'DocumentPartsContainingFieldNumbers', 108, 'DOCUMENT_PARTS_CONTAINING_FIELD_NUMBERS', ''),
	('OPAC_RECORD', 'RatingEnabled', 109, 'RATING_ENABLED', 'false'),
	('OPAC_SEARCH', 'ShowOnlyUsedAuthorities', 110, 'ONLY_USED_AUTHORITIES_SHOW_ENABLED', 'false'),
	('OPAC_SEARCH', 'MostLentIncludePerio', 111, 'MOST_LENT_DOCUMENTS_WITH_PERIODICALS_ENABLED', 'false'),
	('OPAC_SEARCH', 'VzorGlobalniHledaniPokus1', 112, 'GLOBAL_SEARCH_TEMPLATE_1', null),
	('OPAC_SEARCH', 'TemplateDocumentSearchMain', 113, 'SEARCH_DOCUMENT_TEMPLATE', null),
	('OPAC_SEARCH', 'TemplateDocumentSearchMore', 114, 'SEARCH_DOCUMENT_MORE_TEMPLATE', null),
	('OPAC_SEARCH', 'TemplateAuthoritySearch', 115, 'SEARCH_AUTHORITY_TEMPLATE', null),
	('OPAC_SEARCH', 'AuthorityGlobalSearchTemplate', 116, 'AUTHORITY_GLOBAL_SEARCH_QUERY_TEMPLATE', null),
	('OPAC_SEARCH', 'BasicModeSearchFieldsCount', 117, 'BASIC_MODE_SEARCH_FIELDS_COUNT', '3'),
	('OPAC_SEARCH', 'FormSearchFields', 118, 'FORM_SEARCH_FIELDS', null),
	('OPAC_SEARCH', 'DefaultneRozbaleneRezy', 119, 'DEFAULT_EXPANDED_FACETS', ''),
	('OPAC_SEARCH', 'Rezy', 120, 'FACETS', null),
	('OPAC_SEARCH', 'MaxKlicuRezu', 121, 'FACET_KEYS_MAX_COUNT', '10'),
	('search.facet', 'documentMinYear', 122, 'DOCUMENT_MIN_YEAR', null),
	('OPAC_SEARCH', 'VelikostStrankyDokumentuPlne', 123, 'DOCUMENT_SEARCH_PAGE_SIZE', '10'),
	('OPAC_SEARCH', 'VelikostStrankyAutorit', 124, 'AUTHORITY_SEARCH_PAGE_SIZE', '10'),
	('OPAC_SEARCH', 'Sortings', 125, 'SEARCH_SORTINGS', ''),
	('OPAC_SEARCH', 'AuthoritySortings', 126, 'AUTHORITY_SEARCH_SORTINGS', ''),
	('OPAC_SEARCH', 'LocalDatasets', 127, 'ENABLED_LOCAL_DATASETS', null),
	('OPAC_SEARCH', 'ZServersShowAll', 128, 'SHOW_ALL_ZSERVERS', 'false'),
	('OPAC_SEARCH', 'ZServers', 129, 'ENABLED_ZSERVERS', null),
	('OPAC_SEARCH', 'GlobalSearchInputEnabled', 130, 'GLOBAL_SEARCH_INPUT_ENABLED', 'false'),
	('OPAC_EXEMP', 'ForbiddenExemplars', 131, 'FORBIDDEN_EXEMPLARS', ''),
	('OPAC_EXEMP', 'ExemplarStatuses', 132, 'EXEMPLAR_STATUSES', ''),
	('OPAC_EXEMP', 'ExemplarTabsByBuildings', 133, 'EXEMPLAR_TABS_BY_BUILDINGS_ENABLED', 'false'),
	('EXEMP', 'PRIRUSTKYDLEBUDOV', 134, 'BUILDING_SCOPE_ACCESS_NUMBERS_UNIQUENESS_ENABLED', 'false'),
	('EXEMP', 'POUZIVATTITULOVESIGNATURY', 135, 'TITLE_SIGNATURES_ENABLED', 'false'),
	('EXEMP', 'UBYTKYDLEBUDOV', 136, 'DISCARD_NUMBERS_WITHIN_BUILDING_ENABLED', 'false'),
	('OPAC_EXEMP', 'ExemplarPlacementInfoProperty', 137, 'REGAL_MAP_PROPERTY', null),
	('OPAC_EXEMP', 'IssueColumns', 138, 'ISSUE_COLUMNS', null),
	('OPAC_EXEMP', 'ExemplarColumns', 139, 'EXEMPLAR_DEFAULT_COLUMNS', null),
	('OPAC_EXEMP', 'ExemplarColumnsByFonds', 140, 'EXEMPLAR_COLUMNS_BY_FONDS', null),
	('EVERBIS', 'EditovatelneVlastnostiCisla', 141, 'EDITABLE_ISSUE_PROPS', null),
	('EVERBIS', 'EditovatelneVlastnostiExemplare', 142, 'EDITABLE_EXEMPLAR_PROPS', null),
	('VYPUC', 'BCVALIDLEN', 143, 'EXEMPLAR_BAR_CODE_MAX_LENGTH', '20'),
	('OPAC_EXEMP', 'ExemplarSorting', 144, 'EXEMPLAR_SORT_PROPS', null),
	('OPAC_EXEMP', 'BindingSorting', 145, 'BINDING_SORT_PROPS', null),
	('OPAC_EXEMP', 'IssueSorting', 146, 'ISSUE_SORT_PROPS', null),
	('EXEMP', 'ExemplarBarCodeType', 147, 'EXEMPLAR_BARCODE_TYPES', null),
	('EXT_ZDROJE', 'EXTZFOND', 148, 'EXTERNAL_RESOURCES_FOND', null),
	('GDPR', 'ShowAnonymizationDialogIfNotSet', 149, 'SHOW_ANONYMIZATION_QUESTION_DIALOG', 'false'),
	('POPS', 'AgreementStyle', 150, 'AGREEMENT_STYLE', 'button'),
	('EXEMP', 'DEFAULTLOKACE', 151, 'DEFAULT_LOCATION', null),
	('EXEMP', 'DEFAULTSTATUS', 152, 'DEFAULT_STATUS', null),
	('EXEMP', 'DEFAULTTEMSKUP', 153, 'DEFAULT_THEMATIC_GROUP', null),
	('EXEMP', 'DEFAULTZPNAB', 154, 'DEFAULT_ACQUISITION_WAY', null),
	('EXEMP', 'DEFAULTKATVYP', 155, 'DEFAULT_LOAN_CATEGORY', null),
	('CTEN', 'DEFKATCTEN', 156, 'DEFAULT_READER_CATEGORY', null),
	('OPAC', 'ServerUrl', 157, 'SERVER_URL', null),
	('OPAC', 'DefaultLocale', 158, 'DEFAULT_LOCALE', 'cs'),
	('OPAC_WEB', 'HtmlFrameEmbeddingAllowed', 159, 'HTML_FRAME_EMBEDDING_ALLOWED', 'false'),
	('OPAC', 'HomeDepartmentRedirectAfterLogin', 160, 'HOME_DEPARTMENT_REDIRECT_AFTER_LOGIN', 'false'),
	('import', 'batchImportLastPath', 161, 'BATCH_IMPORT_LAST_PATH', null),
	('OPAC_EXEMP', 'ExportableExemplarStatuses', 162, 'EXEMPLAR_STATUSES_EXPORT', ''),
	('exemplar.export', 'fieldNumber', 163, 'EXPORT_EXEMPLAR_FIELD_NUMBER', null),
	('exemplar.export', 'portaroGenerated', 164, 'PORTARO_GENERATED_EXPORT_EXEMPLARS', 'false'),
	('inventory', 'discardOnlyTwiceNotFound', 165, 'INVENTORY_DISCARD_ONLY_TWICE_NOT_FOUND', 'false'),
	('OPAC_LOAN', 'LoansEnabled', 166, 'LOANS_ENABLED', 'false'),
	('OPAC_LOAN', 'OrderingType', 167, 'ORDERING_TYPE', null),
	('OPAC_LOAN', 'ReservingType', 168, 'RESERVING_TYPE', null),
	('OPAC_LOAN', 'RenewalEnabled', 169, 'RENEWAL_ENABLED', 'false'),
	('OPAC_LOAN', 'DelayedLoansRenewalEnabled', 170, 'DELAYED_LOANS_RENEWAL_ENABLED', 'false'),
	('OPAC_LOAN', 'DebtorLoansRenewalByReaderEnabled', 171, 'DEBTOR_LOANS_RENEWAL_BY_READER_ENABLED', 'false'),
	('OPAC_LOAN', 'ExpiredReaderLoansRenewalByReaderEnabled', 172, 'EXPIRED_READER_LOANS_RENEWAL_BY_READER_ENABLED', 'false'),
	('OPAC_LOAN', 'ProcessedOrdersCancellingEnabled', 173, 'PROCESSED_ORDERS_CANCELLING_ENABLED', 'false'),
	('OPAC_LOAN', 'SentReservationsCancellingEnabled', 174, 'SENT_RESERVATIONS_CANCELLING_ENABLED', 'false'),
	('OPAC_LOAN', 'DefaultLoanRequestInterestDays', 175, 'DEFAULT_LOAN_REQUEST_INTEREST_DAYS', null),
	('OPAC_LOAN', 'ReservationDateToRequired', 176, 'RESERVATION_DATE_TO_REQUIRED', 'false'),
	('OPAC_LOAN', 'OrdersRecipientEmail', 177, 'ORDERS_RECIPIENT_EMAIL', null),
	('OPAC_LOAN', 'LoanMigrationEnabled', 178, 'LOAN_MIGRATION_ENABLED', 'false'),
	('VYPUC', 'LenderReaderVerifyingEnabled', 179, 'LENDER_READER_VERIFYING_ENABLED', 'false'),
	('VYPUC', 'EditableSubdepartmentsOnlyLoansShowEnabled', 180, 'EDITABLE_SUBDEPARTMENTS_ONLY_LOANS_SHOW_ENABLED', 'false'),
	('VYPUC', 'LoansProvidedToDepartments', 181, 'LOANS_PROVIDED_TO_DEPARTMENTS', ''),
	('VYPUC', 'ShowLibrarianMessage', 182, 'SHOW_LIBRARIAN_MESSAGE', 'false'),
	('VYPUC', 'LendingCheckDifferentDepartment', 183, 'LENDING_CHECK_DIFFERENT_DEPARTMENT', 'false'),
	('VYPUC', 'LendingCheckDifferentLocation', 184, 'LENDING_CHECK_DIFFERENT_LOCATION', 'false'),
	('VYPUC', 'LendingCheckUserHasDebt', 185, 'LENDING_CHECK_USER_HAS_DEBT', 'false'),
	('VYPUC', 'ReturningCheckDifferentDepartment', 186, 'RETURNING_CHECK_DIFFERENT_DEPARTMENT', 'false'),
	('VYPUC', 'ReturningCheckDifferentLocation', 187, 'RETURNING_CHECK_DIFFERENT_LOCATION', 'false'),
	('VYPUC', 'LendingRelaxedDebtLimitValue', 188, 'LENDING_RELAXED_DEBT_LIMIT_VALUE', null),
	('VYPUC', 'LendingRelaxedDebtLimitAmountTypes', 189, 'LENDING_RELAXED_DEBT_LIMIT_AMOUNT_TYPES', ''),
	('VYPUC', 'LendingWarnMaxOneExemplarOfSameRecord', 190, 'LENDING_WARN_MAX_ONE_EXEMPLAR_OF_SAME_RECORD', 'false'),
	('VYPUC', 'LendingMaxOnePhysicalExemplarOfOneRecordByNonLibrarian', 191, 'LENDING_MAX_ONE_PHYSICAL_EXEMPLAR_OF_ONE_RECORD_BY_NON_LIBRARIAN', 'false'),
	('EXT_ZDROJE', 'PalmknihyEnabled', 192, 'PALMKNIHY_ENABLED', 'false'),
	('EXT_ZDROJE', 'PalmknihyPdfEnabled', 193, 'PALMKNIHY_PDF_ENABLED', 'false'),
	('EXT_ZDROJE', 'PalmknihyAudioEnabled', 194, 'PALMKNIHY_AUDIO_ENABLED', 'false'),
	('EXT_ZDROJE', 'LevnaknihovnaEnabled', 195, 'LEVNAKNIHOVNA_ENABLED', 'false'),
	('EXT_ZDROJE', 'FlexibooksEnabled', 196, 'FLEXIBOOKS_ENABLED', 'false'),
	('EXT_ZDROJE', 'ExtLoansCheckDebts', 197, 'EXT_LOANS_CHECK_DEBTS', 'false'),
	('OPAC_RECORD', 'TemplateRecordCarousel', 198, 'NEWS_TEMPLATE', null),
	('OPAC_SEARCH', 'DefaultMaxAgeOfNewsSearch', 199, 'NEWS_SEARCH_MAX_AGE', null),
	('record.detail', 'fieldCacheEnabled', 200, 'RECORD_DETAIL_FIELD_CACHE_ENABLED', 'false'),
	('record.detail', 'portaroLoad', 201, 'PORTARO_DETAIL_LOAD_ENABLED', 'false'),
	('record.detail', 'unknownFieldTypeCreationDisabledFor', 202, 'UNKNOWN_FIELD_TYPE_CREATION_DISABLED_FOR', null),
	('record.detail', 'portaroRecordFieldLoad', 203, 'PORTARO_DETAIL_RECORD_FIELD_LOAD_ENABLED', 'false'),
	('record.detail', 'appserverPortaroReulozeniFromRecordField', 204, 'APPSERVER_PORTARO_REULOZENI_FROM_RECORD_FIELD_ENABLED', 'false'),
	('record', 'cyrillic', 205, 'CYRILLIC_ENABLED', 'false'),
	('OPAC', 'ForbiddenRecordStatuses', 206, 'FORBIDDEN_RECORD_STATUSES', ''),
	('OPAC_RECORD', 'ForbiddenRecords', 207, 'FORBIDDEN_RECORDS', ''),
	('OPAC', 'FondyAutorit', 208, 'AUTHORITY_FONDS', ''),
	('OPAC', 'FondyDokumentu', 209, 'DOCUMENT_FONDS', ''),
	('record.holding', 'holdingAssignableFromContexts', 210, 'HOLDING_ASSIGNABLE_FROM_CONTEXTS', ''),
	('search', 'forceDisableSearchInRootDataset', 211, 'FORCE_DISABLE_SEARCH_IN_ROOT_DATASET', 'false'),
	('record.search.newest', 'viewName', 212, 'NEWEST_SEARCH_VIEW_NAME', null),
	('record.search.newest', 'exemplarStatuses', 213, 'NEWS_EXEMPLAR_STATUSES', null),
	('record.search.index', 'authorityIndexPrefixesByFonds', 214, 'AUTHORITY_INDEX_PREFIXES_BY_FONDS', null),
	('record.search.index', 'authorityIndexDefaultPrefix', 215, 'AUTHORITY_INDEX_DEFAULT_PREFIX', null),
	('record.status', 'editLockThreshold', 216, 'EDIT_LOCK_THRESHOLD', null),
	('record.search.newest.slider', 'departments', 217, 'NEWS_SLIDER_BUILDINGS', ''),
	('record.search.newest.slider', 'preferWithCover', 218, 'NEWS_WITH_COVER_PREFERING_ENABLED', 'false'),
	('record.search.newest.slider', 'presearchedCount', 219, 'NEWS_SLIDER_PRESEARCHED_COUNT', '20'),
	('record.search.newest.slider', 'showedCount', 220, 'NEWS_SLIDER_SHOWED_COUNT', '10'),
	('record.search.newest.slider', 'includePeriodicals', 221, 'NEWS_INCLUDE_PERIODICAL_FONDS_ENABLED', 'false'),
	('KATALOGIZACE', 'KODOZNACENIZAZNAMU', 222, 'RECORD_CODE_LABELING_FORMAT', null),
	('KATALOGIZACE', 'KODOZNACENIKNIHOVNY', 223, 'LIBRARY_CODE_LABELING', null),
	('KATALOGIZACE', 'GENEROVAT001', 224, 'GENERATE_001', 'false'),
	('KATALOGIZACE', 'GENEROVAT003', 225, 'GENERATE_003', 'false'),
	('file', 'blobDirEnabled', 226, 'BLOB_DIR_ENABLED', 'false'),
	('file', 'blobDir', 227, 'BLOB_DIR', null),
	('file', 'blobDirFilesDirectLoad', 228, 'PORTARO_BLOB_DIR_FILES_DIRECT_LOAD', 'false'),
	('file', 'cleanUpFilesLastPath', 229, 'CLEAN_UP_FILES_LAST_PATH', null),
	('file', 'deleteFilesFromToDeleteEnabled', 230, 'DELETE_FILES_FROM_TO_DELETE_ENABLED', 'false'),
	('file', 'restoreFilesFromToDeleteEnabled', 231, 'RESTORE_FILES_FROM_TO_DELETE_ENABLED', 'false'),
	('file', 'thumbnailAppserverOmitEnabled', 232, 'THUMBNAIL_APPSERVER_OMIT_ENABLED', 'false'),
	('registration', 'externalFullRegistrationEnabled', 233, 'EXTERNAL_FULL_REGISTRATION_ENABLED', 'false'),
	('registration', 'notAutoExtendingCategories', 234, 'NOT_AUTO_EXTENDING_CATEGORIES_ON_REGISTRATION', ''),
	('user.readerAccount', 'retireeAgeLimit', 235, 'READER_ACCOUNT_RETIREE_AGE_LIMIT', null),
	('user.readerAccount', 'retireeReaderCategory', 236, 'READER_ACCOUNT_RETIREE_READER_CATEGORY_ID', null),
	('user.readerAccount', 'childAgeLimit', 237, 'READER_ACCOUNT_CHILD_AGE_LIMIT', null),
	('user.readerAccount', 'studentNotVerifiedAgeLimit', 238, 'READER_ACCOUNT_STUDENT_NOT_VERIFIED_AGE_LIMIT', null),
	('user.readerAccount', 'studentAgeLimit', 239, 'READER_ACCOUNT_STUDENT_AGE_LIMIT', null),
	('user.readerAccount', 'childReaderCategory', 240, 'READER_ACCOUNT_CHILD_READER_CATEGORY_ID', null),
	('user.readerAccount', 'studentReaderCategory', 241, 'READER_ACCOUNT_STUDENT_READER_CATEGORY_ID', null),
	('user.readerAccount', 'teacherReaderCategory', 242, 'READER_ACCOUNT_TEACHER_READER_CATEGORY_ID', null),
	('user.readerAccount', 'blindReaderCategory', 243, 'READER_ACCOUNT_BLIND_READER_CATEGORY_ID', null),
	('user.readerAccount', 'ztpReaderCategory', 244, 'READER_ACCOUNT_ZTP_READER_CATEGORY_ID', null),
	('user.readerAccount', 'childZtpReaderCategory', 245, 'READER_ACCOUNT_CHILD_ZTP_READER_CATEGORY_ID', null),
	('user.readerAccount', 'unchangeableReaderCategories', 246, 'READER_ACCOUNT_UNCHANGEABLE_READER_CATEGORIES', ''),
	('user.readerAccount', 'forcePaymentBeforeExtendingRegistrationPeriod', 247, 'FORCE_PAYMENT_BEFORE_EXTENDING_REGISTRATION_PERIOD', 'false'),
	('user.readerAccount', 'automaticReaderCategoryResolverEnabled', 248, 'ENABLE_AUTOMATIC_READER_CATEGORY_RESOLVER', 'false'),
	('user.readerAccount', 'internalSourceIsTrusted', 249, 'INTERNAL_SOURCE_IS_TRUSTED', 'false'),
	('user.readerAccount', 'addNoteForExternalRegistration', 250, 'ADD_NOTE_FOR_EXTERNAL_REGISTRATION', 'false'),
	('user.readerAccount', 'procedureNameForCustomFullRegistrationBarcode', 251, 'PROCEDURE_NAME_FOR_CUSTOM_FULL_REGISTRATION_BARCODE', null),
	('user', 'userWithNetIdIsExternal', 252, 'USER_WITH_NET_ID_IS_EXTERNAL', 'false'),
	('user', 'userWithGuidIsExternal', 253, 'USER_WITH_GUID_IS_EXTERNAL', 'false'),
	('user', 'discountRequestEnabled', 254, 'USER_DISCOUNT_REQUEST_ENABLED', 'false'),
	('user', 'newDiscountRequestNotifyEmail', 255, 'USER_NEW_DISCOUNT_REQUEST_NOTIFY_EMAIL', null),
	('user', 'noInternetAccessForFullRegistrationUser', 256, 'NO_INTERNET_ACCESS_FOR_FULL_REGISTRATION_USER', 'false'),
	('user', 'disableAutomaticRegistrationDebtGeneration', 257, 'DISABLE_AUTOMATIC_REGISTRATION_DEBT_GENERATION', 'false'),
	('user', 'passwordRegex', 258, 'USER_PASSWORD_REGEX', null),
	('user', 'barcodeCoreMaxLength', 259, 'USER_BARCODE_CORE_MAX_LENGTH', null),
	('user', 'defaultDepartment', 260, 'USER_DEFAULT_DEPARTMENT', null),
	('user', 'barcodePrefix', 261, 'USER_BARCODE_PREFIX', null),
	('user', 'employeeReaderCategories', 262, 'EMPLOYEE_READER_CATEGORIES', ''),
	('user', 'barcodeTypes', 263, 'USER_BARCODE_TYPES', ''),
	('user', 'createLinkedUserRecord', 264, 'CREATE_LINKED_USER_RECORD', 'false'),
	('ill', 'portaroProcessEnabled', 265, 'ILL_PORTARO_PROCESS_ENABLED', 'false'),
	('ill', 'defaultSeekingProcessDepartment', 266, 'DEFAULT_SEEKING_PROCESS_DEPARTMENT', null),
	('ill', 'defaultProvisionProcessDepartment', 267, 'DEFAULT_PROVISION_PROCESS_DEPARTMENT', null),
	('ill', 'libraryNameGenerationMode', 268, 'LIBRARY_NAME_GENERATION_MODE', null),
	('ill', 'libraryNameSiglaInsertionMode', 269, 'LIBRARY_NAME_SIGLA_INSERTION_MODE', null),
	('ill', 'defaultRequestInterestDays', 270, 'DEFAULT_MVS_REQUEST_INTEREST_DAYS', null),
	('ill', 'activeEnabled', 271, 'MVS_ACTIVE_ENABLED', 'false'),
	('ill', 'passiveEnabled', 272, 'MVS_PASSIVE_ENABLED', 'false'),
	('ill', 'providersRegistrationEnabled', 273, 'PROVIDERS_REGISTRATION_ENABLED', 'false'),
	('ill', 'defaultLibraryReaderCategory', 274, 'DEFAULT_LIBRARY_READER_CATEGORY', null),
	('ill', 'defaultLoanCategory', 275, 'DEFAULT_LOAN_CATEGORY', null),
	('ill', 'commonReferenceNumberTemplate', 276, 'COMMON_REFERENCE_NUMBER_TEMPLATE', null),
	('ill', 'seekerReferenceNumberTemplate', 277, 'SEEKED_SEEKING_SEEKER_REFERENCE_NUMBER_TEMPLATE', null),
	('ill', 'providerReferenceNumberTemplate', 278, 'PROVIDED_SEEKING_PROVIDER_REFERENCE_NUMBER_TEMPLATE', null),
	('ill', 'referenceNumbersByYear', 279, 'REFERENCE_NUMBERS_BY_YEAR', 'false'),
	('ill', 'amountType', 280, 'MVS_AMOUNT_TYPE_ID', null),
	('auth.bankid', 'enabled', 281, 'BANKID_ENABLED', 'false'),
	('auth.bankid', 'sandboxEnabled', 282, 'BANKID_SANDBOX_ENABLED', 'false'),
	('auth.bankid', 'oidcIssuerLocation', 283, 'BANKID_OIDC_ISSUER_LOCATION', null),
	('auth.bankid', 'clientId', 284, 'BANKID_CLIENT_ID', null),
	('auth.bankid', 'clientSecret', 285, 'BANKID_CLIENT_SECRET', null),
	('auth.bankid', 'requiredProperties', 286, 'BANKID_REQUIRED_PROPS', ''),
	('auth.bankid', 'scopes', 287, 'BANKID_SCOPES', ''),
	('auth.bankid', 'minimalAgeNonAdultCanHaveForRegistration', 288, 'BANKID_REGISTRATION_ACCEPTABLE_AGE', null),
	('auth.bankid', 'departmentForRedirectUrl', 289, 'BANKID_DEPARTMENT_FOR_REDIRECT_URL', null),
	('auth.cas', 'enabled', 290, 'CAS_ENABLED', 'false'),
	('auth.cas', 'systemUrl', 291, 'CAS_SYSTEM_URL', null),
	('auth.cas', 'loginUrl', 292, 'CAS_LOGIN_URL', null),
	('auth.cas', 'ticketValidatorProtocol', 293, 'CAS_TICKET_VALIDATOR_PROTOCOL', null),
	('auth.cas', 'userIdentifier', 294, 'CAS_USER_IDENTIFIER', null),
	('auth.cas', 'userAssertionAttribute', 295, 'CAS_USER_ASSERTION_ATTRIBUTE', null),
	('auth.first', 'enabled', 296, 'USER_CREDENTIALS_REGISTRATION_ENABLED', 'false'),
	('OPAC_USER', 'CredentialsRegistrationIdentifierProps', 297, 'USER_CREDENTIALS_REGISTRATION_IDENTIFIER_PROPS', ''),
	('auth.ezak', 'systemUrl', 298, 'EZAK_SYSTEM_URL', null),
	('auth.ezak', 'enabled', 299, 'EZAK_ENABLED', 'false'),
	('auth.ldap', 'enabled', 300, 'LDAP_ENABLED', 'false'),
	('auth.ldap', 'baseDNs', 301, 'LDAP_BASE_DNS', null),
	('auth.ldap', 'userSearchFilterTemplate', 302, 'LDAP_USER_SEARCH_FILTER_TEMPLATE', null),
	('auth.mojeid', 'enabled', 303, 'MOJEID_ENABLED', 'false'),
	('auth.mojeid', 'sandboxEnabled', 304, 'MOJEID_SANDBOX_ENABLED', 'false'),
	('auth.mojeid', 'clientId', 305, 'MOJEID_CLIENT_ID', null),
	('auth.mojeid', 'clientSecret', 306, 'MOJEID_CLIENT_SECRET', null),
	('auth.mojeid', 'requiredProperties', 307, 'MOJEID_REQUIRED_PROPS', ''),
	('auth.mojeid', 'trustedProperties', 308, 'MOJEID_TRUSTED_PROPS', null),
	('auth.mojeid', 'claims', 309, 'MOJEID_CLAIMS', ''),
	('auth.mojeid', 'departmentForRedirectUrl', 310, 'MOJEID_DEPARTMENT_FOR_REDIRECT_URL', null),
	('auth.mfa', 'enabled', 311, 'SECOND_FACTOR_ENABLED', 'false'),
	('auth.google', 'enabled', 312, 'GOOGLE_ENABLED', 'false'),
	('auth.google', 'clientId', 313, 'GOOGLE_CLIENT_ID', null),
	('auth.google', 'clientSecret', 314, 'GOOGLE_CLIENT_SECRET', null),
	('auth.google', 'departmentForRedirectUrl', 315, 'GOOGLE_DEPARTMENT_FOR_REDIRECT_URL', null),
	('auth.facebook', 'enabled', 316, 'FACEBOOK_ENABLED', 'false'),
	('auth.facebook', 'clientId', 317, 'FACEBOOK_CLIENT_ID', null),
	('auth.facebook', 'clientSecret', 318, 'FACEBOOK_CLIENT_SECRET', null),
	('auth.facebook', 'departmentForRedirectUrl', 319, 'FACEBOOK_DEPARTMENT_FOR_REDIRECT_URL', null),
	('auth.saml2.idp', 'enabled', 320, 'SAML2_IDENTITY_PROVIDER_ENABLED', 'false'),
	('auth.saml2.idp', 'entityId', 321, 'SAML2_IDENTITY_PROVIDER_ENTITY_ID', null),
	('auth.saml2.idp', 'attributesConfirmationEnabled', 322, 'SAML2_IDENTITY_PROVIDER_ATTRIBUTES_CONFIRMATION_ENABLED', 'false'),
	('auth.saml2.idp', 'authNRequestSignatureRequired', 323, 'SAML2_IDENTITY_PROVIDER_AUTH_REQUEST_SIGNATURE_REQUIRED', 'false'),
	('auth.saml2.idp', 'scopeDomain', 324, 'SAML2_IDENTITY_PROVIDER_SCOPE_DOMAIN', null),
	('auth.saml2.idp', 'technicalContactPersonId', 325, 'SAML2_IDENTITY_PROVIDER_CONTACT_PERSON_ID', null),
	('auth.saml2.idp', 'userLibraryIdUserIdentifier', 326, 'SAML2_IDENTITY_PROVIDER_USER_LIBRARY_ID_USER_IDENTIFIER', null),
	('auth.saml2.idp', 'allowInvalidRegistrationUsers', 327, 'SAML2_IDENTITY_PROVIDER_ALLOW_INVALID_REGISTRATION_USERS', 'false'),
	('auth.saml2.sp', 'enabled', 328, 'SAML2_SERVICE_PROVIDER_ENABLED', 'false'),
	('auth.saml2.sp', 'entityId', 329, 'SAML2_SERVICE_PROVIDER_IDP_ENTITY_ID', null),
	('auth.saml2.sp', 'idpSSOLocation', 330, 'SAML2_SERVICE_PROVIDER_IDP_SSO_LOCATION', null),
	('auth.saml2.sp', 'idpCertificate', 331, 'SAML2_SERVICE_PROVIDER_IDP_CERTIFICATE', null),
	('auth.saml2.sp', 'userIdentifyingAttributeName', 332, 'SAML2_SERVICE_PROVIDER_USER_IDENTIFYING_ATTRIBUTE_NAME', null),
	('auth.email', 'enabled', 333, 'EMAIL_AUTH_ENABLED', 'false'),
	('auth.email', 'testingModeEnabled', 334, 'EMAIL_AUTH_TESTING_MODE', 'false'),
	('verbisboxer', 'enabled', 335, 'VERBISBOXER_ENABLED', 'false'),
	('verbisboxer', 'onTheFlyLoansEnabled', 336, 'VERBISBOXER_ON_THE_FLY_LOANS_ENABLED', 'false'),
	('verbisboxer', 'onTheFlyReturnsEnabled', 337, 'VERBISBOXER_ON_THE_FLY_RETURNS_ENABLED', 'false'),
	('verbisboxer', 'apiUrl', 338, 'VERBISBOXER_API_URL', null),
	('verbisboxer', 'apiTokenUrl', 339, 'VERBISBOXER_API_TOKEN_URL', null),
	('verbisboxer', 'apiClientId', 340, 'VERBISBOXER_API_CLIENT_ID', null),
	('verbisboxer', 'apiClientSecret', 341, 'VERBISBOXER_API_CLIENT_SECRET', null),
	('payment', 'departmentHierarchyEnabled', 342, 'DEPARTMENT_HIERARCHY_ENABLED', 'false'),
	('payment', 'creditEnabled', 343, 'PAYMENT_CREDIT_ENABLED', 'false'),
	('oai', 'documentIdPattern', 344, 'DOCUMENT_ID_PATTERN', null),
	('oai', 'authorityIdPattern', 345, 'AUTHORITY_ID_PATTERN', null),
	('oai', 'pageSize', 346, 'PAGE_SIZE', null),
	('erp', 'workReportEnabled', 347, 'WORK_REPORT_ENABLED', 'false'),
	('erp', 'homepageLinkCards', 348, 'ERP_HOMEPAGE_LINK_CARDS', null),
	('erp', 'customDataViewPages', 349, 'ERP_CUSTOM_DATA_VIEW_PAGES', null),
	('backup.postgres', 'enabled', 350, 'BACKUP_POSTGRES_ENABLED', 'false'),
	('backup.postgres', 'uziv', 351, 'BACKUP_POSTGRES_UZIV', null),
	('backup.postgres', 'blobs', 352, 'BACKUP_POSTGRES_BLOBS', 'false'),
	('integ.alive', 'enabled', 353, 'ALIVE_VERIFY_ENABLED', 'false'),
	('integ.alive', 'apiUrl', 354, 'ALIVE_VERIFY_API_URL', null),
	('integ.alive', 'apiUsername', 355, 'ALIVE_VERIFY_API_USER', null),
	('integ.alive', 'apiPassword', 356, 'ALIVE_VERIFY_API_PASSWORD', null),
	('integ.alive', 'discountId', 357, 'ALIVE_VERIFY_DISCOUNT_ID', null),
	('integ.bakalari', 'enabled', 358, 'BAKALARI_ENABLED', 'false'),
	('integ.bakalari', 'apiUrl', 359, 'BAKALARI_API_URL', null),
	('integ.bakalari', 'apiUsername', 360, 'BAKALARI_API_USER', null),
	('integ.bakalari', 'apiPassword', 361, 'BAKALARI_API_PASSWORD', null),
	('integ.bakalari.user', 'bakalariCtxPrefix', 362, 'BAKALARI_CTX_PREFIX', null),
	('integ.bakalari.user', 'studentReaderCategory', 363, 'BAKALARI_STUDENT_READER_CATEGORY', null),
	('integ.bakalari.user', 'teacherReaderCategory', 364, 'BAKALARI_TEACHER_READER_CATEGORY', null),
	('integ.bakalari.user', 'forcedSynchronizationByFullName', 365, 'BAKALARI_SYNC_BY_FULLNAME_ENABLED', 'false'),
	('integ.clickhouse', 'enabled', 366, 'CLICKHOUSE_ENABLED', 'false'),
	('integ.clickhouse', 'host', 367, 'CLICKHOUSE_HOST', null),
	('integ.clickhouse', 'port', 368, 'CLICKHOUSE_PORT', null),
	('integ.clickhouse', 'filename', 369, 'CLICKHOUSE_FILENAME', null),
	('integ.clickhouse', 'username', 370, 'CLICKHOUSE_USERNAME', null),
	('integ.clickhouse', 'password', 371, 'CLICKHOUSE_PASSWORD', null),
	('integ.cpk.api', 'enabled', 372, 'API_ENABLED', 'false'),
	('integ.cpk.api', 'baseUrl', 373, 'BASE_URL', null),
	('integ.cpk.api', 'institutionKey', 374, 'INSTITUTION_KEY', null),
	('integ.edookit', 'enabled', 375, 'EDOOKIT_ENABLED', 'false'),
	('integ.edookit', 'apiUrl', 376, 'EDOOKIT_API_URL', null),
	('integ.edookit', 'apiUsername', 377, 'EDOOKIT_API_USER', null),
	('integ.edookit', 'apiPassword', 378, 'EDOOKIT_API_PASSWORD', null),
	('integ.edookit.user', 'edookitCtxPrefix', 379, 'EDOOKIT_CTX_PREFIX', null),
	('integ.edookit.user', 'studentReaderCategory', 380, 'EDOOKIT_STUDENT_READER_CATEGORY', null),
	('integ.edookit.user', 'teacherReaderCategory', 381, 'EDOOKIT_TEACHER_READER_CATEGORY', null),
	('integ.edookit.user', 'emailGeneratorEnabled', 382, 'EDOOKIT_EMAIL_GENERATOR_ENABLED', 'false'),
	('integ.edookit.user', 'emailDomain', 383, 'EDOOKIT_EMAIL_DOMAIN', null),
	('integ.edupage', 'enabled', 384, 'EDUPAGE_ENABLED', 'false'),
	('integ.edupage', 'apiUrl', 385, 'EDUPAGE_API_URL', null),
	('integ.edupage', 'apiKey', 386, 'EDUPAGE_API_KEY', null),
	('integ.edupage.user', 'edupageCtxPrefix', 387, 'EDUPAGE_CTX_PREFIX', null),
	('integ.edupage.user', 'studentReaderCategory', 388, 'EDUPAGE_STUDENT_READER_CATEGORY', null),
	('integ.edupage.user', 'teacherReaderCategory', 389, 'EDUPAGE_TEACHER_READER_CATEGORY', null),
	('integ.edupage.user', 'deduplicationByBakalariIdEnabled', 390, 'EDUPAGE_DEDUPLICATION_BY_BAKALARI_ID_ENABLED', 'false'),
	('integ.ifis', 'enabled', 391, 'IFIS_ENABLED', 'false'),
	('integ.ifis', 'soapUrl', 392, 'IFIS_SOAP_URL', null),
	('integ.ifis', 'username', 393, 'IFIS_SOAP_ENVELOPE_USERNAME', null),
	('integ.ifis', 'password', 394, 'IFIS_SOAP_ENVELOPE_PASSWORD', null),
	('integ.ldap', 'enabled', 395, 'INTEG_LDAP_ENABLED', 'false'),
	('integ.ldap.sync', 'enabled', 396, 'SYNC_LDAP_ENABLED', 'false'),
	('integ.ldap.sync', 'baseDN', 397, 'LDAP_SYNC_BASE_DNS', null),
	('integ.ldap.sync', 'groupSearchBase', 398, 'LDAP_SYNC_GROUP_SEARCH_BASE', null),
	('integ.ldap.sync', 'syncIdAttribute', 399, 'LDAP_SYNC_ID_ATTRIBUTE', null),
	('integ.ldap', 'url', 400, 'LDAP_URL', null),
	('integ.ldap', 'certificateVerificationEnabled', 401, 'LDAP_CERTIFICATE_VERIFICATION_ENABLED', 'false'),
	('integ.ldap', 'contextConnectUserDN', 402, 'LDAP_CONTEXT_CONNECT_USER_DN', null),
	('integ.ldap', 'contextConnectUserPassword', 403, 'LDAP_CONTEXT_CONNECT_USER_PASSWORD', null),
	('integ.ldap.sync', 'ldapReaderGroupName', 404, 'LDAP_READER_GROUP_NAME', null),
	('integ.ldap.sync', 'ldapLibrarianGroupName', 405, 'LDAP_LIBRARIAN_GROUP_NAME', null),
	('integ.obalkyknih', 'enabled', 406, 'OBALKYKNIH_ENABLED', 'false'),
	('obalkyknih', 'enabled', 407, 'OBALKYKNIH_AS_ENABLED', 'false'),
	('obalkyknih', 'downloadTocScan', 408, 'OBALKYKNIH_DOWNLOAD_TOC_SCAN', 'false'),
	('obalkyknih', 'downloadTocScanPreview', 409, 'OBALKYKNIH_DOWNLOAD_TOC_SCAN_PREVIEW', 'false'),
	('obalkyknih', 'downloadReferencesScan', 410, 'OBALKYKNIH_DOWNLOAD_REFERENCES_SCAN', 'false'),
	('obalkyknih', 'rescanInterval', 411, 'OBALKYKNIH_RESCAN_INTERVAL', null),
	('integ.powerkey', 'enabled', 412, 'POWERKEY_ENABLED', 'false'),
	('integ.powerkey', 'dbConnectionString', 413, 'POWERKEY_DB_CONNECTION_STRING', null),
	('integ.powerkey', 'dbUsername', 414, 'POWERKEY_DB_USER', null),
	('integ.powerkey', 'dbPassword', 415, 'POWERKEY_DB_PASSWORD', null),
	('integ.reportserver', 'enabled', 416, 'REPORT_SERVER_ENABLED', null),
	('integ.reportserver', 'apiUrl', 417, 'REPORT_SERVER_API_URL', null),
	('integ.reportserver', 'rootDirectory', 418, 'REPORT_SERVER_ROOT_FOLDER', null),
	('integ.reportserver', 'apiReaderClientId', 419, 'REPORT_SERVER_READER_CLIENT_ID', null),
	('integ.reportserver', 'apiReaderClientToken', 420, 'REPORT_SERVER_READER_CLIENT_TOKEN', null),
	('integ.reportserver', 'apiEditorClientId', 421, 'REPORT_SERVER_EDITOR_CLIENT_ID', null),
	('integ.reportserver', 'apiEditorClientToken', 422, 'REPORT_SERVER_EDITOR_CLIENT_TOKEN', null),
	('integ.reportserver', 'recordRootDirectory', 423, 'REPORT_SERVER_RECORD_ROOT_FOLDER', null),
	('integ.sol', 'enabled', 424, 'SOL_ENABLED', 'false'),
	('integ.sol', 'apiUrl', 425, 'SOL_API_URL', null),
	('integ.sol', 'apiUsername', 426, 'SOL_API_USER', null),
	('integ.sol', 'apiPassword', 427, 'SOL_API_PASSWORD', null),
	('integ.sol.user', 'studentReaderCategory', 428, 'SOL_STUDENT_READER_CATEGORY', null),
	('integ.sol.user', 'teacherReaderCategory', 429, 'SOL_TEACHER_READER_CATEGORY', null),
	('integ.sol.user', 'syncByFirstAndSecondNameEnabled', 430, 'SOL_NAME_SYNCHRONIZATION_ENABLED', 'false'),
	('integ.sutin', 'enabled', 431, 'SUTIN_ENABLED', 'false'),
	('integ.sutin', 'dbConnectionString', 432, 'SUTIN_DB_CONNECTION_STRING', null),
	('integ.sutin', 'dbUsername', 433, 'SUTIN_DB_USER', null),
	('integ.sutin', 'dbPassword', 434, 'SUTIN_DB_PASSWORD', null),
	('integ.unis', 'enabled', 435, 'UNIS_ENABLED', 'false'),
	('integ.unis', 'apiUrl', 436, 'UNIS_API_URL', null),
	('integ.unis', 'apiUsername', 437, 'UNIS_API_USER', null),
	('integ.unis', 'apiPassword', 438, 'UNIS_API_PASSWORD', null),
	('integ.unob', 'enabled', 439, 'UNOB_ENABLED', 'false'),
	('integ.unob', 'apiUrl', 440, 'UNOB_API_URL', null),
	('integ.unob', 'apiUsername', 441, 'UNOB_API_USER', null),
	('integ.unob', 'apiPassword', 442, 'UNOB_API_PASSWORD', null),
	('integ.unob', 'apiKey', 443, 'UNOB_API_KEY', null),
	('integ.ziskej', 'enabled', 444, 'ENABLED', 'false'),
	('integ.ziskej', 'seekingEnabled', 445, 'SEEKING_ENABLED', 'false'),
	('integ.ziskej', 'provisionEnabled', 446, 'PROVISION_ENABLED', 'false'),
	('integ.ziskej', 'webUrl', 447, 'WEB_URL', null),
	('integ.ziskej', 'apiUrl', 448, 'API_URL', null),
	('integ.ziskej', 'apiPassword', 449, 'API_PASSWORD', null),
	('ncip', 'clientAuthenticationRequired', 450, 'NCIP_CLIENT_AUTHENTICATION_REQUIRED', 'false'),
	('ncip', 'userIdentifier', 451, 'NCIP_USER_IDENTIFIER', null),
	('record.export', 'field910ExistingRemovingEnabled', 452, 'FIELD_910_IN_MARC_EXPORT_EXISTING_REMOVING_ENABLED', 'false'),
	('record.export', 'field910AddingEnabled', 453, 'FIELD_910_IN_MARC_EXPORT_ADDING_ENABLED', 'false'),
	('record.export', 'cpkExportEnabled', 454, 'CPK_EXPORT_ENABLED', 'false'),
	('record.export', 'cpkExportExemplarsEnabled', 455, 'CPK_EXPORT_EXEMPLARS_ENABLED', 'false'),
	('record.export', 'attachmentsInMarcExportEnabled', 456, 'ATTACHMENTS_IN_MARC_EXPORT_ENABLED', 'false'),
	('record.export', 'mediaViewerLinkInMarcExportEnabled', 457, 'MEDIA_VIEWER_LINK_IN_MARC_EXPORT_ENABLED', 'false'),
	('sip2', 'enabled', 458, 'SIP2_ENABLED', 'false'),
	('sip2', 'port', 459, 'SIP2_PORT', null),
	('sip2', 'terminalPassword', 460, 'SIP2_TERMINAL_PASSWORD', null),
	('sip2', 'context', 461, 'SIP2_CONTEXT', null),
	('sip2', 'institution', 462, 'SIP2_INSTITUTION_ID', null),
	('sip2.user', 'identifier', 463, 'SIP2_USER_IDENTIFIER', null),
	('sip2.user', 'strictIdentifierEnabled', 464, 'SIP2_STRICT_USER_IDENTIFIER_ENABLED', 'false'),
	('sip2.lending', 'forbiddenReaderCategories', 465, 'SIP2_FORBIDDEN_LENDING_READER_CATEGORIES', ''),
	('sip2.lending', 'allowedLocationsEnabled', 466, 'SIP2_ALLOWED_LENDING_LOCATIONS_ENABLED', 'false'),
	('sip2.lending', 'allowedLocations', 467, 'SIP2_ALLOWED_LENDING_LOCATIONS', ''),
	('sip2.lending', 'forbiddenLocations', 468, 'SIP2_FORBIDDEN_LENDING_LOCATIONS', ''),
	('sip2.lending', 'forbiddenLoanCategories', 469, 'SIP2_FORBIDDEN_LOAN_CATEGORIES', ''),
	('sip2.lending', 'maxPriceEnabled', 470, 'SIP2_LENDING_EXEMPLAR_MAX_PRICE_ENABLED', 'false'),
	('sip2.lending', 'maxPrice', 471, 'SIP2_LENDING_EXEMPLAR_MAX_PRICE', null),
	('sip2.lending', 'allowedExemplarStatusesEnabled', 472, 'SIP2_ALLOWED_LENDING_EXEMPLAR_STATUSES_ENABLED', 'false'),
	('sip2.lending', 'allowedExemplarStatuses', 473, 'SIP2_ALLOWED_LENDING_EXEMPLAR_STATUSES', ''),
	('sip2.lending', 'lentInPastFVConfirmationEnabled', 474, 'SIP2_LENT_IN_PAST_CONFIRMATION_ENABLED', 'false'),
	('sip2.lending', 'relaxedDebtLimitValue', 474, 'SIP2_LENDING_RELAXED_DEBT_LIMIT_VALUE', '0'),
	('sip2.lending', 'relaxedDebtLimitAmountTypes', 474, 'SIP2_LENDING_RELAXED_DEBT_LIMIT_AMOUNT_TYPES', ''),
	('sip2.lending', 'maxOneExemplarOfOneRecord', 474, 'SIP2_LENDING_MAX_ONE_EXEMPLAR_OF_ONE_RECORD_ENABLED', 'false'),
	('sip2.itemInfo', 'holdPatronIdInItemPropertiesEnabled', 475, 'SIP2_HOLD_PATRON_ID_IN_ITEM_PROPERTIES_ENABLED', 'false'),
	('sip2.itemInfo', 'loanMediumInItemPropertiesEnabled', 476, 'SIP2_LOAN_MEDIUM_IN_ITEM_PROPERTIES_ENABLED', 'false'),
	('sip2.returning', 'bookedRecordsReturningEnabled', 477, 'SIP2_BOOKED_RECORDS_RETURNING_ENABLED', 'false'),
	('sip2.returning', 'sortBinIdProcedureEnabled', 478, 'SIP2_SORT_BIN_PROCEDURE_ENABLED', 'false'),
	('sip2.renewing', 'patronInformationTriggerRenewal', 479, 'SIP2_PATRON_INFORMATION_TRIGGER_RENEWAL_ENABLED', 'false'),
	('payment.gateway', 'forbiddenPaymentTypes', 480, 'FORBIDDEN_GATEWAY_PAYMENT_TYPES', ''),
	('payment.gateway', 'allowedUsers', 481, 'GATEWAY_ALLOWED_USER_IDS', ''),
	('payment.gateway', 'termsAndConditionsUrl', 482, 'TERMS_AND_CONDITIONS_URL', null),
	('integ.gopay', 'enabled', 483, 'GOPAY_ENABLED', 'false'),
	('integ.gopay', 'apiUrl', 484, 'GOPAY_API_URL', null),
	('integ.gopay', 'clientId', 485, 'GOPAY_CLIENT_ID', null),
	('integ.gopay', 'clientSecret', 486, 'GOPAY_CLIENT_SECRET', null),
	('integ.gopay', 'goId', 487, 'GOPAY_GO_ID', null),
	('integ.gpwebpay', 'enabled', 488, 'GPWEBPAY_ENABLED', 'false'),
	('integ.gpwebpay', 'orderUrl', 489, 'GPWEBPAY_ORDER_URL', null),
	('integ.gpwebpay', 'merchantNumber', 490, 'GPWEBPAY_MERCHANT_NUMBER', null),
	('integ.csobgw', 'enabled', 491, 'CSOBGW_ENABLED', 'false'),
	('integ.csobgw', 'prodEnabled', 492, 'CSOBGW_PROD_ENVIROMENT', 'false'),
	('integ.csobgw', 'merchantId', 493, 'CSOBGW_MERCHANT_ID', null),
	('payment.terminal.virtual', 'enabled', 494, 'TERMINAL_VIRTUAL_ENABLED', 'false'),
	('gui.theming', 'headerBackgroundColor', 495, 'HEADER_BACKGROUND_COLOR', null),
	('gui.theming', 'headerTextColor', 496, 'HEADER_TEXT_COLOR', null),
	('gui.theming', 'headerLinkColor', 497, 'HEADER_LINK_COLOR', null),
	('gui.theming', 'mainMenuBackgroundColor', 498, 'MAIN_MENU_BACKGROUND_COLOR', null),
	('gui.theming', 'mainMenuTextColor', 499, 'MAIN_MENU_TEXT_COLOR', null),
	('gui.theming', 'mainMenuHighlightBackgroundColor', 500, 'MAIN_MENU_HIGHLIGHT_BACKGROUND_COLOR', null),
	('gui.theming', 'mainMenuHighlightTextColor', 501, 'MAIN_MENU_HIGHLIGHT_TEXT_COLOR', null),
	('gui.theming', 'globalSearchButtonColor', 502, 'GLOBAL_SEARCH_BUTTON_COLOR', null),
	('gui.theming', 'tableHeaderAccentColor', 503, 'TABLE_HEADER_ACCENT_COLOR', null),
	('gui.theming', 'selectedTabHighlightColor', 504, 'SELECTED_TAB_HIGHLIGHT_COLOR', null),
	('gui.components', 'subSearchLinks', 505, 'SUB_SEARCH_LINKS', ''),
	('gui.document.tabPriority', 'exemplars', 506, 'EXEMPLARS', null),
	('gui.document.tabPriority', 'articles', 507, 'ARTICLES', null),
	('gui.document.tabPriority', 'parts', 508, 'PARTS', null),
	('gui.document.tabPriority', 'citation', 509, 'CITATION', null),
	('gui.document.tabPriority', 'none', 510, 'NONE', null),
	('gui.document.tabPriority', 'toc', 511, 'TOC', null),
	('gui.document.tabPriority', 'detail', 512, 'DETAIL', null),
	('gui.document.tabPriority', 'marc', 513, 'MARC', null),
	('gui.document.tabPriority', 'loans', 514, 'LOANS', null),
	('gui.document.tabPriority', 'operations', 515, 'OPERATIONS', null),
	('gui.layouts', 'recordDetail', 516, 'LAYOUT_RECORD_DETAIL', null),
	('gui.layouts', 'documentDetail', 517, 'LAYOUT_DOCUMENT_DETAIL', null),
	('gui.layouts', 'authorityDetail', 518, 'LAYOUT_AUTHORITY_DETAIL', null),
	('gui.layouts', 'userAccount', 519, 'LAYOUT_USER_ACCOUNT', null),
	('integ.sutin', 'sutinLayout', 520, 'SUTOR_SUTIN_LAYOUT_ENABLED', 'false'),
	('gui.barcodeCards', 'enabled', 521, 'BARCODE_CARDS_ENABLED', 'false'),
	('gui.barcodeCards', 'backgroundImageEnabled', 522, 'BARCODE_CARD_BACKGROUND_IMAGE_ENABLED', 'false'),
	('gui.barcodeCards', 'logoImageEnabled', 523, 'BARCODE_CARD_LOGO_IMAGE_ENABLED', 'false'),
	('gui.barcodeCards', 'cardBackgroundColor', 524, 'BARCODE_CARD_BACKGROUND_COLOR', null),
	('gui.barcodeCards', 'cardTextColor', 525, 'BARCODE_CARD_TEXT_COLOR', null),
	('gui.barcodeCards', 'cardLabelColor', 526, 'BARCODE_CARD_LABEL_COLOR', null);

-- the installation's serial code on the root department (read at start; no licence key is set)
insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('KPWIN', 'SERIAL', 1, 'LOCAL');

-- the program's own system user (software OPAC), which anonymous requests act as
insert into event (id, code, create_date, initiator_user_id, department_id) values ('00000000-0000-4000-8000-000000000001', 'user-creation', now(), 1, 1);
-- the library of the start rows is an active department (a department not active yet gets the notice of its creation)
update def_pujc set creation_event_id = '00000000-0000-4000-8000-000000000001', activation_event_id = '00000000-0000-4000-8000-000000000001' where id_pujc = 1;
insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values (1, 'OPAC', 'OPAC', 'OPAC', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001');
-- technical users the program finds by user name: SU, and the users of the BankID and MojeID sign-ins
insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values (2, 'SU', 'SU', 'SU', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), (3, 'BankID', 'BankID', 'bankid', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), (4, 'MojeID', 'MojeID', 'mojeid', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001');
insert into software (fk_uziv, nazev, web_crawler) values (1, 'OPAC', false), (2, 'SU', false), (3, 'BankID', false), (4, 'MojeID', false);
select setval('uzivatele_id_uziv_seq', (select max(id_uziv) from uzivatele));

-- file access types the code names by id (FileAccessType constants 1-5)
insert into def_fulltext_pristup (id_fulltext_pristup, nazev) values (1, 'Přístup povolen'), (2, 'Jen ke čtení'), (3, 'Jen ke čtení pro přihlášené'), (4, 'Jen pro knihovníky'), (5, 'Jen pro administrátory');
select setval('def_fulltext_pristup_id_fulltext_pristup_seq', 5);

-- record collection categories: favourites and private (ids the code names) and one public
insert into record_collection_category (id) values ('00000000-0000-4000-8000-000000000001'), ('00000000-0000-4000-8000-000000000002'), ('00000000-0000-4000-8000-000000000003');

-- the installation's own secret (JWT signing and message encryption key), made anew at each load
insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('KPWIN', 'SollaniaApiKey', 1, md5(random()::text));

-- texts (lokalizace): code, czech and english; fk_pujc null = for all departments
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.lokalizacniHlasky', null, false, 'Lokalizační hlášky', 'Localization texts'),
	('commons.Ano', null, false, 'Ano', 'Yes'),
	('commons.Ne', null, false, 'Ne', 'No'),
	('commons.Ulozit', null, false, 'Uložit', 'Save'),
	('commons.Zrusit', null, false, 'Zrušit', 'Cancel'),
	('commons.Hledat', null, false, 'Hledat', 'Search'),
	('commons.Katalog', null, false, 'Katalog', 'Catalogue');

-- the two top menu items under which the program adds its own items (record collections; loans), named by message codes
insert into opac_menu (id_opac_menu, fk_opac_menu, poradi, text, target, login_required, permission, gen, je_povol) values
	(14, null, 1, 'commons.Katalog', null, false, null, null, true),
	(10018, null, 2, 'loan.Vypujcky', null, true, null, null, true);
select setval('opac_menu_id_opac_menu_seq', (select max(id_opac_menu) from opac_menu));
-- catalogue and cataloguing (step 6a): defaults of settings the record detail requires (the start
-- rows name them without a value): the fields of the detail tab and the installation's own address
-- (links to records); an installation sets its own in ini_file
update ini_keys set defval = '20,22,100,245,250,260,264,300,500,700' where fk_sekce = 'OPAC_RECORD' and id_klic = 'DetailTabFields' and defval is null;
update ini_keys set defval = 'http://localhost:8080' where fk_sekce = 'OPAC' and id_klic = 'ServerUrl' and defval is null;
-- fields of types not defined in field_type are shown as unknown fields (none disabled)
update ini_keys set defval = 'none' where fk_sekce = 'record.detail' and id_klic = 'unknownFieldTypeCreationDisabledFor' and defval is null;
-- layouts of the document and authority detail pages: the default spacing and no parts of their own
update ini_keys set defval = '{"layout":{"settings":{"defaultRowWidth":"default","mainLayoutGap":"30px","columnGap":"30px","rowGap":"30px"},"parts":[],"props":null}}' where fk_sekce = 'gui.layouts' and id_klic in ('documentDetail', 'authorityDetail') and defval is null;
-- no "search elsewhere" links under a record detail (an empty JSON list; its one reader lists them)
update ini_keys set defval = '[]' where fk_sekce = 'OPAC_RECORD' and id_klic = 'SearchElsewhere' and defval is null;
-- order of the document detail tabs (lower first), in the order of their keys
update ini_keys set defval = (poradi - 505)::text where fk_sekce = 'gui.document.tabPriority' and defval is null;
-- no citation service (CitationServiceRoutingProxy: Off)
update ini_keys set defval = 'Off' where fk_sekce = 'OPAC_RECORD' and id_klic = 'CitationService' and defval is null;
-- holdings are assignable from the root department's context
update ini_keys set defval = '1' where fk_sekce = 'record.holding' and id_klic = 'holdingAssignableFromContexts' and coalesce(defval, '') = '';
-- settings of a yes/no default are yes/no values (the settings page shows and edits them as such)
update ini_keys set datovy_typ = 'BOOLEAN' where defval in ('true', 'false') and datovy_typ is null;
-- search sortings: by name (the default), author, year
update ini_keys set defval = 'PNAZEV,REZS_AUTOR,REZS_ROK' where fk_sekce = 'OPAC_SEARCH' and id_klic = 'Sortings' and coalesce(defval, '') = '';
-- authority search sorted by name
update ini_keys set defval = 'PNAZEV' where fk_sekce = 'OPAC_SEARCH' and id_klic = 'AuthoritySortings' and coalesce(defval, '') = '';
-- global search query: the keywords in any field of the record (PALL)
update ini_keys set defval = 'PALL:({q})' where fk_sekce = 'OPAC_SEARCH' and id_klic = 'VzorGlobalniHledaniPokus1' and coalesce(defval, '') = '';
-- global authority search query: the keywords in any field
update ini_keys set defval = 'PALL:({q})' where fk_sekce = 'OPAC_SEARCH' and id_klic = 'AuthorityGlobalSearchTemplate' and coalesce(defval, '') = '';
-- Readers, departments and permissions: the amount type of registration fees (PaymentConfig's
-- registrationFeeAmountTypeProvider reads id 5), which a reader's registration extension owes; it is
-- of the category of registration fees (5, as PaymentAmountsCalculator reads it)
insert into def_popl (id_popl, nazev, fk_typpopl, poradi, je_povol) values (5, 'Registrační poplatek', 5, 5, true) on conflict (id_popl) do nothing;
-- the system user OPAC, under whom isolated background work runs (e.g. the registration period a
-- new reader gets after saving), edits users as a librarian of the root department
insert into def_uziv (fk_uziv, uroven, je_povol, je_servis_www) values (1, 99, true, false);
insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (1, 1);
-- user preference keys the code names by id (UserPrefAccessor: 1 LOCALE ... 5 INTERNET_SERVICES_FORBIDDEN)
insert into uziv_prefs_keys (id_key, name, defval, datatype, structure) values (1, 'LOCALE', null, 'TEXT', null), (2, 'DEFAULT_BUILDING_TO_ORDER_ON', null, 'DEPARTMENT', null), (3, 'DEFAULT_BUILDINGS_TO_RESERVE_ON', null, 'DEPARTMENT', 'LIST'), (4, 'ANONYMIZATION_TIME', null, 'NUMBER', null), (5, 'INTERNET_SERVICES_FORBIDDEN', 'false', 'BOOLEAN', null);
select setval('uziv_prefs_keys_id_key_seq', 5);
-- the days before a registration's end from which it can be extended (UserRegistrationHelper reads
-- it throwing when not set; 30 is a guess)
update ini_keys set defval = '30' where fk_sekce = 'OPAC_USER' and id_klic = 'RegistrationPeriodExtensionThresholdDays';
-- the ordering and reserving types of the loan setting (numbers as text; the user detail view reads
-- them throwing when not set; 0 is a guess)
update ini_keys set defval = '0' where fk_sekce = 'OPAC_LOAN' and id_klic in ('OrderingType', 'ReservingType');
-- the user account layout (the user detail view reads it throwing when not set): no parts, the
-- same empty layout as the catalogue's detail layouts
update ini_keys set defval = '{"layout":{"settings":{"defaultRowWidth":"default","mainLayoutGap":"30px","columnGap":"30px","rowGap":"30px"},"parts":[],"props":null}}' where fk_sekce = 'gui.layouts' and id_klic = 'userAccount' and defval is null;
-- the newest documents are read from the view newest_documents (schema.sql)
update ini_keys set defval = 'newest_documents' where fk_sekce = 'record.search.newest' and id_klic = 'viewName' and coalesce(defval, '') = '';
-- sign-in: the technical users of the user-agent sign-in (WebConfig's evidedUserBotUserAgentRegistrations
-- finds them by these user names); all are web crawlers but the uptime monitor and the vendor's application
insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id)
	select name, name, name, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'
	from unnest(array['uptimerobot', 'verbisapplication', 'ahrefsbot', 'applelebot', 'bingbot', 'googlebot', 'mj12bot', 'petalbot', 'semrushbot', 'seznambot', 'yandexbot']) name;
insert into software (fk_uziv, nazev, web_crawler)
	select id_uziv, username, username not in ('uptimerobot', 'verbisapplication') from uzivatele
	where username in ('uptimerobot', 'verbisapplication', 'ahrefsbot', 'applelebot', 'bingbot', 'googlebot', 'mj12bot', 'petalbot', 'semrushbot', 'seznambot', 'yandexbot');
-- Stock and circulation (step 6b)
-- exemplar bar codes of any form, checked only by their length (the CUSTOM type); the key has no default and an exemplar save reads it
insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('EXEMP', 'ExemplarBarCodeType', 1, 'custom');
-- days a loan request stays wanted unless the reader says otherwise (no default in the key; the request form reads it)
insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_LOAN', 'DefaultLoanRequestInterestDays', 1, '30');
-- the exemplar column whose value names an exemplar's shelf map (the key has no default; the placement pages read it): its location
insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_EXEMP', 'ExemplarPlacementInfoProperty', 1, 'FK_LOKACE');
-- Record exports and OAI (step 8c)
-- the export whose OAI set id is "default": OAI requests naming no set harvest it (RecordExportConfig.defaultRecordExportProvider)
insert into record_export_filter (id, oai_set_id, oai_set_name, with_perio, with_nonperio, with_nonexemplared)
	values ('00000000-0000-4000-8000-000000000801', 'default', 'All records', true, true, true);

-- book-box stations and the web shell's page data (box)
-- colours of the web shell's theme and the ERP data view pages: the page data reads them as required settings
update ini_keys set defval = '#ffffff' where fk_sekce = 'gui.theming' and id_klic in ('headerBackgroundColor', 'mainMenuBackgroundColor');
update ini_keys set defval = '#000000' where fk_sekce = 'gui.theming' and id_klic in ('headerTextColor', 'mainMenuTextColor');
update ini_keys set defval = '#0066cc' where fk_sekce = 'gui.theming' and id_klic in ('headerLinkColor', 'globalSearchButtonColor', 'tableHeaderAccentColor', 'selectedTabHighlightColor');
update ini_keys set defval = '{"pages": []}' where fk_sekce = 'erp' and id_klic = 'customDataViewPages';
-- Sign-in jobs with mail and outside providers (step 7a/7b): the subjects of the password-reset
-- mail and of the mail with a sign-in verification code
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('login.resetPassword.mail.subject', null, false, 'Obnovení hesla', 'Password reset'),
	('login.sidechannelauthlinkmail.mail.subject', null, false, 'Ověření přihlášení', 'Sign-in verification');
-- the texts of the mail with a sign-in verification code (velocity/side-channel-auth-link-mail.vtl), in the user's language
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('mail.Greeting', null, false, 'Dobrý den,', 'Hello,'),
	('login.sidechannelauthlinkmail.mail.code', null, false, 'přihlášení potvrdíte kódem:', 'Confirm your sign-in with the code:'),
	('login.sidechannelauthlinkmail.mail.link', null, false, 'nebo odkazem:', 'or with the link:'),
	('login.sidechannelauthlinkmail.mail.validity', null, false, 'Kód je platný 5 minut. Pokud jste se nepřihlašovali, tento e-mail ignorujte.', 'The code is valid for 5 minutes. If you did not sign in, ignore this e-mail.')
	on conflict do nothing;
-- the texts of the password reset mail (velocity/user-password-reset-mail.vtl), in the language of the request
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('login.resetPassword.mail.request', null, false, 'obdrželi jsme žádost o obnovení hesla.', 'we have received a request to reset your password.'),
	('login.resetPassword.mail.requestOfAccount', null, false, 'obdrželi jsme žádost o obnovení hesla k účtu {0}.', 'we have received a request to reset the password of the account {0}.'),
	('login.resetPassword.mail.link', null, false, 'Nové heslo nastavíte na adrese:', 'Set your new password at:'),
	('login.resetPassword.mail.validity', null, false, 'Odkaz je platný 20 minut. Pokud jste o obnovení hesla nežádali, tento e-mail ignorujte.', 'The link is valid for 20 minutes. If you did not ask to reset your password, ignore this e-mail.')
	on conflict do nothing;
-- the refusal of a sign-in with an empty user name or password (FieldsNotFilledValidationException.throwIfNullOrEmpty)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.RequiredFieldNotFilled', null, false, 'Povinné pole není vyplněné', 'A required field is not filled')
	on conflict do nothing;
-- the texts of the receipt mailed to the payer of a paid payment (velocity/payment-receipt-mail.vtl), in the payer's language
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('payment.receiptMail.received', null, false, 'potvrzujeme přijetí platby', 'we confirm the receipt of the payment'),
	('payment.receiptMail.ofDate', null, false, 'ze dne', 'of'),
	('payment.receiptMail.for', null, false, 'za:', 'for:')
	on conflict do nothing;
-- the text of the mail with the records of a record collection (velocity/record-collection-mail.vtl), in the language of the request
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('recordCollections.recordCollectionMail.records', null, false, 'posíláme Vám záznamy ze seznamu', 'we send you the records of the list')
	on conflict do nothing;
-- the texts of the mail to a reader who registered himself (velocity/user-registration-success-mail.vtl), in his language
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('registrace.full.mail.greetingOf', null, false, 'Dobrý den {0},', 'Hello {0},'),
	('registrace.full.mail.thanks', null, false, 'děkujeme za registraci v knihovně.', 'thank you for registering at the library.'),
	('registrace.full.mail.login', null, false, 'Přihlašujete se jako {0}.', 'You sign in as {0}.'),
	('registrace.full.mail.activation', null, false, 'Účet aktivujete odkazem:', 'Activate your account with the link:')
	on conflict do nothing;
-- the texts of the mail to a reader who borrowed an e-book of an outside provider (velocity/external-loan-ready-mail.vtl), in his language
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('loan.external.mail.greetingOf', null, false, 'Dobrý den {0},', 'Hello {0},'),
	('loan.external.mail.lent', null, false, 'titul <b>{0}</b> je pro Vás vypůjčen. Otevřete jej odkazem:', 'the title <b>{0}</b> is lent to you. Open it with the link:')
	on conflict do nothing;
-- the text of the SDI mail of a reader's new records (velocity/documents-sdi.vtl), in the language of his request's department
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('sdi.mail.newRecords', null, false, 'v katalogu přibyly nové záznamy odpovídající Vašemu dotazu', 'new records matching your query have been added to the catalogue')
	on conflict do nothing;
-- the record operation types the program names by id (RecordOperationType; a record save logs them,
-- e.g. 29 when a department adopts a record); the descriptions are guesses from the constants' names
insert into def_vykony (id_vykon, popis) values
	(1, 'Založení'), (2, 'Editace'), (3, 'Vyřazení dokumentu'), (4, 'Změna stavu na dokončená katalogizace'), (5, 'Hromadná editace'),
	(6, 'Sloučení'), (7, 'Import'), (8, 'Smazání'), (9, 'Založení autority z dokumentu'), (10, 'Obnovení'), (11, 'Přeuložení'),
	(12, 'Změna stavu na nedokončená katalogizace'), (13, 'Změna stavu na odesláno do CASLIN'), (14, 'Změna stavu na přijato v CASLIN'),
	(15, 'Publikace webem'), (16, 'Změna fondu'), (17, 'Založení aplikací'), (18, 'Editace aplikací'), (21, 'Odblokování editace'),
	(23, 'Odeslání autority do národních autorit'), (24, 'Založení centrálním indexem'), (25, 'Editace centrálním indexem'),
	(26, 'Založení konceptu'), (28, 'Změna stavu na jiný'), (29, 'Převzetí záznamu'),
	(51, 'Založení exempláře'), (52, 'Editace exempláře'), (53, 'Smazání exempláře'), (54, 'Vyřazení exempláře'), (55, 'Obnovení vyřazeného exempláře')
	on conflict do nothing;
-- the exemplar statuses the program names by id (ExemplarConfig): a discarded exemplar gets 11 (e.g. the
-- not found exemplars of an inventory), a restored one 7, a deleted one 0; names and flags are guesses
insert into def_status (id_status, nazev, je_vypuc, je_reze) values (7, 'Obnovený', true, true), (11, 'Vyřazený', false, false), (0, 'Smazaný', false, false)
	on conflict do nothing;
-- Self-check and library protocols (step 8b)
-- the technical user SIP2 requests run as (Sip2ServerConfig finds it by this user name)
insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values ('SIP2 server', 'SIP2 server', 'verbissip2server', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001');
insert into software (fk_uziv, nazev, web_crawler) select id_uziv, 'SIP2 server', false from uzivatele where username = 'verbissip2server';
-- the SIP2 port: the start reads it with the on/off switch even when the server is off, and the key has no default (6001 is a guess)
update ini_keys set defval = '6001' where fk_sekce = 'sip2' and id_klic = 'port';
-- the user preference that lets a reader use self-check (UserPrefAccessor.SELFCHECK_ALLOWED, id 6; allowed by default is a guess)
insert into uziv_prefs_keys (id_key, name, defval, datatype, structure) values (6, 'SELFCHECK_ALLOWED', 'true', 'BOOLEAN', null);
select setval('uziv_prefs_keys_id_key_seq', 6);
-- the SIP2 technical user works as a librarian of the root department (returning over SIP2 asks the librarian's return permission)
insert into def_uziv (fk_uziv, uroven, je_povol, je_servis_www) select id_uziv, 99, true, false from uzivatele where username = 'verbissip2server';
insert into vaz_uziv_pujc (fk_uziv, fk_pujc) select id_uziv, 1 from uzivatele where username = 'verbissip2server';
-- readers' bar codes: Code 39 of up to 20 characters (the keys have no defaults and a reader lookup by bar code reads them; both values are guesses)
insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('user', 'barcodeTypes', 1, 'CODE_39'), ('user', 'barcodeCoreMaxLength', 1, '20');
-- texts of the SIP2 answers (the wording is a guess from the codes and the places that use them)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('SIP2.CtenarNeexistuje', null, false, 'Čtenář neexistuje', 'Patron not found'),
	('SIP2.KnihaNeexistuje', null, false, 'Exemplář neexistuje', 'Item not found'),
	('SIP2.JeVypujceno', null, false, 'Exemplář je vypůjčen', 'Item is on loan'),
	('SIP2.NeniVypujceno', null, false, 'Exemplář není vypůjčen', 'Item is not on loan'),
	('SIP2.Prodlouzeno', null, false, 'Prodlouženo', 'Renewed'),
	('SIP2.ProdlouzenoOK', null, false, 'Výpůjčka byla prodloužena', 'The loan has been renewed'),
	('SIP2.NeProdlouzeno', null, false, 'Neprodlouženo', 'Not renewed'),
	('SIP2.NelzePujcitSP1', null, false, 'Exemplář z tohoto umístění nelze půjčit samoobslužně', 'Items of this location cannot be lent at self-check'),
	('SIP2.NelzePujcitSP2', null, false, 'Exemplář této výpůjční kategorie nelze půjčit samoobslužně', 'Items of this loan category cannot be lent at self-check'),
	('SIP2.NelzePujcitSP3', null, false, 'Exemplář s touto cenou nelze půjčit samoobslužně', 'Items of this price cannot be lent at self-check'),
	('SIP2.NelzePujcitSP4', null, false, 'Exemplář s tímto statusem nelze půjčit samoobslužně', 'Items of this status cannot be lent at self-check'),
	('SIP2.User1', null, false, 'Čtenář této kategorie si nemůže půjčovat samoobslužně', 'Patrons of this category cannot borrow at self-check'),
	('SIP2.User2', null, false, 'Čtenář má blokované transakce', 'Patron has blocked transactions'),
	('SIP2.User4', null, false, 'Čtenář má upomínky', 'Patron has overdue notices'),
	('sip2.lending.SuccessfullyLent', null, false, 'Vypůjčeno', 'Checked out'),
	('sip2.returning.SuccessfullyReturned', null, false, 'Vráceno', 'Checked in'),
	('sip2.returning.SuccessfullyReturnedWithWaitingLoan', null, false, 'Vráceno, na dokument čeká další čtenář', 'Checked in, another patron is waiting for it'),
	('loan.NelzeVratitTimtoZpusobemDokumentJeRezervovan', null, false, 'Dokument je rezervován jiným čtenářem, vraťte ho u pultu', 'Reserved by another patron, please return it at the desk');
-- Stock, acquisition and catalogue exchange (step 8c): the default currency, which the currency code book
-- loads from def_meny by id CZK (ExemplarCodebookConfig; order item prices are in it); its name follows amounts ("10 Kč")
insert into def_meny (id_meny, nazev) values ('CZK', 'Kč') on conflict do nothing;

-- Payment gateway GP webpay (step 8a): the gateway's SOAP URL, the merchant's key and the gateway's certificate
insert into ini_keys (fk_sekce, id_klic, poradi, popis, defval) values
	('integ.gpwebpay', 'soapUrl', 1491, 'GPWEBPAY_SOAP_URL', null),
	('integ.gpwebpay', 'privateKeyFile', 1492, 'GPWEBPAY_PRIVATE_KEY_FILE', null),
	('integ.gpwebpay', 'certificateFile', 1493, 'GPWEBPAY_CERTIFICATE_FILE', null);

-- Reader synchronisation (step 8d)
-- the cron of the recurring sync of all outside systems (082 SynchronizationConfig reads it as required; daily at 03:00)
insert into ini_sekce (id_sekce, poradi) values ('integ', 900);
insert into ini_keys (fk_sekce, id_klic, poradi, popis, defval) values ('integ', 'synchronizationCron', 9000, 'SYNCHRONIZATION_CRON', '0 3 * * *');

-- Embedded analytics, Metabase (step 8e): the settings section and keys MetabaseSettingKeys reads
insert into ini_sekce (id_sekce, poradi) values ('integ.metabase', 910);
insert into ini_keys (fk_sekce, id_klic, poradi, popis, defval) values
	('integ.metabase', 'enabled', 9101, 'METABASE_ENABLED', 'false'),
	('integ.metabase', 'url', 9102, 'METABASE_URL', null),
	('integ.metabase', 'secretKey', 9103, 'METABASE_SECRET_KEY', null);
-- Remaining circulation jobs (step 6b)
-- texts of the loan confirmation print page and the interlibrary request answer (wording is a guess from the codes)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('user.LoanConfirmation', null, false, 'Potvrzení o výpůjčkách', 'Loan confirmation'),
	('loan.mvs.PozadavekBylUspesneOdeslan', null, false, 'Požadavek byl úspěšně odeslán', 'The request has been sent'),
	('loan.NoBookingFeeGenerated', null, false, 'Poplatek nebyl vygenerován', 'No fee was charged'),
	('mail.MailWasSuccessfullySent', null, false, 'E-mail byl úspěšně odeslán', 'The e-mail has been sent');
-- reader sync from LDAP (074 LdapConfig, POST /api/sync/{system}): the answer of a finished sync
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.Synchronized', null, false, 'Synchronizováno', 'Synchronized');
-- the title of the registration agreement print page (users/{id}/print-registration-agreement)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('konto.RegistrationAgreement', null, false, 'Registrační smlouva', 'Registration agreement');
-- the text of the not-found page (133 ErrorsPageController, /errors/404)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.PozadovanaStrankaNebylaNalezena', null, false, 'Požadovaná stránka nebyla nalezena', 'The requested page was not found');
-- the wallet card's texts (087 CardLocalisationsProvider, /api/wallet-barcode-card)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('barcodeCards.logoText', null, false, 'Knihovna', 'Library'),
	('barcodeCards.description', null, false, 'Čtenářská karta', 'Reader card'),
	('barcodeCards.registrationDate', null, false, 'Datum registrace', 'Registration date'),
	('barcodeCards.expirationDate', null, false, 'Konec registrace', 'Expiration date'),
	('barcodeCards.category', null, false, 'Kategorie', 'Category'),
	('barcodeCards.member', null, false, 'Čtenář', 'Member'),
	('barcodeCards.barcode', null, false, 'Čárový kód', 'Barcode');
-- the file categories the code finds by their system type, exactly one each (FileCategorySystemType):
-- record covers, tables of contents and a reader's identification documents (discount requests)
insert into def_typ_fulltext (id_typ_fulltext, nazev, systemovy_typ, je_povol) values
	(1, 'Obálka', 'COVER', true), (2, 'Obsah', 'TOC', true), (3, 'Doklad totožnosti', 'IDENTIFICATION', true);
select setval('def_typ_fulltext_id_typ_fulltext_seq', 3);
-- Holdings, exemplars, inventory and circulation (jobs C and D, from a fresh start)
-- days an interlibrary request for a document of the own catalogue stays wanted unless the reader says otherwise
-- (MvsLocalDocumentLoanRequestRequestDefaulter reads it as required; the same 30 as the loan requests' DefaultLoanRequestInterestDays)
update ini_keys set defval = '30' where fk_sekce = 'ill' and id_klic = 'defaultRequestInterestDays' and defval is null;
-- the debt a reader may have in the mild amount types (LendingRelaxedDebtLimitAmountTypes, none by default) and still borrow:
-- none (DebtAmountLendingPermissionResolver reads it as required for the lending and SIP2 patron checks; the SIP2 key's own default is 0 too)
update ini_keys set defval = '0' where fk_sekce = 'VYPUC' and id_klic = 'LendingRelaxedDebtLimitValue' and defval is null;
-- texts of the SIP2 answers (wording is a guess from the codes): without the renewal's text a kiosk renewal that
-- succeeded answered "not renewed" (RenewOperationHandler localizes it after renewing)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('loan.ProdlouzenoDoXYteProdlouzeni', null, false, 'Prodlouženo do {0} ({1}. prodloužení)', 'Renewed until {0} (renewal {1})'),
	('loan.ExemplarDrziJinyCtenar', null, false, 'Exemplář drží jiný čtenář', 'The item is held by another patron'),
	('loan.state.PROCESSED_ORDER', null, false, 'Vyřízená objednávka', 'Processed order'),
	('loan.state.UNPROCESSED_ORDER', null, false, 'Nevyřízená objednávka', 'Unprocessed order'),
	('loan.state.UNSENT_RESERVATION', null, false, 'Neodeslaná rezervace', 'Unsent reservation'),
	('loan.state.SENT_RESERVATION', null, false, 'Odeslaná rezervace', 'Sent reservation'),
	('loan.state.ON_WAITING_LIST', null, false, 'V pořadníku', 'On the waiting list'),
	('loan.state.LENT', null, false, 'Vypůjčeno', 'Lent'),
	('loan.state.RETURNED', null, false, 'Vráceno', 'Returned'),
	('loan.ExemplarJeJizCtenariPujcen', null, false, 'Čtenář už má exemplář vypůjčen', 'The patron already has the item on loan'),
	('loan.UserHasDebtX', null, false, 'Čtenář má dluh {0}', 'The patron has a debt of {0}'),
	('commons.chyba', null, false, 'Chyba', 'Error'),
	('loan.renewal.TodayRenewedXOfY', null, false, 'Dnes prodlouženo {0} z {1}', 'Renewed today {0} of {1}');
-- texts of the renewal's answers (RenewalResponse, MultipleRenewalResponse) and of the renewability's reason
-- where renewal is off (AppserverRenewabilityService): without them a reader was told the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('loan.ProdlouzenoDo', null, false, 'Prodlouženo do {0}', 'Renewed until {0}'),
	('loan.ProdlouzeniDokonceno', null, false, 'Prodlužování dokončeno', 'Renewal finished'),
	('loan.ProdlouzeniNeniPovoleno', null, false, 'Prodlužování není povoleno', 'Renewal is not enabled');
-- texts of the cancellation's answers (CancellationApiController, NotCancellableException): without them a reader was
-- told the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('loan.RezervaceZrusena', null, false, 'Rezervace byla zrušena', 'The reservation has been cancelled'),
	('loan.NelzeZrusit', null, false, 'Výpůjčku nelze zrušit', 'The loan cannot be cancelled');
-- the text of an order's or reservation's answer (LoanRequestApiController): without it a reader was told the code
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('loan.standard.PozadavekBylUspesneOdeslan', null, false, 'Požadavek byl úspěšně odeslán', 'The request has been sent');
-- texts of the reminder search (LoanReminderType of each reminder, the fields of the loan-reminder-search form):
-- without them a librarian was told the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('loan.reminder.1-reminder', null, false, '1. upomínka', '1st reminder'),
	('loan.reminder.2-reminder', null, false, '2. upomínka', '2nd reminder'),
	('loan.reminder.3-reminder', null, false, '3. upomínka', '3rd reminder'),
	('loan.reminder.4-reminder', null, false, '4. upomínka', '4th reminder'),
	('loan.reminder.5-reminder', null, false, '5. upomínka', '5th reminder'),
	('loan.reminder.ReminderType', null, false, 'Typ upomínky', 'Reminder type'),
	('loan.reminder.IncludeSent', null, false, 'Včetně odeslaných', 'Including sent');
-- texts of the loan types (LoanType, the loanType of every loan): without them a reader's loans told the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('loan.type.STANDARD', null, false, 'Standardní výpůjčka', 'Standard loan'),
	('loan.type.EXTERNAL', null, false, 'Externí výpůjčka', 'External loan'),
	('loan.type.TIMESLOT', null, false, 'Výpůjčka na čas', 'Timeslot loan');
-- texts of the outside e-book providers (ExternalLoanService, the choices of the search field recordLoanSource in GET /api/search-form):
-- without them a reader was offered the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('loan.externalLoanService.ereading', null, false, 'eReading', 'eReading'),
	('loan.externalLoanService.flexibooks', null, false, 'Flexibooks', 'Flexibooks'),
	('loan.externalLoanService.levnaKnihovna', null, false, 'Levná knihovna', 'Levná knihovna');

-- Public catalogue (OPAC) and discovery; Cataloguing (jobs A and B)
-- the fields of the catalogue's search form, by search field id in their order (GET /api/search-form reads the
-- key throwing when not set): title, author, publisher, year and ISBN/ISSN; the first BasicModeSearchFieldsCount show in basic mode
update ini_keys set defval = 'documentName,author,publisher,documentYear,isbnOrIssn' where fk_sekce = 'OPAC_SEARCH' and id_klic = 'FormSearchFields';
-- the name of its ISBN/ISSN field (RecordConstants' isbnOrIssn; a search by the field answered 500 titling itself by it)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.IsbnOrIssn', null, false, 'ISBN/ISSN', 'ISBN/ISSN');
-- the names of the built-in text search fields the form may offer (BasicSearchField's search.builtinfield.{id}, and the
-- table of contents; a search by one answered 500 titling itself by it, and so did the session's search history after it)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('search.builtinfield.whatever', null, false, 'Všechna pole', 'All fields'),
	('search.builtinfield.name', null, false, 'Název', 'Name'),
	('search.builtinfield.note', null, false, 'Poznámka', 'Note'),
	('search.builtinfield.cna', null, false, 'Číslo záznamu', 'Record number'),
	('search.builtinfield.authorityName', null, false, 'Název autority', 'Authority name'),
	('search.builtinfield.issn', null, false, 'ISSN', 'ISSN'),
	('hledani.obsahDokumentu', null, false, 'Obsah dokumentu', 'Table of contents');
-- the local datasets the search's dataset choice offers (GET /api/forms?type=search-selection reads the key throwing when
-- not set): the catalogue of the current department ("local"; "local-root" would add the catalogue of all departments)
update ini_keys set defval = 'local' where fk_sekce = 'OPAC_SEARCH' and id_klic = 'LocalDatasets';
-- the Z39.50 servers offered there, by def_zserver id (read with the local datasets, throwing when not set; a blank value
-- counts as not set): 0 names no server, so none is offered until the library lists its servers
update ini_keys set defval = '0' where fk_sekce = 'OPAC_SEARCH' and id_klic = 'ZServers';
-- the names of the local datasets in that choice, and the text of the server-error page (133 ErrorsPageController, /errors/500)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('dataset.local', null, false, 'Katalog knihovny', 'Catalogue of the library'),
	('dataset.local-root', null, false, 'Souborný katalog', 'Union catalogue'),
	('commons.NastalaChybaNaServeru', null, false, 'Nastala chyba na serveru', 'An error occurred on the server');
-- the links under the search box (GET /api/gui-components/sub-search-links reads the key throwing when blank): none, an empty JSON list
update ini_keys set defval = '[]' where fk_sekce = 'gui.components' and id_klic = 'subSearchLinks';
-- the mark of a generated discard number in the exemplar discard form (ExemplarEditConfig; without it the form's answer breaks off)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('exemplar.edit.generated', null, false, 'vygenerováno', 'generated');
-- the age in days of the documents the newest-documents search lists (GET /api/search?type=newest reads the key throwing
-- when not set; the search starts that many days back): 30 days is a guess
update ini_keys set defval = '30' where fk_sekce = 'OPAC_SEARCH' and id_klic = 'DefaultMaxAgeOfNewsSearch';
-- the pattern a new password has to match (the password editors of the password change and registration forms read it as
-- required; the password change form answered 500 without it): any password, until an installation sets its policy
update ini_keys set defval = '.*' where fk_sekce = 'user' and id_klic = 'passwordRegex' and coalesce(defval, '') = '';
-- Readers and users, authentication and identity (sections E and F of the jobs)
-- the wallet card's colours (087 CardSettingsProvider reads them as required even while the cards are off, so
-- /api/wallet-barcode-card/settings answered 500): a white card with black text and labels, as "#RRGGBB" (Color.decode, Google's hex)
update ini_keys set defval = '#ffffff' where fk_sekce = 'gui.barcodeCards' and id_klic = 'cardBackgroundColor';
update ini_keys set defval = '#000000' where fk_sekce = 'gui.barcodeCards' and id_klic in ('cardTextColor', 'cardLabelColor');
-- Payments, messaging, files, statistics, administration (sections G-K of the jobs)
-- the title of a reader's receipt-of-payment print page (users/print-receipt-of-payment)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('konto.ReceiptOfPayment', null, false, 'Potvrzení o zaplacení', 'Receipt of payment');
-- the report server integration is off until an installation configures it (ReportServerConfig reads the switch as required)
update ini_keys set defval = 'false' where fk_sekce = 'integ.reportserver' and id_klic = 'enabled' and coalesce(defval, '') = '';
-- where the internal HTTPS takes its keys from: a keystore file (AcmeConfig reads it as required even while the internal
-- HTTPS is off, the default; the daily ACME check and /api/acme/renew-expiring failed without it)
update ini_keys set defval = 'keystoreFile' where fk_sekce = 'OPAC_WEB' and id_klic = 'InternalHttpsKeysSource' and coalesce(defval, '') = '';
-- templates user-registration-success-mail, external-loan-ready-mail, loan-ready-sms, record-collection-mail, document-mail: the subjects of their mails and the
-- answer of a ready notice sent by SMS (wording is a guess from the codes)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('registrace.full.MailSubject', null, false, 'Registrace v knihovně', 'Library registration'),
	('loan.external.MailSubject', null, false, 'Výpůjčka: {0}', 'Loan: {0}'),
	('sms.SmsWasSuccessfullySent', null, false, 'SMS byla úspěšně odeslána', 'The SMS has been sent'),
	('recordCollections.recordCollectionMailSubject', null, false, 'Kolekce záznamů', 'Record collection'),
	('mail.informaceODokumentuX', null, false, 'Informace o dokumentu {0}', 'Information about the document {0}');
-- names of the loan exports (user detail view, loan lists) now that their template loans-csv ships
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('user.export.ActiveLoans', null, false, 'Aktivní výpůjčky', 'Active loans'),
	('export.CsvButton', null, false, 'Export do CSV', 'Export to CSV'),
	('export.XlsButton', null, false, 'Export do XLS', 'Export to XLS'),
	('export.LimitXRecords', null, false, 'max. {0} záznamů', 'max. {0} records');
-- names of the record exports to DOC and RIS (the record's detail and the searched records list them) now that documents-doc and document-ris ship
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('export.DocButton', null, false, 'Export do DOC', 'Export to DOC'),
	('export.RisButton', null, false, 'Export do RIS', 'Export to RIS');
-- the name of the inventory's print (the inventories page lists it with the exports licence)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.tisk', null, false, 'Tisk', 'Print');
-- the loan search (/api/search?type=loan-search&kind=loan): its title where no single list of states is asked, and its form's heading and department field
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('loan.Vypujcky', null, false, 'Výpůjčky', 'Loans'),
	('hledani.kriteria', null, false, 'Kritéria hledání', 'Search criteria'),
	('commons.Budovy', null, false, 'Budovy', 'Buildings');
-- the selection searches of loans and exemplars by a scanned identifier (/api/search?type=search-selection&kind=loan, exemplarQ; kind=exemplar, q): the form's heading, field and hint
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('hledani.vybratZVyhledanych', null, false, 'Vybrat z vyhledaných', 'Select from the found'),
	('commons.Identifikator', null, false, 'Identifikátor', 'Identifier'),
	('exemplar.ExemplarIdentifier', null, false, 'Identifikátor exempláře', 'Exemplar identifier');
-- texts of the menu items (CompositeMenuLoader); the page shell shows an item's id where one is missing
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('recordCollections.Collections', null, false, 'Kolekce záznamů', 'Record collections'),
	('loan.ToBeProcessed', null, false, 'K vyřízení', 'To be processed'),
	('loan.ToPick', null, false, 'K vyzvednutí', 'To pick up'),
	('loan.Lent', null, false, 'Vypůjčené', 'Lent'),
	('loan.ReservationsInQueue', null, false, 'Rezervace ve frontě', 'Reservations in queue'),
	('loan.reminder.Reminders', null, false, 'Upomínky', 'Reminders'),
	('commons.Shopping', null, false, 'Akvizice', 'Acquisition'),
	('commons.nastaveni', null, false, 'Nastavení', 'Settings'),
	('commons.mapyKnihoven', null, false, 'Mapy knihoven', 'Library maps'),
	('commons.CustomSoubory', null, false, 'Vlastní soubory', 'Custom files'),
	('util.EditaceRezu', null, false, 'Editace řezů', 'Facet editing'),
	('commons.Fondy', null, false, 'Fondy', 'Fonds'),
	('commons.ExemplaroveStatusy', null, false, 'Exemplářové statusy', 'Exemplar statuses'),
	('commons.LoanCategories', null, false, 'Výpůjční kategorie', 'Loan categories'),
	('commons.Locations', null, false, 'Lokace', 'Locations'),
	('commons.Rentals', null, false, 'Půjčovny', 'Departments'),
	('commons.Platby', null, false, 'Platby', 'Payments'),
	('commons.Soubory', null, false, 'Soubory', 'Files'),
	('inventory.Inventories', null, false, 'Revize', 'Stock-takings'),
	('record.SeznamVykonu', null, false, 'Seznam výkonů', 'Record operations'),
	('sdi.SdiRequests', null, false, 'SDI požadavky', 'SDI requests');
-- texts of the form of a reader's interlibrary request for a document of another library (133 PassiveMvsRequestRequest,
-- /api/mvs-remote/send answers it back on a missing or bad value; wording is a guess from the codes)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.odeslatMvsZadanku', null, false, 'Odeslat žádanku MVS', 'Send an interlibrary loan request'),
	('mvs.remoteBook.formFooter', null, false, 'Žádanku vyřídí knihovna, která dokument vlastní.', 'The request is handled by the library holding the document.'),
	('commons.nazevDokumentu', null, false, 'Název dokumentu', 'Document title'),
	('commons.autor', null, false, 'Autor', 'Author'),
	('commons.isbn', null, false, 'ISBN', 'ISBN'),
	('commons.nakladatel', null, false, 'Nakladatel', 'Publisher'),
	('commons.rokVydani', null, false, 'Rok vydání', 'Year of publication'),
	('mvs.pozadovanyRocnik', null, false, 'Požadovaný ročník', 'Requested volume'),
	('mvs.pozadovanaStranka', null, false, 'Požadovaná stránka', 'Requested page'),
	('mvs.pozadovanyClanek', null, false, 'Požadovaný článek', 'Requested article'),
	('commons.poznamka', null, false, 'Poznámka', 'Note'),
	('mvs.zajemDoData', null, false, 'Zájem do data', 'Wanted until'),
	('mvs.lzeVyresitFotokopii', null, false, 'Lze vyřešit fotokopií', 'A copy will do'),
	('mvs.lzePripadneRezervovat', null, false, 'Lze případně rezervovat', 'May be reserved'),
	('mvs.lzeVypujcitPrezencne', null, false, 'Lze vypůjčit prezenčně', 'May be lent in the library only'),
	('mvs.lzeDorucitIZeZahranici', null, false, 'Lze doručit i ze zahraničí', 'May come from abroad'),
	('mvs.MvsX', null, false, 'MVS {0}', 'ILL {0}')
	on conflict do nothing;
-- notices of the opening calendar (OpeningNoticeByStateGenerator, /api/opening-calendar): open now until, opens at
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('library.opening.openNowUntil', null, false, 'Otevřeno do {0}', 'Open until {0}'),
	('library.opening.opensAt', null, false, 'Otevře se v {0}', 'Opens at {0}')
	on conflict do nothing;
-- texts of the exemplar types (ExemplarType, the type of every exemplar of /api/exemplars); without them the exemplars showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('exemplar.type.Exemplar', null, false, 'Exemplář', 'Exemplar'),
	('exemplar.type.Binding', null, false, 'Svázaný ročník', 'Binding'),
	('exemplar.type.Issue', null, false, 'Číslo', 'Issue')
	on conflict do nothing;
-- the answer of a delete (FinishedActionResponse of the delete jobs: locations and departments admin, SDI, comments...;
-- of a user, UserApiController) and the message of the departments form's check of the server address (DepartmentApiController, validity/serverUrl)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.HasBeenDeleted', null, false, 'Smazáno', 'Deleted'),
	('editace.ctenarSmazan', null, false, 'Čtenář byl smazán', 'The reader has been deleted'),
	('validation.ItIsAlreadyTaken', null, false, 'Již je obsazeno', 'It is already taken')
	on conflict do nothing;
-- the refusals of a reader's deletion (DELETE /api/users/{id}: CheckLendingUserHasDebt, CheckLoansAndReservations) and the
-- confirmations of a deletion despite the registration fee owed, loans or reservations (waiting or ready), or a group's (family's) ties; without them the librarian was told the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('ctenar.NelzeSmazatCtenareMaDluhy', null, false, 'Čtenáře nelze smazat, má dluhy', 'The reader cannot be deleted, he has debts'),
	('ctenar.OpravduSmazatCtenareMaDluhNaRegPopl', null, false, 'Čtenář má dluh na registračním poplatku. Opravdu smazat?', 'The reader owes the registration fee. Really delete?'),
	('ctenar.OpravduSmazatCtenareMaRezervace', null, false, 'Čtenář má rezervace. Opravdu smazat?', 'The reader has reservations. Really delete?'),
	('ctenar.OpravduSmazatCtenareMaPripraveneRezervace', null, false, 'Čtenář má připravenou rezervaci. Opravdu smazat?', 'The reader has a reservation ready to pick up. Really delete?'),
	('ctenar.OpravduSmazatCtenareMaVypujcky', null, false, 'Čtenář má výpůjčky. Opravdu smazat?', 'The reader has loans. Really delete?'),
	('user.deletion.OpravduSmazatSkupinuMaCleny', null, false, 'Skupina (rodina) má členy. Opravdu smazat?', 'The group (family) has members. Really delete?'),
	('user.deletion.OpravduSmazatUzivateleJeZastupcemSkupiny', null, false, 'Uživatel je zástupcem skupiny (rodiny). Opravdu smazat?', 'The user is the representative of a group (family). Really delete?'),
	('user.deletion.OpravduSmazatUzivateleJeClenemSkupiny', null, false, 'Uživatel je členem skupiny (rodiny). Opravdu smazat?', 'The user is a member of a group (family). Really delete?'),
	('loan.CtenarMaVypujcky', null, false, 'Čtenář má výpůjčky', 'The reader has loans'),
	('user.deletion.CtenarMaRezervace', null, false, 'Čtenář má rezervace', 'The reader has reservations'),
	('user.deletion.CtenarMaPripravenouRezervaci', null, false, 'Čtenář má připravenou rezervaci', 'The reader has a reservation ready to pick up'),
	('user.deletion.UzivateleNelzeSmazat', null, false, 'Uživatele {0} nelze smazat', 'The user {0} cannot be deleted')
	on conflict do nothing;
-- texts of the password change (022 UserCredentialsApiController): its answer and the check of the current password;
-- without them a reader was told the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('ctenar.HesloByloUspesneZmeneno', null, false, 'Heslo bylo úspěšně změněno', 'The password has been changed'),
	('login.WrongOldPassword', null, false, 'Současné heslo není správné', 'The current password is wrong')
	on conflict do nothing;
-- texts that answers need as they localize them (a missing one fails the answer): the subject and body
-- of the e-mail loan request that the request form fills in (LoanRequestFormFactory, OrdersRecipientEmail set)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('loan.request.mail.Subject', null, false, 'Žádost o výpůjčku', 'Loan request'),
	('loan.request.mail.Body', null, false, 'Dobrý den, prosím o vypůjčení uvedených dokumentů.', 'Hello, please lend me the documents listed.')
	on conflict do nothing;
-- the conditions on which the library accepts a ZÍSKEJ subticket of another library, written to the provision
-- (ZiskejSubticketToAcceptConditionTextConverter, the provided seekings sync): fee, edition, send date, days
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('loan.ill.AcceptCondition.HigherFee', null, false, 'Vyšší poplatek: {0}', 'Higher fee: {0}'),
	('loan.ill.AcceptCondition.AnotherEdition', null, false, 'Jiné vydání: {0}', 'Another edition: {0}'),
	('loan.ill.AcceptCondition.LaterSendDate', null, false, 'Pozdější odeslání: {0}', 'Sent later: {0}'),
	('loan.ill.AcceptCondition.InPlaceOnly', null, false, 'Pouze prezenčně', 'In the library only'),
	('loan.ill.AcceptCondition.ShorterLoanPeriod', null, false, 'Kratší výpůjční doba: {0} dní', 'Shorter loan period: {0} days')
	on conflict do nothing;
-- names of the search fields by which a search is titled (RestrictionToTitleConverter, /api/search?type=complex
-- and the search history): the exemplars' call and accession numbers and location, and the built-in fields
-- (the subkind too, whose term the search turns into the fonds of documents or authorities)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('exemplar.signature', null, false, 'Signatura', 'Call number'),
	('exemplar.accessNumber', null, false, 'Přírůstkové číslo', 'Accession number'),
	('exemplar.location', null, false, 'Lokace', 'Location'),
	('search.builtinfield.fond', null, false, 'Fond', 'Fond'),
	('search.builtinfield.documentFond', null, false, 'Fond dokumentu', 'Document fond'),
	('search.builtinfield.authorityFond', null, false, 'Fond autority', 'Authority fond'),
	('search.builtinfield.department', null, false, 'Oddělení', 'Department'),
	('search.builtinfield.unrestrictedDepartment', null, false, 'Oddělení bez omezení', 'Unrestricted department'),
	('search.builtinfield.draftDepartment', null, false, 'Oddělení konceptu', 'Draft department'),
	('search.builtinfield.recordCreationDate', null, false, 'Datum vytvoření', 'Creation date'),
	('search.builtinfield.documentStatus', null, false, 'Stav dokumentu', 'Document status'),
	('search.builtinfield.recordLoanSource', null, false, 'Zdroj výpůjčky', 'Loan source'),
	('search.builtinfield.recordFileCategory', null, false, 'Kategorie souboru', 'File category'),
	('search.builtinfield.recordId', null, false, 'Záznam', 'Record'),
	('search.builtinfield.recordRelatedRecord', null, false, 'Související záznam', 'Related record'),
	('search.builtinfield.recordSourceRecord', null, false, 'Zdrojový záznam', 'Source record'),
	('search.builtinfield.subkind', null, false, 'Druh záznamu', 'Record kind')
	on conflict do nothing;
-- texts of the user menu of the page shell (MenuResponseGenerator, /api/current-page-data/menu): log in, the
-- signed-in user's account, signing in as a represented user, log out; without them the menu showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('login.menuLoginButton', null, false, 'Přihlásit', 'Log in'),
	('konto.mojeKonto', null, false, 'Můj účet', 'My account'),
	('user.auth.LoginAsX', null, false, 'Přihlásit jako {0}', 'Log in as {0}'),
	('login.odhlasit', null, false, 'Odhlásit', 'Log out')
	on conflict do nothing;
-- texts of the dialogs of the credentials registration (015 UsernameCreationRequest, PasswordCreationRequest) that the page
-- offers after the first login; without them the reader was shown the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('registrace.credentials.CreateUsername', null, false, 'Vytvořte si uživatelské jméno', 'Create your user name'),
	('registrace.usernameLabel', null, false, 'Uživatelské jméno', 'User name'),
	('registrace.credentials.CreatePassword', null, false, 'Vytvořte si heslo', 'Create your password'),
	('registrace.passwordLabel', null, false, 'Heslo', 'Password')
	on conflict do nothing;
-- texts of the first login's form (015 FirstLoginCredentialsRequest); without its header the form given back broke off
-- ('Localization of message code registrace.FirstLogin.HelperText with locale cs not found'), the rest was shown as codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('registrace.FirstLogin', null, false, 'První přihlášení', 'First login'),
	('registrace.FirstLogin.HelperText', null, false, 'Zadejte údaje, podle kterých vás knihovna pozná.', 'Enter the data by which the library knows you.'),
	('registrace.credentials.cardNumberOrBarCode', null, false, 'Číslo průkazu nebo čárový kód', 'Card number or bar code'),
	('registrace.credentials.cardNumberOrEmail', null, false, 'Číslo průkazu nebo e-mail', 'Card number or e-mail'),
	('registrace.credentials.barCodeOrEmail', null, false, 'Čárový kód nebo e-mail', 'Bar code or e-mail'),
	('registrace.credentials.email', null, false, 'E-mail', 'E-mail'),
	('registrace.credentials.lastName', null, false, 'Příjmení', 'Last name')
	on conflict do nothing;
-- answers of the first login (015 DefaultCredentialsRegistrationService, UserCredentialsRegistrationApiController); without them
-- the reader was told the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('ctenar.ReaderWithThisCisLegOrBarCodAndLastNameDoesNotExist', null, false, 'Čtenář s těmito údaji v knihovně není', 'No reader with these data is in the library'),
	('ctenar.ReaderWithThisCisLegOrBarCodAlreadyHasRegistration', null, false, 'Čtenář s těmito údaji už přihlašovací údaje má', 'The reader with these data already has his login credentials'),
	('commons.Ulozeno', null, false, 'Uloženo', 'Saved')
	on conflict do nothing;
-- texts of the form asking for the e-mail to send the password reset link to (022 TokenedPasswordChangeMailRequest); without
-- its footer the form given back broke off ('Localization of message code login.resetPassword.sendMailForm.PoPotvrzeniPoslemeEmail
-- with locale cs not found'), the rest was shown as codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('mail.SendEmail', null, false, 'Odeslat e-mail', 'Send e-mail'),
	('mail.EnterYourEmailAddress', null, false, 'Zadejte svou e-mailovou adresu', 'Enter your e-mail address'),
	('login.resetPassword.sendMailForm.PoPotvrzeniPoslemeEmail', null, false, 'Po potvrzení vám pošleme e-mail s odkazem na nastavení nového hesla.', 'After you confirm, we send you an e-mail with a link to set a new password.'),
	('login.resetPassword.sendMailForm.OdkazBudeFunkcniJenXMinut', null, false, 'Odkaz bude funkční jen {0} minut.', 'The link works for {0} minutes only.')
	on conflict do nothing;
-- texts of the password change's form (022 PasswordChangeRequest); without them the reader was shown the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('konto.zmenaHesla', null, false, 'Změna hesla', 'Password change'),
	('konto.aktualniHeslo', null, false, 'Současné heslo', 'Current password')
	on conflict do nothing;
-- the answers of the desk
-- (LendingApiController, ReturningResultToResponseConverter: lent until, returned, returned with a fine, returned and a
-- reader waits for it), the topics, severities and sending states of the messages (MessageTopic, MessageSeverity,
-- MessageSendingsSendStatus: the message search and list), and the title of a search that has no title of its own
-- (SearchTitleResolver); without them the answers showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('loan.Vypujceno', null, false, 'Vypůjčeno do {0}', 'Lent until {0}'),
	('loan.Vraceno', null, false, 'Vráceno', 'Returned'),
	('loan.VracenoSeZpozdnym', null, false, 'Vráceno, pokuta {0}', 'Returned, fine {0}'),
	('loan.VracenoCekaNaNejCtenar', null, false, '{0}, čeká na něj čtenář {1}', '{0}, a patron is waiting for it: {1}'),
	('message.topic.Common', null, false, 'Obecné', 'General'),
	('message.topic.LoansCommon', null, false, 'Výpůjčky', 'Loans'),
	('message.topic.Reminder', null, false, 'Upomínka', 'Reminder'),
	('message.topic.Order', null, false, 'Objednávka', 'Order'),
	('message.topic.PreReminder', null, false, 'Předupomínka', 'Pre-reminder'),
	('message.topic.UserCommon', null, false, 'Uživatel', 'User'),
	('message.topic.UserRegistration', null, false, 'Registrace', 'Registration'),
	('message.topic.RegistrationCreation', null, false, 'Vytvoření registrace', 'Registration created'),
	('message.topic.MessageFromReader', null, false, 'Zpráva od čtenáře', 'Message from a patron'),
	('message.topic.LibraryNotification', null, false, 'Oznámení knihovny', 'Library notification'),
	('message.topic.Advertisement', null, false, 'Reklama', 'Advertisement'),
	('message.topic.Error', null, false, 'Chyba', 'Error'),
	('message.severity.Info', null, false, 'Informace', 'Information'),
	('message.severity.Warning', null, false, 'Varování', 'Warning'),
	('message.severity.Urgent', null, false, 'Naléhavé', 'Urgent'),
	('message.sentStatus.Sent', null, false, 'Odeslané', 'Sent'),
	('message.sentStatus.Unsent', null, false, 'Neodeslané', 'Unsent'),
	('hledani.Vyhledavani', null, false, 'Vyhledávání', 'Search')
	on conflict do nothing;
-- the user answers (/api/users/{id}, the readers embedded in loans...): how a reader gets his notices (PrintType of
-- his reader accounts) and where his data come from (SourceOfData, nameSource...), and the title of the user form
-- (/api/users/{id}/form: CompositeUserEditationFormFactory); without them the answers showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('user.PrintType.POST', null, false, 'Poštou', 'By post'),
	('user.PrintType.EMAIL', null, false, 'E-mailem', 'By e-mail'),
	('user.PrintType.SMS', null, false, 'SMS', 'By SMS'),
	('user.PrintType.EMAIL_AND_SMS', null, false, 'E-mailem a SMS', 'By e-mail and SMS'),
	('user.SourceOfData.INTERNAL', null, false, 'Interní', 'Internal'),
	('user.SourceOfData.EXTERNAL_MOJEID', null, false, 'MojeID', 'MojeID'),
	('user.SourceOfData.EXTERNAL_UNOB', null, false, 'UNOB', 'UNOB'),
	('user.SourceOfData.EXTERNAL_UNIS', null, false, 'UNIS', 'UNIS'),
	('user.SourceOfData.EXTERNAL_SOL', null, false, 'SOL', 'SOL'),
	('user.SourceOfData.EXTERNAL_EDOOKIT', null, false, 'Edookit', 'Edookit'),
	('user.SourceOfData.EXTERNAL_EDUPAGE', null, false, 'EduPage', 'EduPage'),
	('user.SourceOfData.EXTERNAL_EZAK', null, false, 'EZAK', 'EZAK'),
	('user.SourceOfData.EXTERNAL_BANKID', null, false, 'Bankovní identita', 'Bank iD'),
	('user.SourceOfData.EXTERNAL_BAKALARI', null, false, 'Bakaláři', 'Bakalari'),
	('user.SourceOfData.EXTERNAL_LDAP', null, false, 'LDAP', 'LDAP'),
	('user.SourceOfData.EXTERNAL_SUTIN', null, false, 'SUTIN', 'SUTIN'),
	('user.settings', null, false, 'Nastavení', 'Settings'),
	('registrace.registrace', null, false, 'Registrace', 'Registration')
	on conflict do nothing;
-- the form of the payments print (/api/transaction-prints: TransactionsPrintRequest) and of a reader's receipt of
-- payment (PrintReceiptOfPaymentRequest): their title and date and department labels; without them the form showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('print.PrintSetting', null, false, 'Nastavení tisku', 'Print settings'),
	('commons.DateFrom', null, false, 'Datum od', 'Date from'),
	('commons.DateTo', null, false, 'Datum do', 'Date to'),
	('commons.Departments', null, false, 'Oddělení', 'Departments')
	on conflict do nothing;
-- the facet types admin (/api/facet-types: FacetTypeCreationRequest, FacetTypeEditationRequest and FacetDefinitionType):
-- its form's title and labels and the names of the definition types; without them the form and the list showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.Uprava', null, false, 'Úprava', 'Edit'),
	('commons.nazev', null, false, 'Název', 'Name'),
	('commons.Poradi', null, false, 'Pořadí', 'Order'),
	('util.TypDefinice', null, false, 'Typ definice', 'Definition type'),
	('util.TypDefinice.List', null, false, 'Seznam', 'List'),
	('util.TypDefinice.Script', null, false, 'Skript', 'Script'),
	('util.TypDefinice.ScalaScript', null, false, 'Skript ve Scale', 'Scala script'),
	('util.Definice', null, false, 'Definice', 'Definition'),
	('util.ExemplarovyTyp', null, false, 'Exemplářový typ', 'Exemplar type'),
	('commons.Zapnuto', null, false, 'Zapnuto', 'Enabled')
	on conflict do nothing;
-- the localizations admin's form for a new text (/api/localizations/create: LocalizationCreationRequest): its title
-- and the labels of the code and the department; without them the form showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('localization.CreateNewMessage', null, false, 'Vytvořit nový překlad', 'Create a new message'),
	('commons.Value', null, false, 'Hodnota', 'Value'),
	('commons.Department', null, false, 'Oddělení', 'Department')
	on conflict do nothing;
-- the provenance map (/api/places-history/form, the places' library types): its criteria and library types
-- (HistoricalPlacesRequest, ProvenienceType, ProfessionalType); without them the form showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('provmap.Name', null, false, 'Název', 'Name'),
	('provmap.Place', null, false, 'Místo', 'Place'),
	('provmap.LibraryType', null, false, 'Typ knihovny', 'Library type'),
	('provmap.ProfessionalLibraryType', null, false, 'Odborné zaměření knihovny', 'Professional library type'),
	('provmap.Year', null, false, 'Rok', 'Year'),
	('provmap.Profession', null, false, 'Povolání', 'Profession'),
	('provmap.Sex', null, false, 'Pohlaví', 'Sex'),
	('provmap.libtype.ElseLibraries', null, false, 'Jiné knihovny', 'Other libraries'),
	('provmap.libtype.AristocraticLibraries', null, false, 'Šlechtické knihovny', 'Aristocratic libraries'),
	('provmap.libtype.BourgeoisLibraries', null, false, 'Měšťanské knihovny', 'Bourgeois libraries'),
	('provmap.libtype.ChurchLibraries', null, false, 'Církevní knihovny', 'Church libraries'),
	('provmap.libtype.ArchitecturalLibraries', null, false, 'Architektonické knihovny', 'Architectural libraries'),
	('provmap.libtype.AstronomyLibraries', null, false, 'Astronomické knihovny', 'Astronomy libraries'),
	('provmap.libtype.BiologicalLibraries', null, false, 'Biologické knihovny', 'Biological libraries'),
	('provmap.libtype.EncyclopaedicLibraries', null, false, 'Encyklopedické knihovny', 'Encyclopaedic libraries'),
	('provmap.libtype.EthnographicLibraries', null, false, 'Etnografické knihovny', 'Ethnographic libraries'),
	('provmap.libtype.PhilologicalLibraries', null, false, 'Filologické knihovny', 'Philological libraries'),
	('provmap.libtype.PhilosophyLibraries', null, false, 'Filozofické knihovny', 'Philosophy libraries'),
	('provmap.libtype.PhysicsLibraries', null, false, 'Fyzikální knihovny', 'Physics libraries'),
	('provmap.libtype.GeographyLibraries', null, false, 'Geografické knihovny', 'Geography libraries'),
	('provmap.libtype.GeologicalLibraries', null, false, 'Geologické knihovny', 'Geological libraries'),
	('provmap.libtype.HistoriographyLibraries', null, false, 'Historiografické knihovny', 'Historiography libraries'),
	('provmap.libtype.EconomicsLibraries', null, false, 'Hospodářské knihovny', 'Economics libraries'),
	('provmap.libtype.MusicLibraries', null, false, 'Hudební knihovny', 'Music libraries'),
	('provmap.libtype.ChemicalLibraries', null, false, 'Chemické knihovny', 'Chemical libraries'),
	('provmap.libtype.MedicalLibraries', null, false, 'Lékařské knihovny', 'Medical libraries'),
	('provmap.libtype.LiteraryResesarchLibraries', null, false, 'Literárněvědné knihovny', 'Literary research libraries'),
	('provmap.libtype.MathematicsLibraries', null, false, 'Matematické knihovny', 'Mathematics libraries'),
	('provmap.libtype.EducationLibraries', null, false, 'Pedagogické knihovny', 'Education libraries'),
	('provmap.libtype.LawLibraries', null, false, 'Právnické knihovny', 'Law libraries'),
	('provmap.libtype.SociologyLibraries', null, false, 'Sociologické knihovny', 'Sociology libraries'),
	('provmap.libtype.TechnicalLibraries', null, false, 'Technické knihovny', 'Technical libraries'),
	('provmap.libtype.TheologicalLibraries', null, false, 'Teologické knihovny', 'Theological libraries'),
	('provmap.libtype.ArtLibraries', null, false, 'Uměnovědné knihovny', 'Art history libraries'),
	('provmap.libtype.JewishLibraries', null, false, 'Židovské knihovny', 'Jewish libraries')
	on conflict do nothing;
-- rating a record again in the same session (/api/records/{id}/rating, AlreadyEvaluatedException), the titles of the
-- catalogue's lists (/api/search?type=newest, top-rated, most-watched: SearchTitleResolver) and the heading of the
-- newest documents' date form and the fond field of their forms (RecordConstants' rootFond); without them the answers
-- showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('rating.YouAlreadyEvaluated', null, false, 'Tento záznam jste již hodnotili', 'You have already rated this record'),
	('seznam.novinkyOd', null, false, 'Novinky od', 'News since'),
	('seznam.novinkyOdX', null, false, 'Novinky od {0}', 'News since {0}'),
	('seznam.novinkyOdXDoY', null, false, 'Novinky od {0} do {1}', 'News from {0} to {1}'),
	('seznam.NejlepeHodnocene', null, false, 'Nejlépe hodnocené', 'Top rated'),
	('seznam.Nejsledovanejsi', null, false, 'Nejsledovanější', 'Most watched'),
	('commons.fondy', null, false, 'Fondy', 'Fonds')
	on conflict do nothing;
-- the volume form of a periodical (/api/volumes/create, /api/volumes/edit): its title, labels and the periodicities (VolumePeriodicity),
-- also in the volumes answered by /api/volumes; the answer of a shelf map added (/api/exemplar-placements); without them these showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.Vytvoreni', null, false, 'Vytvoření', 'Creation'),
	('volume.volumeNumber', null, false, 'Číslo ročníku', 'Volume number'),
	('volume.volumeYear', null, false, 'Rok', 'Year'),
	('volume.pocetKusu', null, false, 'Počet čísel', 'Number of issues'),
	('volume.poznamka', null, false, 'Poznámka', 'Note'),
	('volume.periodicita', null, false, 'Periodicita', 'Periodicity'),
	('volume.NasobekPeriodicity', null, false, 'Násobek periodicity', 'Periodicity multiplier'),
	('volume.periodicity.Irregular', null, false, 'Nepravidelně', 'Irregularly'),
	('volume.periodicity.Day', null, false, 'Denně', 'Daily'),
	('volume.periodicity.Week', null, false, 'Týdně', 'Weekly'),
	('volume.periodicity.Month', null, false, 'Měsíčně', 'Monthly'),
	('volume.periodicity.Quarter', null, false, 'Čtvrtletně', 'Quarterly'),
	('volume.periodicity.Year', null, false, 'Ročně', 'Yearly')
	on conflict do nothing;
-- texts of the users' side jobs: the telephone number check (/api/users/validation/telephone-number), the GDPR question
-- (GdprNotSetPermissionResolver), the reader search form (type user-search) and the registration actions of the user
-- detail view (UserAttentionRequiringActionsProvider); without them the answers showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('validation.WrongFormat', null, false, 'Chybný formát', 'Wrong format'),
	('ctenar.PocatecniPismenaCtenare', null, false, 'Počáteční písmena čtenáře', 'Initial letters of the reader'),
	('commons.EnterInitialLetters', null, false, 'Zadejte počáteční písmena', 'Enter the initial letters'),
	('user.ReaderCategory', null, false, 'Čtenářská kategorie', 'Reader category'),
	('registrace.gdpr.nastavitGdpr', null, false, 'Nejprve nastavte souhlas se zpracováním osobních údajů (GDPR)', 'First set your consent to the processing of personal data (GDPR)'),
	('ctenar.ProdlouzitRegistraci', null, false, 'Prodloužit registraci', 'Extend the registration'),
	('ctenar.ProdlouzitRegistraciDescription', null, false, 'Prodloužení registrace čtenáře o další období', 'Extension of the reader''s registration by another period'),
	('ctenar.CompleteRegistration', null, false, 'Dokončit registraci', 'Complete the registration'),
	('ctenar.CompleteRegistrationDescription', null, false, 'Registrace čtenáře ještě není dokončena', 'The reader''s registration is not completed yet')
	on conflict do nothing;
-- the answer of the import of documents with exemplars (POST /api/import: "Imported" and the results); without it the
-- answer of an import done failed with 500 'Localization of message code commons.Imported with locale cs not found'
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.Imported', null, false, 'Importováno', 'Imported')
	on conflict do nothing;
-- titles of the catalogue's other lists (/api/search?type=most-lent, document-index, authority-index, user-search,
-- exemplar-search, by-authority: SearchTitleResolver), the forms of the indexes by initial letters and of the exemplar
-- search; without them the answers showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('seznam.Nejpujcovanejsi', null, false, 'Nejpůjčovanější', 'Most lent'),
	('rejstrik.RejstrikNazvuDokumentu', null, false, 'Rejstřík názvů dokumentů: {0}', 'Index of document titles: {0}'),
	('rejstrik.Rejstriky', null, false, 'Rejstříky: {0}', 'Indexes: {0}'),
	('rejstrik.zadejtePocatecniPismena', null, false, 'Zadejte počáteční písmena', 'Enter the initial letters'),
	('rejstrik.vyberteRejstrik', null, false, 'Vyberte rejstřík', 'Choose the index'),
	('hledani.InitialLetters', null, false, 'Počáteční písmena', 'Initial letters'),
	('commons.seznamCtenaru', null, false, 'Seznam čtenářů', 'List of readers'),
	('detail.FoundInTheseRecords', null, false, 'Nalezeno v těchto záznamech', 'Found in these records'),
	('commons.Exemplare', null, false, 'Exempláře', 'Exemplars'),
	('search.exemplarSearchForm.q', null, false, 'Čárový kód, přírůstkové číslo nebo signatura', 'Bar code, access number or signature'),
	('exemplar.OnLocations', null, false, 'Na lokacích', 'On locations'),
	('exemplar.IncludeNonDiscarded', null, false, 'Včetně nevyřazených', 'Including not discarded'),
	('exemplar.IncludeDiscarded', null, false, 'Včetně vyřazených', 'Including discarded'),
	('exemplar.IncreaseYear', null, false, 'Rok přírůstku', 'Year of accession'),
	('exemplar.BundledVolumeYear', null, false, 'Rok svázaného ročníku', 'Year of the bound volume'),
	('exemplar.AccessNumber', null, false, 'Přírůstkové číslo', 'Access number'),
	('exemplar.Signature', null, false, 'Signatura', 'Signature'),
	('exemplar.ubytkoveCislo', null, false, 'Úbytkové číslo', 'Discard number'),
	('commons.From', null, false, 'Od', 'From'),
	('commons.To', null, false, 'Do', 'To')
	on conflict do nothing;
-- the public statistics' form (/api/stats/public/formSettings) and its time granularity (TimeGranularity): the labels of
-- its fields and the names of the groupings; without them the form and the statistics showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('statistiky.Seskupit', null, false, 'Seskupit', 'Group by'),
	('commons.granularity.Day', null, false, 'Den', 'Day'),
	('commons.granularity.Month', null, false, 'Měsíc', 'Month'),
	('commons.granularity.Year', null, false, 'Rok', 'Year')
	on conflict do nothing;
-- the SMS form's check of a recipient (/api/sms/sms-capable-user-validator): the answer for a user without a phone
-- number for SMS showed the code; the mail to an address the mailer refuses (/api/mail): the refusal showed the code
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('sms.UserHasNotSmsCapablePhoneNumber', null, false, 'Uživatel nemá telefonní číslo pro zasílání SMS', 'The user has no phone number for text messages'),
	('commons.ChybneZadanyEmail', null, false, 'Chybně zadaný e-mail', 'Wrong e-mail address')
	on conflict do nothing;
-- the exemplar form (POST /api/exemplars answered with its form, ExemplarRequest and ExemplarIdentifierRequest): the labels
-- and hints of its fields, the list of identifiers and its add button; the discard form of an exemplar and of the exemplars an
-- inventory did not find (/api/exemplars/discard, /api/inventories/discardion) and the answers to a discard and a restoration
-- (/api/exemplars/restore); the refusals of identifiers another exemplar has (/api/exemplars/validation/{property}) or
-- repeated in one request (/api/exemplars); the answer to deleting an inventory (DELETE /api/inventories/{id}) and to an
-- exemplar captured in an inventory (PUT /api/captures); without them the forms and answers showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.Exemplars', null, false, 'Exempláře', 'Exemplars'),
	('commons.pridatExemplar', null, false, 'Přidat exemplář', 'Add exemplar'),
	('exemplar.identifiersPlaceholder', null, false, 'Přírůstkové číslo, signatura a čárový kód', 'Accession number, call number and bar code'),
	('exemplar.department', null, false, 'Oddělení', 'Department'),
	('exemplar.department.hint', null, false, 'Oddělení, do kterého exemplář patří', 'The department the exemplar belongs to'),
	('exemplar.location.hint', null, false, 'Místo, kde je exemplář uložen', 'Where the exemplar is kept'),
	('exemplar.loanCategory', null, false, 'Výpůjční kategorie', 'Loan category'),
	('exemplar.loanCategory.hint', null, false, 'Určuje, jak se exemplář půjčuje', 'Decides how the exemplar is lent'),
	('exemplar.thematicGroup', null, false, 'Tematická skupina', 'Thematic group'),
	('exemplar.thematicGroup.hint', null, false, 'Tematická skupina přírůstků', 'Thematic group of the accessions'),
	('exemplar.acquisitionWay', null, false, 'Způsob nabytí', 'Acquisition way'),
	('exemplar.acquisitionWay.hint', null, false, 'Jak knihovna exemplář získala (nákup, dar...)', 'How the library acquired the exemplar (purchase, gift...)'),
	('exemplar.creationDate', null, false, 'Datum zápisu', 'Date of entry'),
	('exemplar.creationDate.hint', null, false, 'Datum zápisu exempláře do přírůstkového seznamu', 'The date the exemplar was entered in the accession register'),
	('exemplar.customValue', null, false, 'Pomocná hodnota', 'Custom value'),
	('exemplar.customValue.hint', null, false, 'Pomocná hodnota podle potřeb knihovny', 'An auxiliary value as the library needs it'),
	('exemplar.status', null, false, 'Status exempláře', 'Exemplar status'),
	('exemplar.status.hint', null, false, 'Stav exempláře, např. zda jej lze půjčit', 'The state of the exemplar, e.g. whether it can be lent'),
	('exemplar.price', null, false, 'Cena', 'Price'),
	('exemplar.price.hint', null, false, 'Pořizovací cena exempláře', 'The purchase price of the exemplar'),
	('exemplar.owner', null, false, 'Vlastník', 'Owner'),
	('exemplar.owner.hint', null, false, 'Vlastník exempláře, není-li jím knihovna', 'The owner of the exemplar if not the library'),
	('exemplar.acquisitionYear', null, false, 'Rok přírůstku', 'Year of accession'),
	('exemplar.acquisitionYear.hint', null, false, 'Rok, ve kterém exemplář přibyl do fondu', 'The year the exemplar was added to the collection'),
	('exemplar.note', null, false, 'Poznámka', 'Note'),
	('exemplar.note.hint', null, false, 'Poznámka zobrazená u exempláře', 'A note shown with the exemplar'),
	('exemplar.internalNote', null, false, 'Interní poznámka', 'Internal note'),
	('exemplar.internalNote.hint', null, false, 'Poznámka jen pro knihovníky', 'A note for librarians only'),
	('exemplar.account', null, false, 'Účet', 'Account'),
	('exemplar.account.hint', null, false, 'Účet, ze kterého byl exemplář zaplacen', 'The account the exemplar was paid from'),
	('exemplar.invoiceNumber', null, false, 'Číslo faktury', 'Invoice number'),
	('exemplar.invoiceNumber.hint', null, false, 'Číslo faktury za exemplář', 'The number of the exemplar''s invoice'),
	('exemplar.attachments', null, false, 'Přílohy', 'Attachments'),
	('exemplar.attachments.hint', null, false, 'Přílohy dodané s exemplářem (např. CD)', 'Attachments supplied with the exemplar (e.g. a CD)'),
	('exemplar.order', null, false, 'Pořadí', 'Order'),
	('exemplar.order.hint', null, false, 'Pořadí exempláře v seznamu exemplářů', 'The order of the exemplar in the list of exemplars'),
	('exemplar.supplier', null, false, 'Dodavatel', 'Supplier'),
	('exemplar.supplier.hint', null, false, 'Dodavatel, od kterého knihovna exemplář získala', 'The supplier the exemplar came from'),
	('exemplar.type', null, false, 'Typ exempláře', 'Exemplar type'),
	('exemplar.type.hint', null, false, 'Exemplář, svázaný ročník nebo číslo periodika', 'An exemplar, a bound volume or an issue of a periodical'),
	('exemplar.quantity', null, false, 'Počet kusů', 'Quantity'),
	('exemplar.quantity.hint', null, false, 'Počet kusů, které exemplář představuje', 'The number of pieces the exemplar stands for'),
	('exemplar.bundledVolumeNumber', null, false, 'Číslo svázaného ročníku', 'Number of the bound volume'),
	('exemplar.bundledVolumeNumber.hint', null, false, 'Číslo ročníku svázaného v exempláři', 'The number of the volume bound in the exemplar'),
	('exemplar.bundledVolumeYear', null, false, 'Rok svázaného ročníku', 'Year of the bound volume'),
	('exemplar.bundledVolumeYear.hint', null, false, 'Rok ročníku svázaného v exempláři', 'The year of the volume bound in the exemplar'),
	('exemplar.bundledVolumeIssueRange', null, false, 'Rozmezí čísel', 'Range of issues'),
	('exemplar.bundledVolumeIssueRange.hint', null, false, 'Čísla periodika svázaná v exempláři (např. 1–12)', 'The issues bound in the exemplar (e.g. 1–12)'),
	('exemplar.issueName', null, false, 'Název čísla', 'Issue name'),
	('exemplar.issueName.hint', null, false, 'Název nebo označení čísla periodika', 'The name or designation of the issue'),
	('exemplar.issueEvidenceNumber', null, false, 'Evidenční číslo', 'Evidence number'),
	('exemplar.issueEvidenceNumber.hint', null, false, 'Evidenční číslo čísla periodika', 'The evidence number of the issue'),
	('exemplar.accessNumber.hint', null, false, 'Jedinečné číslo exempláře v přírůstkovém seznamu', 'The unique number of the exemplar in the accession register'),
	('exemplar.signature.hint', null, false, 'Označení, podle kterého se exemplář najde na místě', 'The mark by which the exemplar is found on the shelf'),
	('exemplar.barCode', null, false, 'Čárový kód', 'Bar code'),
	('exemplar.barCode.hint', null, false, 'Čárový kód nalepený na exempláři', 'The bar code stuck on the exemplar'),
	('commons.vyradit', null, false, 'Vyřadit', 'Discard'),
	('exemplar.duvodUbytku', null, false, 'Důvod úbytku', 'Reason of the discard'),
	('exemplar.zpusobNahrazeniUbytku', null, false, 'Způsob náhrady úbytku', 'Way of replacing the discard'),
	('exemplar.cenaUbytku', null, false, 'Cena úbytku', 'Cost of the discard'),
	('exemplar.cisloPoradyUbytku', null, false, 'Číslo porady o úbytku', 'Number of the discard meeting'),
	('exemplar.ExeplarVyrazen', null, false, 'Exemplář byl vyřazen', 'The exemplar has been discarded'),
	('exemplar.ExemplarRestored', null, false, 'Vyřazený exemplář byl obnoven', 'The discarded exemplar has been restored'),
	('exemplar.accessNumber.NotUnique', null, false, 'Toto přírůstkové číslo už má jiný exemplář', 'Another exemplar already has this accession number'),
	('exemplar.signature.NotUnique', null, false, 'Tuto signaturu už má jiný exemplář', 'Another exemplar already has this call number'),
	('exemplar.barCode.NotUnique', null, false, 'Tento čárový kód už má jiný exemplář', 'Another exemplar already has this bar code'),
	('validation.AccessNumbersIsNotUnique', null, false, 'Přírůstková čísla exemplářů se opakují', 'The accession numbers of the exemplars repeat'),
	('validation.SignaturesIsNotUnique', null, false, 'Signatury exemplářů se opakují', 'The call numbers of the exemplars repeat'),
	('validation.BarCodesIsNotUnique', null, false, 'Čárové kódy exemplářů se opakují', 'The bar codes of the exemplars repeat'),
	('commons.Smazano', null, false, 'Smazáno', 'Deleted'),
	('inventory.LoadedExemplarX', null, false, 'Načten exemplář {0}', 'Exemplar {0} captured'),
	('inventory.LoadedExemplarXWithNameY', null, false, 'Načten exemplář {0}: {1}', 'Exemplar {0} captured: {1}')
	on conflict do nothing;
-- the record detail view (GET /api/records/{id}/view, its exemplarsView): the exemplar columns are labelled by
-- exemplar.{column}; the holder's column, added for users who see all exemplar fields, showed the code
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('exemplar.holder', null, false, 'Držitel', 'Holder')
	on conflict do nothing;
-- the text fields of the search forms (SearchTextValueEditor of DispatchingSearchValueEditorLoader), as the search
-- history (GET /api/search-history, the fields of an entry's qt) and the searches answer them: the labels of the
-- operator choice and of the input; without them the answers showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('search.accessibility.SearchOperatorSelectMsg', null, false, 'Vyberte způsob hledání', 'Select the search operator'),
	('search.accessibility.SearchTermForField', null, false, 'Hledaný výraz pro pole', 'Search term for the field')
	on conflict do nothing;
-- the reader's account: his SDI requests (/api/sdi-requests, their periodicity, Periodicity), the form of his comment
-- given back (POST /api/comments, CommentCreationRequest), the export of his personal data offered in his detail view,
-- the labels of the fields of his data in his settings form (GET /api/users/{id}/form, FormFieldList user.edit, the
-- address and phone number editors of UserFormFieldsFactory and his reader account's fields, user.ReaderData)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('sdi.Periodicity.DAILY', null, false, 'Denně', 'Daily'),
	('sdi.Periodicity.WEEKLY', null, false, 'Jednou týdně', 'Once a week'),
	('sdi.Periodicity.MONTHLY', null, false, 'Jednou měsíčně', 'Once a month'),
	('comments.AddOwnComment', null, false, 'Přidat vlastní komentář', 'Add your own comment'),
	('comment.content', null, false, 'Komentář', 'Comment'),
	('detail.semZadejteKomentar', null, false, 'Sem zadejte komentář', 'Enter your comment here'),
	('gdpr.ExportOsobnichDat', null, false, 'Export osobních údajů', 'Export of personal data'),
	('user.edit.username', null, false, 'Uživatelské jméno', 'User name'),
	('user.edit.newPassword', null, false, 'Heslo', 'Password'),
	('user.edit.readableDepartments', null, false, 'Oddělení', 'Departments'),
	('user.edit.emails', null, false, 'E-maily', 'E-mails'),
	('user.edit.addresses', null, false, 'Adresy', 'Addresses'),
	('user.edit.phoneNumbers', null, false, 'Telefonní čísla', 'Phone numbers'),
	('user.edit.firstName', null, false, 'Jméno', 'First name'),
	('user.edit.lastName', null, false, 'Příjmení', 'Last name'),
	('user.edit.prefixDegree', null, false, 'Titul před jménem', 'Degree before the name'),
	('user.edit.suffixDegree', null, false, 'Titul za jménem', 'Degree after the name'),
	('user.edit.jobName', null, false, 'Zaměstnání', 'Job'),
	('user.edit.jobAddress', null, false, 'Adresa zaměstnání', 'Job address'),
	('user.edit.educationLevel', null, false, 'Vzdělání', 'Education'),
	('user.edit.schoolClass', null, false, 'Třída', 'Class'),
	('user.edit.birthDate', null, false, 'Datum narození', 'Date of birth'),
	('user.edit.identityCardNumber', null, false, 'Číslo občanského průkazu', 'Identity card number'),
	('address.edit.street', null, false, 'Ulice', 'Street'),
	('address.edit.city', null, false, 'Obec', 'City'),
	('address.edit.postalCode', null, false, 'PSČ', 'Postal code'),
	('address.edit.country', null, false, 'Stát', 'Country'),
	('address.edit.permanent', null, false, 'Trvalá adresa', 'Permanent address'),
	('address.edit.mailing', null, false, 'Korespondenční adresa', 'Mailing address'),
	('phoneNumber.edit.value', null, false, 'Telefonní číslo', 'Phone number'),
	('phoneNumber.edit.smsCapable', null, false, 'Lze posílat SMS', 'Can receive SMS'),
	('user.ReaderData', null, false, 'Čtenářské údaje', 'Reader data'),
	('user.edit.overdueNoticesPrintType', null, false, 'Zasílání upomínek', 'Overdue notices sent'),
	('user.edit.reservationsPrintType', null, false, 'Zasílání oznámení o rezervacích', 'Reservation notices sent'),
	('user.edit.readerCategory', null, false, 'Čtenářská kategorie', 'Reader category'),
	('user.edit.originDepartment', null, false, 'Půjčovna', 'Lending department'),
	('user.edit.barCode', null, false, 'Čárový kód', 'Bar code'),
	('user.edit.cardNumber', null, false, 'Číslo průkazu', 'Card number')
	on conflict do nothing;
-- administration: the librarian statistics' form (/api/stats/overall/formSettings) labels its location and department
-- fields with these texts, the report server (/api/report-server/...) refuses a department without it by the third,
-- the location form given back (POST /api/locations) is titled and its code labelled by the next two, and the list of
-- operations on records (/api/search?type=record-operation-search) labels its type field by the next, and a department's
-- deletion given back as its form (POST /api/departments/{id}/delete) is titled, labelled and hinted by the next three,
-- a department's creation given back as its form (POST /api/departments) by the next six, and the form of a new library
-- on its own address (POST /api/departments/domained) by the last seven;
-- without them the answers showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('exemplar.LocationIncrements', null, false, 'Přírůstky na lokacích', 'Accessions on locations'),
	('exemplar.DepartmentsIncrements', null, false, 'DVK a přírůstky na oddělení', 'Library diary and accessions of the department'),
	('reportServer.message.ReportServerNotEnabled', null, false, 'Server sestav není zapnutý', 'The report server is not enabled'),
	('location.EditOrCreateLocation', null, false, 'Úprava nebo vytvoření lokace', 'Edit or create a location'),
	('commons.Oznaceni', null, false, 'Označení', 'Code'),
	('record.TypePerformance', null, false, 'Typ výkonu', 'Type of operation'),
	('department.deletion.title', null, false, 'Smazání oddělení', 'Deleting the department'),
	('department.deletion.includingOrphanLocations', null, false, 'Včetně lokací, které nepatří jinému oddělení', 'Including the locations of no other department'),
	('department.deletion.includingOrphanLocations.hint', null, false, 'Smažou se i lokace, které po smazání oddělení nebudou patřit žádnému oddělení', 'Locations left without any department by the deletion are deleted too'),
	('department.creation.title', null, false, 'Vytvoření oddělení', 'Creating a department'),
	('department.ParentDepartment', null, false, 'Nadřazené oddělení', 'Parent department'),
	('department.Exemplarable', null, false, 'Eviduje exempláře', 'Holding exemplars'),
	('department.Online', null, false, 'Zobrazené v online katalogu', 'Shown in the online catalogue'),
	('department.Central', null, false, 'Centrální', 'Central'),
	('department.Sigla', null, false, 'Sigla', 'Library code (sigla)'),
	('departmentCreation.title', null, false, 'Založení knihovny', 'New library'),
	('departmentCreation.parentDepartment', null, false, 'Nadřazená knihovna', 'Parent library'),
	('departmentCreation.name', null, false, 'Název knihovny', 'Name of the library'),
	('departmentCreation.name.placeholder', null, false, 'Např. Městská knihovna Kocourkov', 'E.g. Springfield City Library'),
	('departmentCreation.serverUrl', null, false, 'Adresa knihovny', 'Address of the library'),
	('departmentCreation.serverUrl.placeholder', null, false, 'nazev-knihovny', 'library-name'),
	('departmentCreation.serverUrl.patternDescription', null, false, 'Jen malá písmena bez diakritiky, číslice a pomlčky', 'Only lower-case letters without diacritics, digits and hyphens')
	on conflict do nothing;
-- the types of the users' contacts (ContactType, uziv_kontakty.typ) in every user answer (GET /api/users/{id}, the readers of
-- loans and reader accounts); without them each e-mail and phone showed its type as the code
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('user.ContactType.SMS_PHONE', null, false, 'Telefon pro SMS', 'Phone for text messages'),
	('user.ContactType.PHONE', null, false, 'Telefon', 'Phone'),
	('user.ContactType.EMAIL', null, false, 'E-mail', 'E-mail'),
	('user.ContactType.ID_CARD', null, false, 'Doklad', 'Identity document'),
	('user.ContactType.PAYMENT_ACCOUNT', null, false, 'Bankovní účet', 'Bank account'),
	('user.ContactType.BIRTH_NUMBER', null, false, 'Rodné číslo', 'Birth number')
	on conflict do nothing;
-- the cataloguing editor: the copy form of a record (/api/records/copy, RecordCopyRequest: its title, also of the merge and
-- holding forms, and labels), the labels of the merge form (/api/records/merge) and the holding form (/api/record-holdings)
-- the display types of the editor's field types (/api/field-types, FieldDisplayType), the appserver's refusals of a
-- record deletion (DELETE /api/record-editations/{id}/delete, AppserverRecordDeleter) and the statuses of a draft, a
-- deleted and a discarded record (RecordStatus, e.g. /api/records/{id}); without them the forms, the field types, the
-- refusals and the statuses showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.SelectEllipsis', null, false, 'Vyberte...', 'Select...'),
	('recordCopyRequest.copyMetadata', null, false, 'Kopírovat metadata', 'Copy metadata'),
	('recordCopyRequest.copyFiles', null, false, 'Kopírovat soubory', 'Copy files'),
	('record.detail.fieldDisplayType.Hidden', null, false, 'Skryté', 'Hidden'),
	('record.detail.fieldDisplayType.PreviewOnly', null, false, 'Pouze v náhledu', 'Preview only'),
	('record.detail.fieldDisplayType.EditingOnly', null, false, 'Pouze při editaci', 'Editing only'),
	('record.detail.fieldDisplayType.Always', null, false, 'Vždy', 'Always'),
	('record.detail.fieldDisplayType.NotEmptyField', null, false, 'Pouze vyplněné pole', 'Only a filled field'),
	('record.detail.fieldDisplayType.Generated', null, false, 'Generované', 'Generated'),
	('record.detail.fieldDisplayType.Ignored', null, false, 'Ignorované', 'Ignored'),
	('recordMergeRequest.MergeDetail', null, false, 'Sloučit i pole záznamů', 'Merge the records'' fields too'),
	('commons.Record', null, false, 'Záznam', 'Record'),
	('record.deletion.NelzeSmazatExistujiExemplare', null, false, 'Záznam nelze smazat, existují jeho exempláře.', 'The record cannot be deleted, its exemplars exist.'),
	('record.deletion.NelzeSmazatVazbaPresZdrojovyDokument', null, false, 'Záznam nelze smazat, je vázán přes zdrojový dokument.', 'The record cannot be deleted, it is linked through a source document.'),
	('record.deletion.NelzeSmazatJizSmazano', null, false, 'Záznam nelze smazat, je již smazán.', 'The record cannot be deleted, it is already deleted.'),
	('record.deletion.NelzeSmazatNedostatecnaPrava', null, false, 'Záznam nelze smazat, nemáte dostatečná práva.', 'The record cannot be deleted, you lack the rights.'),
	('record.deletion.NelzeSmazatZaznamObsahujeChranenaPole', null, false, 'Záznam nelze smazat, obsahuje chráněná pole.', 'The record cannot be deleted, it contains protected fields.'),
	('record.deletion.OpravduSmazatZaznamMaRocniky', null, false, 'Záznam má ročníky. Opravdu smazat?', 'The record has volumes. Really delete?'),
	('record.deletion.OpravduSmazatAktivniObjednavky', null, false, 'Záznam má aktivní objednávky. Opravdu smazat?', 'The record has active orders. Really delete?'),
	('record.deletion.OpravduSmazatAktivniFaktury', null, false, 'Záznam má aktivní faktury. Opravdu smazat?', 'The record has active invoices. Really delete?'),
	('record.deletion.JeVNevyrizeneMvsZrusit', null, false, 'Záznam je v nevyřízené meziknihovní výpůjčce. Zrušit ji?', 'The record is in a pending interlibrary loan. Cancel it?'),
	('record.deletion.BylOdeslanDoCaslinZrusit', null, false, 'Záznam byl odeslán do CASLIN. Zrušit?', 'The record was sent to CASLIN. Cancel?'),
	('record.status.Draft', null, false, 'Koncept', 'Draft'),
	('record.status.Deleted', null, false, 'Smazaný', 'Deleted'),
	('record.status.Discarded', null, false, 'Vyřazený', 'Discarded')
	on conflict do nothing;
-- the user form (/api/users/{id}/form, the registration form) as a librarian opens it: the labels of the fields the
-- reader's own settings form does not show (editable departments, librarian's data, blocked, deleted, registration
-- expiry, notes, RFID); without them the form showed the codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('user.edit.editableDepartments', null, false, 'Editovatelná oddělení', 'Editable departments'),
	('user.LibrarianData', null, false, 'Knihovnické údaje', 'Librarian data'),
	('user.edit.blocked', null, false, 'Zablokován', 'Blocked'),
	('user.edit.deleted', null, false, 'Smazán', 'Deleted'),
	('user.edit.registrationExpirationDate', null, false, 'Konec registrace', 'Registration expiry date'),
	('user.edit.registrationExpirationDate.hint', null, false, 'Konec registrace nelze upravit', 'The registration expiry date cannot be changed'),
	('user.edit.note', null, false, 'Poznámka', 'Note'),
	('user.edit.librarianMessage', null, false, 'Vzkaz knihovníka', 'Librarian''s message'),
	('user.edit.rfid', null, false, 'RFID', 'RFID')
	on conflict do nothing;
-- payments: the states of payments (PaymentState, payment.PaymentState.*), by which the GP webpay return page
-- (/payment/gpwebpay/return) names a payment's state when it is neither created, paid nor cancelled (without them the page
-- answered 500), the text of the link to the library's terms and conditions that a gateway payment's redirect carries, and
-- the title and label of the form of paying a debt from credit (CreditTransferRequest, /api/payments/pay-debt-from-credit),
-- the payment method and transaction number fields of the payment search form (PaymentConstants, /api/forms?type=payment-search)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('payment.PaymentState.CREATED', null, false, 'Vytvořená', 'Created'),
	('payment.PaymentState.PAID', null, false, 'Zaplacená', 'Paid'),
	('payment.PaymentState.CANCELED', null, false, 'Zrušená', 'Cancelled'),
	('payment.PaymentState.TIMEOUTED', null, false, 'Vypršelá', 'Timed out'),
	('payment.PaymentState.REFUNDED', null, false, 'Vrácená', 'Refunded'),
	('payment.PaymentState.PARTIALLY_REFUNDED', null, false, 'Částečně vrácená', 'Partially refunded'),
	('payment.TermsAndConditionsLinkText', null, false, 'Obchodní podmínky', 'Terms and conditions'),
	('payment.creditTransfer.title', null, false, 'Zaplacení dluhu z kreditu', 'Paying a debt from credit'),
	('payment.creditTransfer.sourceTypes', null, false, 'Zaplatit z kreditu', 'Pay from credit'),
	('payment.Provider', null, false, 'Způsob platby', 'Payment method'),
	('payment.TransactionId', null, false, 'Číslo transakce', 'Transaction number')
	on conflict do nothing;
-- the sortings the inventory's match search offers (/api/search?type=match-search&kind=match, availableSortings: SortingItem's
-- hledani.razeni.podle.{id} of SearchConfig's match sortings) and the state field of its form and of the inventory search
-- form (commons.stav, InventoryConstants); without them the answer named them by their ids and codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('hledani.razeni.podle.accessNumber', null, false, 'Přírůstkové číslo vzestupně', 'Access number ascending'),
	('hledani.razeni.podle.-accessNumber', null, false, 'Přírůstkové číslo sestupně', 'Access number descending'),
	('hledani.razeni.podle.signature', null, false, 'Signatura vzestupně', 'Signature ascending'),
	('hledani.razeni.podle.-signature', null, false, 'Signatura sestupně', 'Signature descending'),
	('hledani.razeni.podle.barCode', null, false, 'Čárový kód vzestupně', 'Bar code ascending'),
	('hledani.razeni.podle.-barCode', null, false, 'Čárový kód sestupně', 'Bar code descending'),
	('commons.stav', null, false, 'Stav', 'State')
	on conflict do nothing;
-- librarian's mail and SMS forms and the password reset form: the labels of the forms given back by POST /api/mail
-- (RawBodyMailSendRequest), POST /api/mail/exact-user (ExactUserRawBodyMailSendRequest) and POST /api/sms (SmsSendRequest,
-- also its title) when they are not filled in, the title of the new-password form of the reset link
-- (POST /api/users/password-recreation, PasswordRecreationRequest), and the header and footer of the full-registration
-- form an inactive reader opens (GET /api/users/{id}/form, CompositeUserEditationFormFactory)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('mail.EnterAddressForSendEmail', null, false, 'Zadejte e-mailové adresy příjemců', 'Enter the recipients'' e-mail addresses'),
	('mail.Subject', null, false, 'Předmět', 'Subject'),
	('mail.Body', null, false, 'Text e-mailu', 'E-mail text'),
	('message.TargetUser', null, false, 'Příjemce', 'Recipient'),
	('sms.SendSms', null, false, 'Odeslat SMS', 'Send SMS'),
	('message.Message', null, false, 'Zpráva', 'Message'),
	('login.resetPassword.EnterNewPassword', null, false, 'Zadejte nové heslo', 'Enter a new password'),
	('ctenar.FullRegistrationFormHeader', null, false, 'Pro dokončení registrace vyplňte prosím své údaje.', 'To complete your registration, please fill in your details.'),
	('ctenar.FullRegistrationFormFooter', null, false, 'Registrace bude platná po jejím potvrzení v knihovně.', 'The registration becomes valid once the library confirms it.')
	on conflict do nothing;
-- the sortings the record search (/api/search?type=global, availableSortings: SortingItem's hledani.razeni.podle.{id} of the
-- OPAC_SEARCH Sortings setting) and the exemplar search (/api/search?kind=exemplar, SearchConfig's exemplar sortings) offer,
-- and the query, file name and minimal size fields of the file search form (/api/search?type=file-search, FileViewConfig,
-- FileSearchParams); without them the answers named them by their ids and codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('hledani.razeni.podle.PNAZEV', null, false, 'Podle názvu', 'By title'),
	('hledani.razeni.podle.REZS_AUTOR', null, false, 'Podle autora', 'By author'),
	('hledani.razeni.podle.REZS_ROK', null, false, 'Podle roku vydání', 'By year of publication'),
	('hledani.razeni.podle.discardNumber', null, false, 'Číslo úbytku vzestupně', 'Discard number ascending'),
	('hledani.SearchFile', null, false, 'Hledat soubor', 'Search for a file'),
	('hledani.Filename', null, false, 'Název souboru', 'File name'),
	('hledani.MinimalFileSizeKb', null, false, 'Minimální velikost (kB)', 'Minimum size (kB)')
	on conflict do nothing;
-- the answer to a visitor's self-registration (POST /api/users without a sign-in, UserSaveResponseResolver)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('registrace.full.RegistraceProbehlaUspesne', null, false, 'Registrace proběhla úspěšně', 'The registration was successful')
	on conflict do nothing;
-- the librarians' note on the reader account of a visitor who registered himself (AfterRegistrationLibrarianMessageAddingReaderSaver,
-- in the root department's default locale); without it the account got no note
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('registrace.ReaderFullRegistrationLibrarianMessage', null, false, 'Čtenář se zaregistroval sám přes web, před první výpůjčkou ověřte jeho údaje.', 'The reader registered himself online; check his details before his first loan.')
	on conflict do nothing;
-- the answer when another library of the program does not answer (GET /api/foreign-occurrences/{id}/foreign-availability,
-- CoreConfig's text of a ResourceAccessException); without it the Czech answer read 'Remote service is not accessible'
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.ServiceNotAccessible', null, false, 'Vzdálená služba není dostupná', 'Remote service is not accessible')
	on conflict do nothing;
-- the refusal of a sign-in by bar code and year of birth (OPAC_USER/Login BC-BirthYear, POST /api/auth/internal and
-- /login/internal/login, BarCodeAndBirthYearStringPairUserProvider) of a reader whose date of birth is not recorded
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('login.NeuvedenRokNarozeni', null, false, 'Čtenář nemá uvedený rok narození', 'The reader has no year of birth on record')
	on conflict do nothing;
-- the form for picking a record from the catalogue (/api/forms?type=search-selection, RecordSearchViewConfig's
-- document-, record- and generic-selection-search): the hints of its fields and the label of its database field
-- (RecordConstants.SearchParams.DATASOURCE); without them the form showed their codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('search.recordSearchSelectionForm.isbnOrIssn.hint', null, false, 'Zadejte ISBN nebo ISSN dokumentu', 'Enter the ISBN or ISSN of the document'),
	('search.recordSearchSelectionForm.nazev.hint', null, false, 'Zadejte alespoň tři znaky z názvu', 'Enter at least three characters of the title'),
	('search.recordSearchSelectionForm.autor.hint', null, false, 'Zadejte alespoň tři znaky ze jména autora', 'Enter at least three characters of the author''s name'),
	('search.recordSearchSelectionForm.rokVydani.hint', null, false, 'Zadejte rok vydání, například 2020', 'Enter the year of publication, for example 2020'),
	('commons.Database', null, false, 'Databáze', 'Database')
	on conflict do nothing;
-- the labels of the author and year fields of the fields search form (/api/forms?type=fields, RecordSearchViewConfig's
-- fields-record-search), the texts of the search params author and publicationYear (RecordConstants.SearchParams)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('hledani.autorDokumentu', null, false, 'Autor dokumentu', 'Author of the document'),
	('hledani.rokVydani', null, false, 'Rok vydání', 'Year of publication')
	on conflict do nothing;
-- the user types the user search form offers (/api/forms?type=user-search, UserViewConfig's user-search; UserType's texts)
-- and the label of that field (UserConstants.SearchParams.USER_TYPE)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('user.UserType', null, false, 'Typ uživatele', 'User type'),
	('user.UserType.PERSON', null, false, 'Osoba', 'Person'),
	('user.UserType.INSTITUTION', null, false, 'Instituce', 'Institution'),
	('user.UserType.SOFTWARE', null, false, 'Software', 'Software')
	on conflict do nothing;
-- the roles users are searched by (UserSearchRoleType, the criterion role of /api/search?kind=user, e.g. role=READER)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('user.UserSearchRoleType.READER', null, false, 'Čtenář', 'Reader'),
	('user.UserSearchRoleType.LIBRARIAN', null, false, 'Knihovník', 'Librarian'),
	('user.UserSearchRoleType.SUPPLIER', null, false, 'Dodavatel', 'Supplier')
	on conflict do nothing;
-- the kind of an institution (InstitutionType, e.g. the supplier company representing an offer: POST /api/offers,
-- the offers of /api/demands; an institution user of /api/users/{id})
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('user.InstitutionType.COMPANY', null, false, 'Firma', 'Company'),
	('user.InstitutionType.FAMILY', null, false, 'Rodina', 'Family')
	on conflict do nothing;
-- the checks of the family, its head and members chosen in the family form (POST /api/users/relations-validator, DefaultUserRelationsValidator)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('user.relation.UzivatelNeniRodina', null, false, 'Uživatel není rodina', 'The user is not a family'),
	('user.relation.HlavouRodinyMuzeBytJenOsoba', null, false, 'Hlavou rodiny může být jen osoba', 'Only a person can be the head of a family'),
	('user.relation.ClenemRodinyMuzeBytJenOsoba', null, false, 'Členem rodiny může být jen osoba', 'Only a person can be a member of a family'),
	('user.relation.HlavaRodinyJeClenemRodinyUzJakoHlava', null, false, 'Hlava rodiny je členem rodiny už jako hlava', 'The head of the family is its member already as its head'),
	('user.relation.UzivatelJeJizClenemJineRodiny', null, false, 'Uživatel je již členem jiné rodiny', 'The user is already a member of another family')
	on conflict do nothing;
-- the state of a reader's discount request (DiscountApprovalState, user.DiscountApprovalState.<name>), which the
-- librarian's discount approval shows (GET /api/discount-approval?user=), and the refusal of a registration extension
-- while the request waits (POST /api/users/registration-extend, DiscountApprovalInProgressException)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('user.DiscountApprovalState.IN_PROGRESS', null, false, 'Čeká na schválení', 'Awaiting approval'),
	('user.DiscountApprovalState.APPROVED', null, false, 'Schváleno', 'Approved'),
	('user.DiscountApprovalState.REJECTED', null, false, 'Zamítnuto', 'Rejected'),
	('user.discount.ApprovalInProgress', null, false, 'Žádost o slevu čeká na schválení, registraci nyní nelze prodloužit.', 'The discount request waits for approval, the registration cannot be extended now.')
	on conflict do nothing;
-- the status a new exemplar gets when the librarian chooses none (POST /api/exemplars, the exemplar form's defaulters read
-- EXEMP DEFAULTSTATUS with no fallback): the lendable status of the start rows
update ini_keys set defval = '7' where fk_sekce = 'EXEMP' and id_klic = 'DEFAULTSTATUS' and defval is null;
-- the answer to a librarian's choice of a record's primary cover (POST /api/records/covers/primary/set, RecordCoverApiController)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('record.CoverSetSuccess', null, false, 'Obálka byla nastavena', 'The cover has been set')
	on conflict do nothing;
-- the labels of the OAI set's id and name in the form of a record export (OAI set) that POST /api/record-exports and
-- /api/record-exports/edit answer while the form is not filled (RecordExportCreateRequest, RecordExportEditRequest);
-- without them the form named the two fields by their codes
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('export.request.oaiSetId', null, false, 'Identifikátor OAI sady', 'OAI set identifier'),
	('export.request.oaiSetName', null, false, 'Název OAI sady', 'OAI set name')
	on conflict do nothing;
-- the labels of the book-box forms a librarian gets back unfilled (POST /api/box-stations/bundles/box-change,
-- ChangeBundleBoxFormRequest's box; POST /api/box-stations/shipments/items-move, ItemsMoveFormRequest's bundle)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('ChangeBundleBoxFormRequest.box', null, false, 'Box', 'Box'),
	('ItemsMoveFormRequest.bundle', null, false, 'Balík', 'Bundle')
	on conflict do nothing;
-- the title of the form of reloading a user's data from BankID that POST /api/bankid/reload answers while no user is chosen
-- (BankIDUserReloadRequest); without it the form was titled by its code
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('util.ExternalSystemsSyncButtons.SingleBankID', null, false, 'Znovu načíst uživatele z BankID', 'Reload a user from BankID')
	on conflict do nothing;

-- Texts of the reader lists (record collections): the answer to mailing the records of a collection (POST /api/record-collections/mail),
-- the name of a user's favourites made in the database (GET /api/record-collections/favourites), the heading of a collection's print (record-collection-print.vtl)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.Sent', null, false, 'Odesláno', 'Sent'),
	('recordCollections.Favourites', null, false, 'Oblíbené', 'Favourites'),
	('recordCollections.RecordCollection', null, false, 'Kolekce záznamů', 'Record collection')
	on conflict do nothing;

-- Texts of circulation at the desk: the answer to a ready notice (POST /api/loan-items/{loan}/notify, /process) of a reader who
-- takes his notices by SMS and has no phone for them (SeveritedItemNotFoundException's text, also of other items not found)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.NotFound', null, false, 'Nenalezeno', 'Not found')
	on conflict do nothing;

-- Texts of the public catalogue: the label of the template field in the form of mailing a record that
-- POST /api/records/{id}/templated-mail answers while it is not filled (RecordTemplatedBodyMailSendRequest's template),
-- the link to the files of a document in its availability (GET /api/availability?document=, DownloadLinkResolverByDirectoryInsight)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.Format', null, false, 'Formát', 'Format'),
	('commons.ZobrazitPlnyText', null, false, 'Zobrazit plný text', 'Show full text')
	on conflict do nothing;

-- Texts of the sign-in: the check of a user name chosen at the first login (POST /api/users/credentials-registration/validation/username),
-- the refusal of a wrong user name or password (POST /api/auth/internal, HTTP Basic, /api/auth/ldap)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.ValueXIsAlreadyUsed', null, false, 'Hodnota {0} je již použita', 'The value {0} is already used'),
	('login.BadLoginCredentials', null, false, 'Chybné přihlašovací údaje', 'Bad login credentials')
	on conflict do nothing;

-- Texts of the loan requests: the deadline field of the order and reservation forms offered to a reader
-- (POST /api/loan-items/request, LoanRequestFormFactory); the confirmation a self-check terminal asks for when the
-- patron had the document lent before (SIP2 checkout with sip2.lending lentInPastFVConfirmationEnabled, CheckOutOperationHandler)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('loan.IWantWaitUpTo', null, false, 'Chci čekat nejdéle do', 'I want to wait up to'),
	('loan.OpravduVypujcitDokumentVypujcenVMinulostiNaposledyX', null, false, 'Opravdu vypůjčit? Dokument už byl čtenáři vypůjčen, naposledy {0}', 'Really lend? The patron has borrowed the document before, last on {0}')
	on conflict do nothing;

-- Texts of cataloguing: the refusal of a fond whose worksheet (styly) has no fields, in the cataloguing editor (POST
-- /api/record-editations/{editation}/fond/{fond}, a new record's editation, GET /api/field-types?record=: EmptyWorksheetException);
-- the confirmation forms of deleting and discarding a record holding (POST /api/record-holdings/delete of a department with
-- exemplars, POST /api/record-holdings/discard: RecordHoldingDeletionRequest, RecordHoldingDiscardationRequest); the refusal of
-- a merge of records whose fields could not be merged into the target (POST /api/records/merge: RecordMergeException)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('record.PracovniListProFondXJePrazdny', null, false, 'Pracovní list pro fond {0} je prázdný', 'The worksheet of fond {0} is empty'),
	('commons.ReallyDelete', null, false, 'Opravdu smazat?', 'Really delete?'),
	('commons.ReallyDiscard', null, false, 'Opravdu vyřadit?', 'Really discard?'),
	('recordHoldingDeletion.acceptingExemplarsDeletion', null, false, 'Smazat i exempláře', 'Delete the exemplars too'),
	('record.merge.ErrorWhileMergingDetailOfXToY', null, false, 'Chyba při slučování polí záznamu {0} do záznamu {1}', 'Error while merging the fields of record {0} into record {1}')
	on conflict do nothing;

-- Texts of the searches in an outside catalogue: the title of a search of the CPK union catalogue's datasource
-- without query words (GET /api/search?datasource=external-cpk-default&name=..., SearchTitleResolver), and the offer to
-- search in the next datasource, e.g. a Z39.50 server, of a search to pick a record (GET /api/search?type=search-selection,
-- SearchViewFactory's ModifySearchParamsIntent)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('hledani.title.zserverX', null, false, 'Hledání v {0}', 'Search in {0}'),
	('hledani.TryToSearchInX', null, false, 'Zkusit hledat v {0}', 'Try to search in {0}')
	on conflict do nothing;

-- Texts of the tenders: the refusal of an action the tender's phase no longer allows (AccessDeniedException.throwIfNot's text;
-- DELETE /api/offers/{id} of an offer whose tender has ended, also a new offer, POST /api/offers, on such a tender's demand)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.AccessDenied', null, false, 'Přístup odepřen', 'Access denied')
	on conflict do nothing;

-- Texts of the departments admin: the offers to go on with deleting a department that still has users or record holdings
-- (POST /api/departments/{id}/delete, the continuations of DepartmentHasUsersException and DepartmentHasHoldingsException)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('department.deletion.DeleteIncludingUsers', null, false, 'Smazat i s uživateli oddělení', 'Delete including the users of the department'),
	('department.deletion.DeleteIncludingRecordHoldings', null, false, 'Smazat i se záznamy ve fondu oddělení', 'Delete including the records held by the department')
	on conflict do nothing;

-- Texts of the covers: why a cover search found no cover (CoverSearchException's text detail.CoverLoadProblem.<reason>;
-- POST /api/records/covers/search, the cover loaders of obalkyknih, Open Library and Google Books, the cover search task)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('detail.CoverLoadProblem.noCover', null, false, 'Obálka nebyla nalezena', 'No cover was found'),
	('detail.CoverLoadProblem.noIsbn', null, false, 'Záznam nemá ISBN', 'The record has no ISBN'),
	('detail.CoverLoadProblem.noIdentifier', null, false, 'Záznam nemá identifikátor, podle kterého by šlo obálku hledat', 'The record has no identifier to search its cover by'),
	('detail.CoverLoadProblem.connectionProblem', null, false, 'Služba obálek není dostupná', 'The cover service is not available'),
	('detail.CoverLoadProblem.temporaryBlocked', null, false, 'Služba obálek je dočasně zablokována', 'The cover service is temporarily blocked'),
	('detail.CoverLoadProblem.notADocument', null, false, 'Záznam není dokument', 'The record is not a document')
	on conflict do nothing;

-- Text of the citation style of the library's template (CitationServiceTemplateEngine; GET /api/citations/styles, the document detail)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('detail.CitationByTemplate', null, false, 'Citace dle šablony', 'Citation by template')
	on conflict do nothing;

-- Texts of lending at the desk: a reader who has an exemplar of the title lent already (CheckOnlyOneExemplarOfRecord,
-- the lending checks of POST /api/loan-items/new-loan and the self-check terminals, VYPUC LendingWarnMaxOneExemplarOfSameRecord
-- and LendingMaxOnePhysicalExemplarOfOneRecordByNonLibrarian)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('loan.CtenarMaTitulVypujceny', null, false, 'Čtenář už má tento titul vypůjčený', 'The patron already has this title on loan'),
	('loan.CtenarMaTitulVypujcenyNelzePujcitDalsi', null, false, 'Čtenář už má tento titul vypůjčený, další exemplář si půjčit nemůže', 'The patron already has this title on loan and cannot borrow another copy')
	on conflict do nothing;

-- Texts of the librarian's messages view: its title (SearchTitleResolver for the message-search type) and the labels of
-- its criteria form (the search params of MessageConstants, MessageConfig's message-search form)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('message.Messages', null, false, 'Zprávy', 'Messages'),
	('message.SenderUser', null, false, 'Odesílatel', 'Sender'),
	('message.DateCreated', null, false, 'Datum vytvoření', 'Date created'),
	('message.Severity', null, false, 'Závažnost', 'Severity'),
	('message.Topic', null, false, 'Téma', 'Topic'),
	('message.Medium', null, false, 'Způsob odeslání', 'Sending medium')
	on conflict do nothing;

-- after how many days the obalkyknih-task scans a linked cover again (SpringDbNextObalkyknihItemSupplier reads it as required
-- at each filling of the task's queue; without a value of the library the task failed every minute and linked no cover)
update ini_keys set defval = '30' where fk_sekce = 'obalkyknih' and id_klic = 'rescanInterval' and coalesce(defval, '') = '';

-- Texts of a person's gender (Gender.getText, user.Gender.<name>), which the user's data (GET /api/users/{id}) shows
-- once a sync or an outside sign-in has written it (osoby.pohlavi)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('user.Gender.MALE', null, false, 'Muž', 'Male'),
	('user.Gender.FEMALE', null, false, 'Žena', 'Female')
	on conflict do nothing;

-- the exemplar columns a library chooses (OPAC_EXEMP ExemplarColumns, ExemplarColumnsByFonds, IssueColumns; the
-- exemplarsView of GET /api/records/{id}/view, DocumentExemplarsViewFactory) are labelled by exemplar.{column}; these
-- columns had no text and showed the code
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('exemplar.availability', null, false, 'Dostupnost', 'Availability'),
	('exemplar.id', null, false, 'ID exempláře', 'Exemplar ID'),
	('exemplar.fond', null, false, 'Fond', 'Fond'),
	('exemplar.invoiceItem', null, false, 'Položka faktury', 'Invoice item'),
	('exemplar.discardionId', null, false, 'Úbytek', 'Discard'),
	('exemplar.lastModificationDate', null, false, 'Datum poslední změny', 'Last modification date')
	on conflict do nothing;

-- a yes/no (BOOLEAN) field's value reads Texts.ofBoolean, the texts commons.ANO and commons.NE (BooleanFieldValue; the
-- record editor /api/record-editations and the record views); without them every answer showing such a field failed
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.ANO', null, false, 'Ano', 'Yes'),
	('commons.NE', null, false, 'Ne', 'No')
	on conflict do nothing;

-- circulation at the desk: the refusal to move the loans of a reader who owes a late fee (LoanMigrator,
-- POST /api/loan-items/migrate) and the refusal of lending with a wrong password of the reader where the desk verifies
-- readers (LendingServiceVerifyingLenderProxy, POST /api/loan-items/new-loan), and the appserver's refusals of lending to a
-- reader whose lending is blocked or who has overdue notices (its errors 4 and 5, InternalErrorHandlersProvider) named
-- these texts, which had no rows
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('loan.migration.SourceUserHasDelayedReturnPenalty', null, false, 'Čtenář má nezaplacené zpozdné, jeho výpůjčky nelze převést', 'The reader owes a late fee, his loans cannot be moved'),
	('loan.NespravneHesloCtenare', null, false, 'Nesprávné heslo čtenáře', 'Wrong password of the reader'),
	('loan.CtenarMaBlokovanePujcovani', null, false, 'Čtenář má blokované půjčování', 'The reader''s lending is blocked'),
	('loan.CtenarMaUpominky', null, false, 'Čtenář má upomínky', 'The reader has overdue notices')
	on conflict do nothing;

-- the public statistics (GET /api/stats/public, SpringDbPublicStatsLoader) name the visitors' movements (Movement: the
-- statistics, the lists, the search form, ...), their searches (SearchAction) and their entries from inside or outside
-- the library by statistiky.{subject}; these had no text and showed the logged constant (STATISTIKY, JEDNORADKOVE,
-- MIMO_KNIHOVNU)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('statistiky.REJSTRIK_NAZVU', null, false, 'Rejstřík názvů', 'Title index'),
	('statistiky.REJSTRIK_AUTORIT', null, false, 'Rejstřík autorit', 'Authority index'),
	('statistiky.NOVINKY', null, false, 'Novinky', 'New acquisitions'),
	('statistiky.NEJSLEDOVANEJSI', null, false, 'Nejsledovanější', 'Most viewed'),
	('statistiky.NEJPUJCOVANEJSI', null, false, 'Nejpůjčovanější', 'Most lent'),
	('statistiky.NEJLEPE_HODNOCENE', null, false, 'Nejlépe hodnocené', 'Top rated'),
	('statistiky.STATISTIKY', null, false, 'Statistiky', 'Statistics'),
	('statistiky.SEARCH_FORM', null, false, 'Vyhledávací formulář', 'Search form'),
	('statistiky.KONTO', null, false, 'Čtenářské konto', 'Reader account'),
	('statistiky.OBLIBENE', null, false, 'Oblíbené', 'Favourites'),
	('statistiky.HLEDANE_DOTAZY', null, false, 'Hledané dotazy', 'Searched queries'),
	('statistiky.tenders', null, false, 'Výběrová řízení', 'Tenders'),
	('statistiky.media-viewer', null, false, 'Prohlížeč médií', 'Media viewer'),
	('statistiky.JEDNORADKOVE', null, false, 'Jednořádkové vyhledávání', 'One-line search'),
	('statistiky.PODLE_AUTORITY', null, false, 'Vyhledávání podle autority', 'Search by authority'),
	('statistiky.AUTORITNI', null, false, 'Vyhledávání autorit', 'Authority search'),
	('statistiky.UVNITR_KNIHOVNY', null, false, 'Uvnitř knihovny', 'Inside the library'),
	('statistiky.MIMO_KNIHOVNU', null, false, 'Mimo knihovnu', 'Outside the library')
	on conflict do nothing;

-- notices of the opening calendar (OpeningNoticeByStateGenerator, /api/opening-calendar): closed that day, closed now;
-- without them every reader, an English one too, got the Czech fallback (Zavřeno, Nyní zavřeno)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('library.opening.closedThisDay', null, false, 'Zavřeno', 'Closed'),
	('library.opening.closedNow', null, false, 'Nyní zavřeno', 'Closed now')
	on conflict do nothing;

-- labels of the school-system and outside identifiers in the person form (PersonFormFieldsFactory, by the props
-- BAKALARI, EDOOKIT_ID, EDUPAGE_ID, SOL_ID, UNOB_ID, OSOBA_GUID, NET_ID, OPENID of the editable-fields settings) and of
-- the librarian's fields (EditorAccountFormFieldsFactory, by EDIT_LEVEL, VALIDATION_CODE, LIBRARIAN_WITH_SERVICE_PRIVILEGES) and
-- of an institution's own fields (InstitutionFormFieldsFactory, by NAZEV, ICO, DIC, homepageUrl) and of a software user's name (SoftwareFormFieldsFactory) and a library's sigla (LibraryFormFieldsFactory, by SIGLA)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('user.edit.bakalariId', null, false, 'ID v systému Bakaláři', 'Bakalari ID'),
	('user.edit.edookitId', null, false, 'ID v systému Edookit', 'Edookit ID'),
	('user.edit.edupageId', null, false, 'ID v systému EduPage', 'EduPage ID'),
	('user.edit.solId', null, false, 'ID v systému SOL', 'SOL ID'),
	('user.edit.unobId', null, false, 'ID v systému UNOB', 'UNOB ID'),
	('user.edit.guId', null, false, 'GUID osoby', 'Person GUID'),
	('user.edit.netId', null, false, 'NetID', 'NetID'),
	('user.edit.openidId', null, false, 'Identifikátor OpenID', 'OpenID identifier'),
	('user.edit.editLevel', null, false, 'Úroveň oprávnění', 'Edit level'),
	('user.edit.validationCode', null, false, 'Ověřovací kód', 'Validation code'),
	('user.edit.withServicePrivileges', null, false, 'Servisní oprávnění', 'Service privileges'),
	('user.edit.institutionName', null, false, 'Název instituce', 'Institution name'),
	('user.edit.institutionIco', null, false, 'IČO', 'Company ID (IČO)'),
	('user.edit.institutionDic', null, false, 'DIČ', 'VAT ID (DIČ)'),
	('user.edit.homepageUrl', null, false, 'Webová stránka', 'Website'),
	('user.edit.name', null, false, 'Název', 'Name'),
	('user.edit.librarySigla', null, false, 'Sigla knihovny', 'Library sigla')
	on conflict do nothing;

-- names of the record sortings in reverse (SortingItem, hledani.razeni.podle.{id}), as the library's record and authority
-- sortings (OPAC_SEARCH Sortings, AuthoritySortings) may list them with the descending prefix '-'
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('hledani.razeni.podle.-PNAZEV', null, false, 'Podle názvu sestupně', 'By title descending'),
	('hledani.razeni.podle.-REZS_AUTOR', null, false, 'Podle autora sestupně', 'By author descending'),
	('hledani.razeni.podle.-REZS_ROK', null, false, 'Podle roku vydání sestupně', 'By year of publication descending')
	on conflict do nothing;

-- the statuses of document and authority records (RecordStatus, shown with every record: its detail, searches,
-- the status transitions of the editor), which fall back to their Czech names when no row is found
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('document.status.0', null, false, 'Nedefinován', 'Not defined'),
	('document.status.1', null, false, 'Chyba - Nepodporovaný status 1', 'Error - unsupported status 1'),
	('document.status.2', null, false, 'Zpětná katalogizace', 'Retrospective cataloguing'),
	('document.status.3', null, false, 'Standardní záznam', 'Standard record'),
	('document.status.4', null, false, 'Ukončená katalogizace', 'Cataloguing finished'),
	('document.status.5', null, false, 'Odesláno do CASLIN', 'Sent to CASLIN'),
	('document.status.6', null, false, 'Akceptováno systémem CASLIN', 'Accepted by CASLIN'),
	('authority.status.0', null, false, 'Není národní aut., založena při reconsu', 'Not a national authority, created at recon'),
	('authority.status.1', null, false, 'Navržena na opravu do nár. autorit', 'Proposed for correction in the national authorities'),
	('authority.status.2', null, false, 'Opravena v národních autoritách', 'Corrected in the national authorities'),
	('authority.status.3', null, false, 'Vlastní autorita', 'Own authority'),
	('authority.status.4', null, false, 'Národní autorita', 'National authority'),
	('authority.status.5', null, false, 'Vlastní národní autorita', 'Own national authority'),
	('authority.status.6', null, false, 'Národní autorita - dílo', 'National authority - work')
	on conflict do nothing;

-- texts that fall back to Czech in English: the message of the password editors' pattern (UserCatalogConfig
-- applyOptionalCommonPassword: the password change, registration and first-login forms) and the refusal of a
-- password reset to a user without a password (UserHasNotAPasswordException, UserCredentialsApiController)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('ctenar.PasswordRegexMessage', null, false, 'Heslo je příliš slabé', 'The password is too weak'),
	('login.UserHasNotAPassword', null, false, 'Uživatel nemá nastavené heslo.', 'The user has no password set.')
	on conflict do nothing;

-- the refusals of the agreement a supplier uploads signed (ITextPdfAgreementFileVerifier, SignedFileVerifyingAgreementConfirmer:
-- POST /api/tenders/{tender}/agreements/signed where the library has its suppliers sign the agreement as a file)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('file.PdfFileEmpty', null, false, 'Soubor PDF neobsahuje žádný text', 'The PDF file contains no text'),
	('file.PdfFileNotSigned', null, false, 'Soubor PDF není elektronicky podepsán', 'The PDF file is not electronically signed'),
	('file.PdfSignature', null, false, 'Elektronický podpis nepokrývá celý soubor PDF', 'The electronic signature does not cover the whole PDF file')
	on conflict do nothing;

-- the column headers of the searched exemplars' XLS export (ExemplarConfig, searched-exemplars-xls:) name these codes;
-- without them the file's header showed the codes in braces
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('exemplar.AccessNumber.abbr', null, false, 'Přír. č.', 'Acc. no.'),
	('exemplar.Signature.abbr', null, false, 'Sign.', 'Call no.'),
	('exemplar.BarCode.abbr', null, false, 'Čár. kód', 'Bar code'),
	('department.Department.abbr', null, false, 'Odd.', 'Dept.')
	on conflict do nothing;

-- the refusal of a statement the database does not take (CoreConfig words a BadSqlGrammarException by this code with the
-- database's message; e.g. a datacopy, POST /api/jobs/datacopy/start, reaching a table the target lacks)
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.DatabaseError', null, false, 'Chyba databáze: {0}', 'Database error: {0}')
	on conflict do nothing;
-- the answer when an item asked for by its id is not there (CoreConfig words an EmptyResultDataAccessException by this code,
-- e.g. GET /api/payments/{id} of no payment); without it the Czech answer read 'Item not found'
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.ItemNotFound', null, false, 'Položka nebyla nalezena', 'Item not found')
	on conflict do nothing;
-- the answer when the appserver does not answer (CoreConfig's text of an AppserverAccessException, e.g. POST /as-api/properties
-- while it is down); without it the Czech answer read 'Application server is not accessible'
insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values
	('commons.AppserverNotAccessible', null, false, 'Aplikační server není dostupný', 'Application server is not accessible')
	on conflict do nothing;
