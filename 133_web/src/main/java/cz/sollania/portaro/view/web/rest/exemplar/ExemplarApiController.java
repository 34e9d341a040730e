/*
 * Serves the /api/exemplars REST endpoints for reading, saving, deleting, discarding and restoring
 * exemplars, plus validating them and proposing new identifiers. Read endpoints load exemplars
 * limited to the current department and its subtree. They pass the result through returnExemplars,
 * which can wrap each exemplar via extendExemplars into a ViewableExemplar carrying availability,
 * holder and permission flags, and then sorts the list. Write endpoints check permissions where
 * needed and turn request bodies into commands or EditedExemplar objects for the injected
 * services. They return an ActionResponse with a coded message.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.ActiveUser;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.Valuable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.validation.Validity;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.ExceptionedFinishedResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.exemplar.ExemplarListSorter;
import cz.sollania.portaro.exemplar.ExemplarLoader;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.exemplar.ExemplarSequenceItemLoader;
import cz.sollania.portaro.exemplar.ExemplarSequenceQueryDto;
import cz.sollania.portaro.exemplar.ExemplarType;
import cz.sollania.portaro.exemplar.ViewableExemplar;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceItem;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceLoader;
import cz.sollania.portaro.exemplar.delete.ExemplarDeleter;
import cz.sollania.portaro.exemplar.delete.ExemplarsDeletionCommand;
import cz.sollania.portaro.exemplar.delete.ExemplarsDeletionRequest;
import cz.sollania.portaro.exemplar.discard.ExemplarDiscarder;
import cz.sollania.portaro.exemplar.discard.ExemplarDiscardionCommand;
import cz.sollania.portaro.exemplar.discard.ExemplarDiscardionRequest;
import cz.sollania.portaro.exemplar.discard.ExemplarRestorationRequest;
import cz.sollania.portaro.exemplar.edit.EditedExemplar;
import cz.sollania.portaro.exemplar.edit.ExemplarValidator;
import cz.sollania.portaro.exemplar.restore.ExemplarDiscardionRestorer;
import cz.sollania.portaro.exemplar.restore.ExemplarRestorationCommand;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceItem;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceLoader;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.form.validation.ModelRemoteValidationRequest;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanService;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.availability.AppserverDataBackedExemplarAvailability;
import cz.sollania.portaro.loan.availability.ExemplarAvailabilityRequest;
import cz.sollania.portaro.loan.availability.ExemplarAvailabilityService;
import cz.sollania.portaro.loan.availability.ExemplarHolderService;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.NoConcreteUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.view.web.ratelimit.RateLimited;
import cz.sollania.portaro.web.GenericApiController;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Lombok builds the constructor from the final fields in declaration order, and the
 * ConstructorProperties names must follow that same order. A new field therefore needs its name
 * inserted at the matching position in the list, or the names will map to the wrong parameters.
 */
@ResponseBody
@RequestMapping("/api/exemplars")
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"exemplarLoader", "exemplarSearchLoader", "exemplarDiscarder", "exemplarDeleter", "exemplarValidator", "accessNumberSequenceItemLoader", "signatureSequenceItemLoader", "accessNumberSequenceLoader", "signatureSequenceLoader", "exemplarAvailabilityService", "securityManager", "exemplarSaver", "exemplarListSorter", "departmentAccessor", "exemplarDiscardionRestorer", "exemplarRequestToExemplarsConverter", "titleSignaturesEnabledDepartmentedProvider", "exemplarRequestUtils", "loanSearchLoader", "loanService", "exemplarHolderService"})))
public class ExemplarApiController extends GenericApiController {

    // Suffix shared by the validation endpoint; validate below maps it with "/{property}"
    // appended.
    public static final String VALIDATION_URL_PART = "/validation";
    // Evaluates to "/api/exemplars/validation", the absolute prefix of the validate endpoint.
    public static final String VALIDITY_PATH = "/api/exemplars" + VALIDATION_URL_PART;

    @NonNull
    private final ExemplarLoader exemplarLoader;
    // Paged search driven by MapBackedParams; query fills the params and picks the paging.
    @NonNull
    private final PageSearchLoader<MapBackedParams, Exemplar, RangePaging> exemplarSearchLoader;
    @NonNull
    private final ExemplarDiscarder exemplarDiscarder;
    @NonNull
    private final ExemplarDeleter exemplarDeleter;
    @NonNull
    private final ExemplarValidator exemplarValidator;
    @NonNull
    private final ExemplarSequenceItemLoader<AccessNumberSequenceItem> accessNumberSequenceItemLoader;
    @NonNull
    private final ExemplarSequenceItemLoader<SignatureSequenceItem> signatureSequenceItemLoader;
    @NonNull
    private final AccessNumberSequenceLoader accessNumberSequenceLoader;
    @NonNull
    private final SignatureSequenceLoader signatureSequenceLoader;
    @NonNull
    private final ExemplarAvailabilityService exemplarAvailabilityService;
    // Two modes are used: throwIfCannot aborts a write action, while can only yields a flag for
    // view decoration.
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull
    private final Saver<EditedExemplar, Exemplar> exemplarSaver;
    @NonNull
    private final ExemplarListSorter exemplarListSorter;
    // Expands the current department into its subtree, so searches also cover exemplars of
    // subordinate departments.
    @NonNull
    private final HierarchyLoader<Department> departmentAccessor;
    @NonNull
    private final ExemplarDiscardionRestorer exemplarDiscardionRestorer;
    // A single request can yield several exemplars, so the result is a list; save, validate and
    // getNewExemplarIdentifiers all go through it.
    @NonNull
    private final Converter<ExemplarRequest, List<Exemplar>> exemplarRequestToExemplarsConverter;
    // Per-department switch read by save: when it is true, exemplars in one request may share a
    // signature.
    @NonNull
    private final ContextualProvider<Department, Boolean> titleSignaturesEnabledDepartmentedProvider;
    @NonNull
    private final ExemplarRequestUtils exemplarRequestUtils;
    @NonNull
    private final PageSearchLoader<MapBackedParams, Loan, RangePaging> loanSearchLoader;
    @NonNull
    private final LoanService loanService;
    // Resolves holding loans for many exemplar ids in one call, used by extendExemplars to show
    // holders.
    @NonNull
    private final ExemplarHolderService exemplarHolderService;

    // The path id is converted to an Exemplar before this method runs and is returned as is,
    // without view decoration.
    @GetMapping("{id}")
    public Exemplar get(@PathVariable("id") Exemplar exemplar) {
        return exemplar;
    }

    // Chosen whenever a volume parameter is present; a missing user parameter makes the anonymous
    // user the requester, which only matters for availability when viewable is true.
    @GetMapping(params = "volume")
    public List<? extends Exemplar> queryByVolume(@RequestParam("volume") Volume v,
                                                  @RequestParam(value = "viewable", defaultValue = "false") boolean viewable,
                                                  @RequestParam("user") Optional<User> requester,
                                                  UserAuthentication currentAuth,
                                                  @CurrentDepartment Department ctx) {
        // Subtree scope means exemplars of the current department and all departments below it are
        // included.
        List<Department> departments = departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.SUBTREE);
        List<Exemplar> exemplars = exemplarLoader.getAllByVolume(v, departments);

        return returnExemplars(exemplars, viewable, requester.orElseGet(NoConcreteUser::anonymousUser), ctx, currentAuth);
    }

    // Excluding the volume and id parameters keeps this mapping from clashing with queryByVolume
    // and getViewableExemplars.
    @GetMapping(params = {"!volume", "!id"})
    @RateLimited("getExemplars")
    public List<? extends Exemplar> query(@RequestParam("q") Optional<String> q,
                                            @RequestParam("document") Optional<cz.sollania.portaro.record.Record> document,
                                            @RequestParam("allowedExemplarTypes") Optional<List<ExemplarType>> allowedExemplarTypes,
                                            @RequestParam(value = "viewable", defaultValue = "false") boolean viewable,
                                            @RequestParam("user") Optional<User> requester,
                                            @RequestParam(value = "pageNumber", defaultValue = "1") int pageNumber,
                                            @RequestParam(value = "pageSize", defaultValue = "0") int pageSize,
                                            @RequestParam(value = "includeDeleted", defaultValue = "false") boolean includeDeleted,
                                            UserAuthentication currentAuth,
                                            @CurrentDepartment Department ctx) {
        // Only the filters the caller supplied are set; a document filter becomes a one-element
        // list holding its record id, while the department subtree and the active flag are always
        // set.
        MapBackedParams params = MapBackedParams.build(p -> {
            document.ifPresent(d -> p.set(RecordConstants.SearchParams.RECORD, List.of(d.getId())));
            allowedExemplarTypes.ifPresent(exemplarTypes -> p.set(ExemplarConstants.SearchParams.EXEMPLAR_TYPE, exemplarTypes));
            q.ifPresent(query -> p.set(CoreSearchParams.Q, query));
            p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.SUBTREE));
            p.set(CoreSearchParams.INCLUDE_ACTIVE, true);
            // Active exemplars are always included; deleted ones are added only on request.
            p.set(CoreSearchParams.INCLUDE_DELETED, includeDeleted);
        });

        // A page size of 0, the default, loads every match; otherwise pageNumber and pageSize
        // select one range, e.g. 2 and 20 give RangePaging.of(2, 20).
        List<Exemplar> exemplars = exemplarSearchLoader.getPage(pageSize == 0 ? RangePaging.forAll() : RangePaging.of(pageNumber, pageSize), params)
                .getItems();

        // Without a document filter, 500 or more results throw IllegalStateException after the
        // page has already been loaded. A page size below 500 can never trip it, but the default
        // unpaged search can.
        Assert.state(document.isPresent() || exemplars.size() < 500,
                "Cannot fetch more than 500 exemplars in request, filter parameters are probably too weak");

        return returnExemplars(exemplars, viewable, requester.orElseGet(NoConcreteUser::anonymousUser), ctx, currentAuth);
    }

    // Matches only when id is given and viewable=true; the ids are converted to exemplars and
    // always decorated, then sorted.
    @GetMapping(params = {"id", "viewable=true"})
    @RateLimited("getViewableExemplars")
    public List<ViewableExemplar> getViewableExemplars(@RequestParam("id") List<Exemplar> exemplars,
                                                         UserAuthentication currentAuth,
                                                         @RequestParam("user") Optional<User> requester,
                                                         @CurrentDepartment Department ctx) {
        List<ViewableExemplar> viewableExemplars = extendExemplars(exemplars, requester.orElseGet(NoConcreteUser::anonymousUser), ctx, currentAuth);

        return exemplarListSorter.sort(viewableExemplars);
    }

    // Converts the form, rejects duplicate identifiers within the request, then saves each
    // exemplar. The first failed check returns an error response before anything is saved.
    @PostMapping
    public ActionResponse save(@ValidFormObject @RequestBody ExemplarRequest exemplarRequest,
                               @CurrentDepartment Department ctx,
                               UserAuthentication currentAuth) {
        List<Exemplar> exemplars = Objects.requireNonNull(exemplarRequestToExemplarsConverter.convert(exemplarRequest));

        // Stream distinct compares with equals and keeps a single null, so access numbers A1, A1,
        // A2 give 2 against a size of 3 and are rejected, and two missing access numbers are
        // rejected too.
        long countOfDistinctAccessNumbers = exemplars.stream().map(Exemplar::getAccessNumber).distinct().count();
        if (countOfDistinctAccessNumbers != exemplars.size()) {
            return new ExceptionedFinishedResponse(Texts.ofMessageCoded("validation.AccessNumbersIsNotUnique"), new RuntimeException());
        }

        // Signatures must be unique only when title signatures are off for the current department.
        if (!titleSignaturesEnabledDepartmentedProvider.getOn(ctx)) {
            long countOfDistinctSignatures = exemplars.stream().map(Exemplar::getSignature).distinct().count();
            if (countOfDistinctSignatures != exemplars.size()) {
                return new ExceptionedFinishedResponse(Texts.ofMessageCoded("validation.SignaturesIsNotUnique"), new RuntimeException());
            }
        }

        // Nulls are dropped from both counts, so any number of exemplars without a bar code pass;
        // bar codes null, null, X, X give 2 non-null against 1 distinct and are rejected.
        long countOfNonNullExemplars = exemplars.stream().map(Exemplar::getBarCode).filter(Objects::nonNull).count();
        long countOfNonNullDistinctBarCodes = exemplars.stream().map(Exemplar::getBarCode).filter(Objects::nonNull).distinct().count();
        if (countOfNonNullDistinctBarCodes != countOfNonNullExemplars) {
            return new ExceptionedFinishedResponse(Texts.ofMessageCoded("validation.BarCodesIsNotUnique"), new RuntimeException());
        }

        // Each exemplar is wrapped with the department and authentication, stamped with the
        // current time and the fond of the request's document, and saved in list order. The list
        // is replaced by the saved results, whose ids feed the response.
        exemplars = exemplars.stream()
                .map(exemplar -> new EditedExemplar(exemplar, ctx, currentAuth))
                .map(editedExemplar -> {
                    editedExemplar.setLastModificationDate(Instant.now());
                    editedExemplar.setFond(exemplarRequest.document().getFond());

                    return exemplarSaver.save(editedExemplar);
                }).toList();

        // The response carries only the ids of the saved exemplars, one per saved item.
        return new FinishedSaveResponse(Texts.ofMessageCoded("commons.Ulozeno"),
                ListUtil.convertStrict(exemplars, exemplar -> new BasicIdentified(exemplar.getId())));
    }

    // Omitted flags get defaults. ignoreNotDeletableExemplarStatus falls back to false, while each
    // history flag counts as true unless it is explicitly false. A body with no flags therefore
    // yields false, true, true, true.
    @PostMapping("/delete")
    public ActionResponse delete(@ValidFormObject @RequestBody ExemplarsDeletionRequest request,
                                 @CurrentDepartment Department ctx,
                                 UserAuthentication currentAuth) {
        return exemplarDeleter.deleteExemplars(new ExemplarsDeletionCommand(
                request.getExemplars(),
                ctx,
                currentAuth,
                ObjectUtil.firstNotNull(request.getIgnoreNotDeletableExemplarStatus(), false),
                ObjectUtil.isNullOrTrue(request.getIgnoreExistingLoansHistory()),
                ObjectUtil.isNullOrTrue(request.getIgnoreExistingExchangeSetsHistory()),
                ObjectUtil.isNullOrTrue(request.getIgnoreExistingSuppliedIssuesHistory())
        ));
    }

    // Returns loans of this exemplar in the states listed by allExemplarAssignedActive, newest
    // lendDate first. It uses the same page-size-0-means-all paging as query, then adds
    // user-specific data for the current department and authentication.
    @GetMapping("{exemplar}/loans")
    public List<Loan> getExemplarLoans(@PathVariable("exemplar") Exemplar exemplar,
                                       @RequestParam(value = "pageNumber", defaultValue = "1") int pageNumber,
                                       @RequestParam(value = "pageSize", defaultValue = "0") int pageSize,
                                       @CurrentDepartment Department ctx,
                                       UserAuthentication currentAuth) {
        MapBackedParams loanParams = MapBackedParams.build(StaticParamsModifier.of(
                LoanConstants.SearchParams.EXEMPLAR, List.of(exemplar.getId()),
                LoanConstants.SearchParams.LOAN_STATE, LoanState.allExemplarAssignedActive()
        ));

        List<Loan> content = loanSearchLoader
                .getPage(pageSize == 0 ? RangePaging.forAll() : RangePaging.of(pageNumber, pageSize), SortingItem.ofSimpleDesc("lendDate"), loanParams)
                .getItems();

        return loanService.decorateWithUserSpecificData(content, ctx, currentAuth);
    }

    // The permission check runs first and throws, so an unauthorized request never reaches the
    // discarder. On success the response is a fixed coded message.
    @PostMapping("discard")
    public ActionResponse discard(@ValidFormObject @RequestBody ExemplarDiscardionRequest request,
                                  @CurrentDepartment Department ctx,
                                  @ActiveUser User activeUser,
                                  UserAuthentication currentAuth) {
        securityManager.throwIfCannot(ExemplarSecurityActions.EXEMPLAR_DISCARD, currentAuth, ctx, request.exemplar());

        // Request fields are copied unchanged; the department and the active user come from the
        // request context, not the body.
        ExemplarDiscardionCommand command = new ExemplarDiscardionCommand(
                request.exemplar(),
                request.discardNumber(),
                request.replacementWay(),
                request.cost(),
                request.reason(),
                request.consultationNumber(),

                ctx,
                activeUser
        );

        exemplarDiscarder.discard(command);

        return new FinishedActionResponse(Texts.ofMessageCoded("exemplar.ExeplarVyrazen"));
    }

    // Mirrors discard: the restore permission is checked on the request's exemplar before the
    // command is built and executed.
    @PostMapping("restore")
    public ActionResponse restore(@ValidFormObject @RequestBody ExemplarRestorationRequest request,
                                  @CurrentDepartment Department ctx,
                                  @ActiveUser User activeUser,
                                  UserAuthentication currentAuth) {
        securityManager.throwIfCannot(ExemplarSecurityActions.EXEMPLAR_RESTORE, currentAuth, ctx, request.exemplar());

        ExemplarRestorationCommand command = new ExemplarRestorationCommand(
                request.exemplar(),
                ctx,
                activeUser
        );

        exemplarDiscardionRestorer.restore(command);

        return new FinishedActionResponse(Texts.ofMessageCoded("exemplar.ExemplarRestored"));
    }

    // The whole form model is converted, but only the first resulting exemplar is validated
    // against the named property and candidate value. An empty conversion result fails with
    // IllegalArgumentException from Assert.notEmpty.
    @PostMapping({"/validation/{property}"})
    public Validity validate(@PathVariable("property") String property,
                             @ValidFormObject @RequestBody ModelRemoteValidationRequest<String, ExemplarRequest> validationDto,
                             @CurrentDepartment Department ctx) {
        List<Exemplar> exemplars = Objects.requireNonNull(exemplarRequestToExemplarsConverter.convert(validationDto.getFormModel()));

        Assert.notEmpty(exemplars, "Exemplar cannot be empty");

        return exemplarValidator.validate(exemplars.getFirst(), property, validationDto.getValue(), ctx);
    }

    // Only the exact string accessNumber selects access number items; the match is case-sensitive.
    @PostMapping({"sequences/{property}"})
    public List<String> generate(@PathVariable("property") String property,
                                 @ValidFormObject @RequestBody ExemplarSequenceRequest exemplarSequenceRequest) {
        if (property.equals("accessNumber")) {
            return exemplarRequestUtils.getAccessNumberSequenceItems(exemplarSequenceRequest);
        }
        // any other property falls back to signature sequence
        return exemplarRequestUtils.getSignatureSequenceItems(exemplarSequenceRequest);
    }

    // Proposes the next access number and signature for a new exemplar. It continues a fond
    // sequence from the last identifier the caller already holds, or else falls back to the first
    // item the sequence item loaders return.
    @PostMapping("identifiers")
    public ExemplarIdentifierRequest getNewExemplarIdentifiers(@RequestBody ExemplarRequest exemplarRequest) {
        // With no identifiers sent, one blank identifier entry is added, so the conversion and the
        // scans below always run over at least one entry.
        if(exemplarRequest.identifiers() == null || exemplarRequest.identifiers().isEmpty()) {
            exemplarRequest = exemplarRequest.withIdentifiers(List.of(new ExemplarIdentifierRequest(exemplarRequest, null, null, null)));
        }

        // Only the first converted exemplar is used, to get its fond and location; a null or empty
        // conversion leaves it empty, which skips straight to the loader fallbacks below.
        Optional<Exemplar> exemplar = Optional.ofNullable(exemplarRequestToExemplarsConverter.convert(exemplarRequest))
                .map(Collection::stream)
                .flatMap(Stream::findFirst);

        // Query used only by the fallback loaders; it takes document, department and location
        // straight from the request.
        ExemplarSequenceQueryDto exemplarSequenceQueryDto = new ExemplarSequenceQueryDto(exemplarRequest.document(), exemplarRequest.department(), exemplarRequest.location());

        // Reduce keeps the last non-null value, so signatures S1, null, S3 give S3; all nulls give
        // an empty Optional.
        Optional<String> pseudoLastSignature = Optional.ofNullable(exemplarRequest.identifiers())
                .orElseGet(ArrayList::new)
                .stream()
                .map(ExemplarIdentifierRequest::getSignature)
                .filter(Objects::nonNull)
                .reduce((prev, last) -> last);

        // Among the fond's signature sequences, the first one matching the last signature rebuilds
        // that value as a known item and steps to its next item. No exemplar, no last signature or
        // no match falls back to the first item from signatureSequenceItemLoader.
        Optional<String> signature = exemplar
                .stream()
                .flatMap(exemp -> signatureSequenceLoader.getByFond(exemp.getFond()).stream())
                .filter(sequence -> pseudoLastSignature.isPresent() && sequence.matches(pseudoLastSignature.get()))
                .map(sequence -> (SignatureSequenceItem) sequence.createKnown(pseudoLastSignature.get()))
                .map(SignatureSequenceItem::next)
                .findFirst()
                .or(() -> signatureSequenceItemLoader.get(exemplarSequenceQueryDto).stream().findFirst())
                .map(Valuable::getValue);

        // Same last-non-null selection as for signatures, applied to access numbers.
        Optional<String> pseudoLastAccessNumber = Optional.ofNullable(exemplarRequest.identifiers())
                .orElseGet(ArrayList::new)
                .stream()
                .map(ExemplarIdentifierRequest::getAccessNumber)
                .filter(Objects::nonNull)
                .reduce((prev, last) -> last);

        // Access number sequences are looked up by both fond and location, unlike signatures,
        // which use fond alone; the fallback uses accessNumberSequenceItemLoader.
        Optional<String> accessNumber = exemplar
                .stream()
                .flatMap(exemp -> accessNumberSequenceLoader.getByFondAndLocation(exemp.getFond(), exemp.getLocation()).stream())
                .filter(sequence -> pseudoLastAccessNumber.isPresent() && sequence.matches(pseudoLastAccessNumber.get()))
                .map(sequence -> sequence.createKnown(pseudoLastAccessNumber.get()))
                .map(AccessNumberSequenceItem::next)
                .findFirst()
                .or(() -> accessNumberSequenceItemLoader.get(exemplarSequenceQueryDto).stream().findFirst())
                .map(Valuable::getValue);

        // Only access number and signature are filled; either stays null when neither the sequence
        // step nor the fallback found a value.
        return new ExemplarIdentifierRequest(null, accessNumber.orElse(null), signature.orElse(null), null);
    }

    // When forView is true, the list is replaced by its decorated ViewableExemplar form; it is
    // sorted in both cases.
    private List<? extends Exemplar> returnExemplars(
            @NonNull List<? extends Exemplar> exemplars,
            boolean forView,
            @NonNull User requester,
            @NonNull Department ctx,
            @NonNull UserAuthentication currentAuth
            ) {
        if (forView) {
            exemplars = extendExemplars(exemplars, requester, ctx, currentAuth);
        }

        return exemplarListSorter.sort(exemplars);
    }

    // Builds one ViewableExemplar per input exemplar. Holders are fetched once for the whole list,
    // then each exemplar gets its permission flags and availability computed on a parallel stream.
    // toList keeps the input order, and the shared holder map is only read inside the stream.
    private List<ViewableExemplar> extendExemplars(
            @NonNull List<? extends Exemplar> exemplars,
            @NonNull User requester,
            @NonNull Department ctx,
            @NonNull UserAuthentication currentAuth
    ) {
        // A single batch lookup replaces one holder query per exemplar; ids absent from the map
        // have no holding loan.
        Map<Integer, Loan> exemplarIdToHolderMap = exemplarHolderService.batchFindHoldingLoans(ListUtil.getListOfIds(exemplars));

        return exemplars.parallelStream()
                .map(ex -> {
                    boolean holderShowable = securityManager.can(ExemplarSecurityActions.EXEMPLAR_HOLDER_NAME_SHOW,
                            currentAuth, ctx, ex);
                    // The holder is resolved only when the name may be shown; elvis yields null
                    // when the map has no loan for the id, so holder can be null even when
                    // showable.
                    BasicUser holder = !holderShowable ? null
                            : ObjectUtil.elvis(exemplarIdToHolderMap.get(ex.getId()), Loan::getUser);
                    boolean holderDetailShowable = securityManager.can(ExemplarSecurityActions.EXEMPLAR_HOLDER_NAME_SHOW,
                            currentAuth, ctx, ex);

                    // Editing and discarding are offered only for exemplars that are not
                    // discarded; restoring only for discarded ones, while deletion is checked
                    // regardless of state.
                    boolean editable = !ex.isDiscarded() && securityManager.can(ExemplarSecurityActions.EXEMPLAR_EDIT,
                            currentAuth, ctx, ex);
                    boolean discardable = !ex.isDiscarded() && securityManager.can(ExemplarSecurityActions.EXEMPLAR_DISCARD,
                            currentAuth, ctx, ex);
                    boolean deletable = securityManager.can(ExemplarSecurityActions.EXEMPLAR_DELETE,
                            currentAuth, ctx, ex);
                    boolean discardionRestorable = ex.isDiscarded()
                            && securityManager.can(ExemplarSecurityActions.EXEMPLAR_RESTORE, currentAuth, ctx, ex);

                    // Availability is computed for the requester, which may be a different user
                    // from the authenticated caller, and is anonymous when none was given.
                    AppserverDataBackedExemplarAvailability availability = exemplarAvailabilityService.getExemplarAvailability(
                            new ExemplarAvailabilityRequest(ex, requester, ctx, currentAuth)
                    );

                    // The flags are passed positionally, so their order must match the
                    // ViewableExemplar constructor.
                    return new ViewableExemplar(
                            ex,
                            availability,
                            holder,
                            holderShowable,
                            holderDetailShowable,
                            editable,
                            discardable,
                            deletable,
                            discardionRestorable
                    );
                }).toList();
    }

}
