/*
 * Builds the SQL that finds user ids, while the base class selects id_uziv from uzivatele and maps
 * each row to an Integer. For each search parameter present, fillQuery adds one AND condition on
 * uzivatele. Most of these conditions are an id IN subquery on a related table, so there are no
 * joins and each user appears at most once. fillQuery returns false as soon as a list parameter is
 * present but empty, and true once all conditions are added, so an empty list never becomes an
 * empty IN. The conditions on readers share the readers helper, which puts the same department and
 * deletion limits on every subquery of that kind.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.SpringDbExemplarIdSearchLoader;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.user.contact.ContactType;
import cz.sollania.portaro.user.prop.UserServicePropertySearchProperty;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.FN;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;

/**
 * Ids of users (uzivatele.id_uziv) by username (also ignoring case), the initial letters of the
 * displayed name (also without diacritics), last name, user type, reader card number, bar code (also by its core, e.g. a card scanned with its check digit, as the reader's bar code is stored, by the root's bar code types and those of the searched departments), RFID, e-mail,
 * net id (osoby.net_id, ignoring case), OpenID identity (osoby.openid), service properties (uziv_service_prop, any of them),
 * authority record id, reader category, department (as reader or readable department) and edit level (an enabled librarian
 * account, def_uziv, of at least that level), in the order of their ids. Deleted users
 * (uzivatele.deletion_event_id set) and deleted readers (ctenari.je_povol false) are left out
 * unless INCLUDE_DELETED is true; drafts (uzivatele.activation_event_id null) when INCLUDE_DRAFT is false, anonymized users
 * (uzivatele.anonymization_event_id set) when INCLUDE_ANONYMIZED is false.
 */
public class SpringDbUserIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, Integer, RangePaging> {

    /**
     * Names of the tables and of the id column used several times below.
     */
    private static final String UZIVATELE = "uzivatele";
    private static final String ID_UZIV = "id_uziv";
    private static final String CTENARI = "ctenari";
    private static final String KATAUT_4 = "kataut_4";
    private static final String UZIV_KONTAKTY = "uziv_kontakty";

    /**
     * Gives a department's bar code validator, from which the bar code variants to search are
     * derived.
     */
    @NonNull private final ContextualProvider<Department, BarCodeValidator> barCodeValidatorProvider;
    /**
     * The root department, whose bar code variants are always tried, whichever departments are
     * searched.
     */
    @NonNull private final Provider<Department> rootDepartmentProvider;

    public SpringDbUserIdSearchLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory, @NonNull ContextualProvider<Department, BarCodeValidator> barCodeValidatorProvider, @NonNull Provider<Department> rootDepartmentProvider) {
        // The base class is told to read the id_uziv column of uzivatele as an Integer.
        super(jdbcTemplate, queryFactory, UZIVATELE, ID_UZIV, new SelectedColumnRowMapper<>(Integer.class, ID_UZIV));
        this.barCodeValidatorProvider = barCodeValidatorProvider;
        this.rootDepartmentProvider = rootDepartmentProvider;
    }

    @Override
    protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams params, @Nullable SortingItem customSorting) {
        sq.from(UZIVATELE);
        // INCLUDE_DELETED missing or false leaves deleted users out, and only an explicit true
        // keeps them. The same flag also goes to the reader and role subqueries.
        boolean includeDeleted = !params.isEmptyOrFalse(CoreSearchParams.INCLUDE_DELETED);
        if (!includeDeleted) {
            sq.where().and().isNull(TC(UZIVATELE, "deletion_event_id"));
        }
        if (params.hasNotNull(CoreSearchParams.INCLUDE_DRAFT) && !params.get(CoreSearchParams.INCLUDE_DRAFT)) {
            // drafts (users not activated yet) are left out only when asked, as the user search does; other searches find them
            sq.where().and().isNotNull(TC(UZIVATELE, "activation_event_id"));
        }
        // As with drafts, anonymized users stay in unless INCLUDE_ANONYMIZED is explicitly false.
        if (params.hasNotNull(UserConstants.SearchParams.INCLUDE_ANONYMIZED) && !params.get(UserConstants.SearchParams.INCLUDE_ANONYMIZED)) {
            sq.where().and().isNull(TC(UZIVATELE, "anonymization_event_id"));
        }

        if (params.hasNotNull(UserConstants.SearchParams.USERNAME)) {
            // Compared as given. USERNAME_IGNORE_CASE below lowercases both sides instead.
            sq.where().and().eq(TC(UZIVATELE, "username"), params.get(UserConstants.SearchParams.USERNAME));
        }
        if (params.hasNotNull(UserConstants.SearchParams.USERNAME_IGNORE_CASE)) {
            // Both the column and the value are lowercased, so "Admin" finds a stored "ADMIN".
            sq.where().and().eq(FN("LOWER", TC(UZIVATELE, "username")), params.get(UserConstants.SearchParams.USERNAME_IGNORE_CASE).toLowerCase());
        }
        if (params.hasNotNull(CoreSearchParams.Q)) {
            // the initial letters of the displayed name ("Prijmeni Jmeno, titul"), ignoring case, or of the flattened name
            // (flatjmeno, "PRIJMENI JMENO" without diacritics, as the user saver writes it), so they may be typed without diacritics
            sq.where().and().brackets()
                    .startsWith(FN("LOWER", TC(UZIVATELE, "zobr_jmeno")), params.get(CoreSearchParams.Q).toLowerCase())
                    .or().startsWith(TC(UZIVATELE, "flatjmeno"), StringUtil.flatString(params.get(CoreSearchParams.Q)).toUpperCase());
        }
        if (params.hasNotNull(UserConstants.SearchParams.LAST_NAME)) {
            // Lowercased once here and compared with LOWER(prijmeni) as a whole value, not as a
            // prefix the way Q is.
            String lastName = params.get(UserConstants.SearchParams.LAST_NAME).toLowerCase();
            sq.where().and().in(TC(UZIVATELE, ID_UZIV), osq -> {
                osq.select("fk_uziv");
                osq.from("osoby");
                osq.where().and().eq(FN("LOWER", "prijmeni"), lastName);
            });
        }
        // A present but empty type list ends the search with false. Otherwise the user must be in
        // the table of any one of the listed types, the alternatives being ORed inside brackets.
        if (params.has(UserConstants.SearchParams.USER_TYPE)) {
            if (!params.hasLength(UserConstants.SearchParams.USER_TYPE)) {
                return false;
            }
            var types = sq.where().and().brackets();
            for (UserType type : params.get(UserConstants.SearchParams.USER_TYPE)) {
                types.or().in(TC(UZIVATELE, ID_UZIV), tsq -> {
                    tsq.select("fk_uziv");
                    // A switch expression over the enum has no default, so it must cover every
                    // constant. A new UserType does not compile until it is given a table here.
                    tsq.from(switch (type) {
                        case PERSON -> "osoby";
                        case INSTITUTION -> "instituce";
                        case SOFTWARE -> "software";
                    });
                });
            }
        }

        if (params.hasNotNull(UserConstants.SearchParams.SYNC_ID_PREFIX)) {
            // Prefix match on sync_id through like, unlike the exact SYNC_ID list further down.
            sq.where().and().like(TC(UZIVATELE, "sync_id"), params.get(UserConstants.SearchParams.SYNC_ID_PREFIX), false, true);
        }
        // Any value other than missing or false limits the result to persons whose sol_id is set.
        if (!params.isEmptyOrFalse(UserConstants.SearchParams.NOT_NULL_SOL_ID)) {
            sq.where().and().in(TC(UZIVATELE, ID_UZIV), osq -> {
                osq.select("fk_uziv");
                osq.from("osoby");
                osq.where().and().isNotNull("sol_id");
            });
        }
        if (params.has(UserConstants.SearchParams.NATIVE_NAME)) {
            if (!params.hasLength(UserConstants.SearchParams.NATIVE_NAME)) {
                return false;
            }
            // The displayed name must equal one of the listed names exactly, unlike the prefix
            // search by Q.
            sq.where().and().in(TC(UZIVATELE, "zobr_jmeno"), params.get(UserConstants.SearchParams.NATIVE_NAME));
        }

        if (params.hasNotNull(UserConstants.SearchParams.CARD_NUMBER)) {
            String cardNumber = params.get(UserConstants.SearchParams.CARD_NUMBER);
            // The card number is compared with ctenari.cis_leg, within the department and deletion
            // limits of readers.
            sq.where().and().in(TC(UZIVATELE, ID_UZIV), readers(params, includeDeleted, rsq -> rsq.where().and().eq("cis_leg", cardNumber)));
        }
        if (params.hasNotNull(UserConstants.SearchParams.BAR_CODE)) {
            String barCode = params.get(UserConstants.SearchParams.BAR_CODE);
            // a reader saved at a department with its own bar code types (e.g. EAN-8 cards) has the core by them
            Set<String> barCodes = new LinkedHashSet<>(SpringDbExemplarIdSearchLoader.barCodeVariants(barCodeValidatorProvider.getOn(rootDepartmentProvider.get()), barCode));
            if (params.hasLength(CoreSearchParams.DEPARTMENT)) {
                // Each searched department adds the variants produced by its own validator, so a
                // card stored under that department's bar code types is still found.
                params.get(CoreSearchParams.DEPARTMENT).forEach(department -> barCodes.addAll(SpringDbExemplarIdSearchLoader.barCodeVariants(barCodeValidatorProvider.getOn(department), barCode)));
            }
            // A match of any variant with bar_cod is enough.
            sq.where().and().in(TC(UZIVATELE, ID_UZIV), readers(params, includeDeleted, rsq -> rsq.where().and().in("bar_cod", barCodes)));
        }
        if (params.hasNotNull(UserConstants.SearchParams.RFID_USER_ID)) {
            String rfid = params.get(UserConstants.SearchParams.RFID_USER_ID);
            // The RFID value must equal ctenari.rfid_uid exactly.
            sq.where().and().in(TC(UZIVATELE, ID_UZIV), readers(params, includeDeleted, rsq -> rsq.where().and().eq("rfid_uid", rfid)));
        }
        if (params.has(UserConstants.SearchParams.READER_CATEGORY)) {
            if (!params.hasLength(UserConstants.SearchParams.READER_CATEGORY)) {
                return false;
            }
            // Categories are compared by id, so the list is mapped to ids first.
            var categoryIds = ListUtil.convert(params.get(UserConstants.SearchParams.READER_CATEGORY), ReaderCategory::getId);
            sq.where().and().in(TC(UZIVATELE, ID_UZIV), readers(params, includeDeleted, rsq -> rsq.where().and().in("fk_ctenkat", categoryIds)));
        }
        if (params.has(CoreSearchParams.DEPARTMENT)) {
            if (!params.hasLength(CoreSearchParams.DEPARTMENT)) {
                return false;
            }
            // a user of the departments: a reader there, or one of his readable departments (a librarian has no reader account)
            var departmentIds = ListUtil.convert(params.get(CoreSearchParams.DEPARTMENT), Department::getId);
            var departments = sq.where().and().brackets();
            // Passing readers an empty condition finds any reader of the searched departments.
            // readers limits the subquery by fk_pujc and, unless deleted users are included, by
            // je_povol.
            departments.or().in(TC(UZIVATELE, ID_UZIV), readers(params, includeDeleted, rsq -> {}));
            // Or a user linked to one of those departments in vaz_cten_pujc; no deletion check is
            // made on that link.
            departments.or().in(TC(UZIVATELE, ID_UZIV), dsq -> {
                dsq.select("fk_uziv_cten");
                dsq.from("vaz_cten_pujc");
                dsq.where().and().in("fk_pujc", departmentIds);
            });
        }

        if (params.hasNotNull(UserConstants.SearchParams.EDIT_LEVEL)) {
            // Only enabled librarian accounts count, with a level of editLevel or higher. For
            // example, EDIT_LEVEL 2 finds accounts of level 2 and 3. The je_povol check here
            // applies even when INCLUDE_DELETED is true.
            Integer editLevel = params.get(UserConstants.SearchParams.EDIT_LEVEL);
            sq.where().and().in(TC(UZIVATELE, ID_UZIV), esq -> {
                esq.select("fk_uziv");
                esq.from("def_uziv");
                esq.where().and().gtEq("uroven", editLevel).and().eq("je_povol", true);
            });
        }

        // Any one listed role is enough. Each role names its own table, whose rows link users by
        // fk_uziv.
        if (params.has(UserConstants.SearchParams.ROLE)) {
            if (!params.hasLength(UserConstants.SearchParams.ROLE)) {
                return false;
            }
            var roles = sq.where().and().brackets();
            for (UserSearchRoleType role : params.get(UserConstants.SearchParams.ROLE)) {
                roles.or().in(TC(UZIVATELE, ID_UZIV), roleSq -> {
                    roleSq.select("fk_uziv");
                    roleSq.from(role.getRoleTable());
                    // SUPPLIER rows are never filtered by je_povol, even when deleted users are
                    // left out.
                    if (!includeDeleted && role != UserSearchRoleType.SUPPLIER) {
                        // a deleted reader account or a disabled librarian (je_povol false) is no role, as the user loader joins them
                        roleSq.where().and().eq("je_povol", true);
                    }
                });
            }
        }

        if (params.has(UserConstants.SearchParams.EMAIL)) {
            if (!params.hasLength(UserConstants.SearchParams.EMAIL)) {
                return false;
            }
            // Only contacts of type EMAIL are searched, and a user with any one of the listed
            // values matches exactly.
            var emails = params.get(UserConstants.SearchParams.EMAIL);
            sq.where().and().in(TC(UZIVATELE, ID_UZIV), csq -> {
                csq.select("fk_uziv");
                csq.from(UZIV_KONTAKTY);
                csq.where().and().eq("typ", ContactType.EMAIL.getId()).and().in("hodnota", emails);
            });
        }

        if (params.has(UserConstants.SearchParams.CASE_INSENSITIVE_NET_ID)) {
            if (!params.hasLength(UserConstants.SearchParams.CASE_INSENSITIVE_NET_ID)) {
                return false;
            }
            // The values are lowercased and compared with LOWER(net_id), so "AB12" and "ab12" find
            // the same person.
            var netIds = ListUtil.convert(params.get(UserConstants.SearchParams.CASE_INSENSITIVE_NET_ID), String::toLowerCase);
            sq.where().and().in(TC(UZIVATELE, ID_UZIV), osq -> {
                osq.select("fk_uziv");
                osq.from("osoby");
                osq.where().and().in(FN("LOWER", "net_id"), netIds);
            });
        }

        if (params.hasNotNull(UserConstants.SearchParams.OPENID)) {
            // Compared exactly with osoby.openid.
            String openid = params.get(UserConstants.SearchParams.OPENID);
            sq.where().and().in(TC(UZIVATELE, ID_UZIV), osq -> {
                osq.select("fk_uziv");
                osq.from("osoby");
                osq.where().and().eq("openid", openid);
            });
        }

        if (params.has(UserConstants.SearchParams.USER_SERVICE_PROP)) {
            if (!params.hasLength(UserConstants.SearchParams.USER_SERVICE_PROP)) {
                return false;
            }
            // A user matches when any one listed property matches its service, name and value
            // together.
            var properties = sq.where().and().brackets();
            for (UserServicePropertySearchProperty property : params.get(UserConstants.SearchParams.USER_SERVICE_PROP)) {
                properties.or().in(TC(UZIVATELE, ID_UZIV), psq -> {
                    // This table links users by user_id rather than fk_uziv.
                    psq.select("user_id");
                    psq.from("uziv_service_prop");
                    psq.where().and().eq("service", property.service()).and().eq("prop_name", property.name()).and().eq("prop_value", property.value());
                });
            }
        }

        if (params.has(UserConstants.SearchParams.SYNC_ID)) {
            if (!params.hasLength(UserConstants.SearchParams.SYNC_ID)) {
                return false;
            }
            // sync_id must equal one of the listed ids exactly.
            sq.where().and().in(TC(UZIVATELE, "sync_id"), params.get(UserConstants.SearchParams.SYNC_ID));
        }

        if (params.has(UserConstants.SearchParams.BAKALARI)) {
            if (!params.hasLength(UserConstants.SearchParams.BAKALARI)) {
                return false;
            }
            var bakalariIds = params.get(UserConstants.SearchParams.BAKALARI);
            sq.where().and().in(TC(UZIVATELE, ID_UZIV), osq -> {
                osq.select("fk_uziv");
                osq.from("osoby");
                // Matches persons whose bakalari value is one of the listed ones.
                osq.where().and().in("bakalari", bakalariIds);
            });
        }

        if (params.has(UserConstants.SearchParams.SIGLA)) {
            if (!params.hasLength(UserConstants.SearchParams.SIGLA)) {
                return false;
            }
            var siglas = params.get(UserConstants.SearchParams.SIGLA);
            sq.where().and().in(TC(UZIVATELE, ID_UZIV), lsq -> {
                lsq.select("fk_uziv");
                lsq.from("knihovny");
                // Only users with a knihovny row can match, so a sigla search never finds persons
                // or software.
                lsq.where().and().in("sigla", siglas);
            });
        }

        if (params.has(UserConstants.SearchParams.RECORD_ID)) {
            if (!params.hasLength(UserConstants.SearchParams.RECORD_ID)) {
                return false;
            }
            var recordIds = params.get(UserConstants.SearchParams.RECORD_ID);
            sq.where().and().in(TC(UZIVATELE, ID_UZIV), asq -> {
                // kataut_4 links records to users through fk_uziv_korp, and any listed record id
                // is enough.
                asq.select("fk_uziv_korp");
                asq.from(KATAUT_4);
                asq.where().and().in("record_id", recordIds);
            });
        }
        return true;
    }

    /**
     * Subquery of ids of readers (ctenari.fk_uziv) matching the given condition, restricted to the
     * searched departments and to not deleted readers.
     */
    private static Consumer<SelectQuery> readers(MapBackedParams params, boolean includeDeleted, Consumer<SelectQuery> condition) {
        // The deletion and department limits are added before the caller's condition. All of them
        // are ANDed, so their order does not change the result.
        return rsq -> {
            rsq.select("fk_uziv");
            rsq.from(CTENARI);
            if (!includeDeleted) {
                rsq.where().and().eq("je_povol", true);
            }
            // hasLength is checked, so a missing or empty department list adds no department limit
            // and readers of every department match.
            if (params.hasLength(CoreSearchParams.DEPARTMENT)) {
                rsq.where().and().in("fk_pujc", ListUtil.convert(params.get(CoreSearchParams.DEPARTMENT), Department::getId));
            }
            condition.accept(rsq);
        };
    }

    @Override
    protected Sorting mandatorySorting(@Nullable SortingItem customSorting, MapBackedParams params) {
        // Always id_uziv ascending, whatever sorting or parameters are passed.
        return Sorting.ofAsc(TC(UZIVATELE, ID_UZIV));
    }
}
