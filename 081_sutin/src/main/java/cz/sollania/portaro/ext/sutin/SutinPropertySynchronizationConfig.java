package cz.sollania.portaro.ext.sutin;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.erp.LinkedRecordSearchLoader;
import cz.sollania.portaro.exemplar.imprt.DocumentWithExemplarSaver;
import cz.sollania.portaro.ext.sutin.api.SutinApiController;
import cz.sollania.portaro.ext.sutin.recordeditation.PropertyDataRecordEditationFiller;
import cz.sollania.portaro.ext.sutin.recordeditation.PropertyRecordEditationCreator;
import cz.sollania.portaro.ext.sutin.recordeditation.WorkCatalogLinkRecordEditationCreator;
import cz.sollania.portaro.loan.lending.LendingService;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.RecordNameResolver;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;

import java.util.UUID;
import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The SUTIN property sync and the SUTIN API (company and property syncs, company linking), on the
 * beans of SutinSynchronizationConfig. Apart from it because the property sync saves documents with
 * exemplars through the importer (exemplar.imprt), which the build does not hold yet.
 */
@Configuration
@RequiredArgsConstructor
public class SutinPropertySynchronizationConfig {

  @NonNull
  private final Codebook<Fond, Integer> fondLoader;
  @NonNull
  private final RecordEditationFactory recordEditationFactory;
  @NonNull
  private final RecordEditationHelper recordEditationHelper;
  @NonNull
  private final ByIdLoadable<Record, UUID> recordLoader;
  @NonNull
  private final DepartmentAccessor departmentAccessor;
  @NonNull
  private final AuthenticationHolder authenticationHolder;
  @NonNull
  private final Provider<@NonNull User> portaroUserProvider;
  @NonNull
  private final ExecutorService executorService;
  @NonNull
  private final LendingService directLendingService;
  @NonNull
  private final ParameterizedSearchLoader<MapBackedParams, BasicUser> basicUserSearchLoader;
  @NonNull
  private final DocumentWithExemplarSaver documentWithExemplarSaver;
  @NonNull
  private final RecordNameResolver recordNameResolver;
  @NonNull
  private final LinkedRecordSearchLoader propertyWorkCatalogLinkByRecordIdSearchLoader;
  @NonNull
  private final SutinDataLoader sutinDataLoader;
  @NonNull
  private final SutinRecordDataLoader sutinRecordDataLoader;
  @NonNull
  private final Provider<@NonNull Fond> propertyGroupFondProvider;
  @NonNull
  private final WorkCatalogLinkRecordEditationCreator sutinWorkCatalogLinkRecordEditationCreator;
  @NonNull
  private final SutinCompanyLoaderAndSaver sutinCompanyLoaderAndSaver;
  @NonNull
  private final CompanyDepartmentLinker companyDepartmentLinker;

  @Bean
  public PropertyRecordEditationCreator propertyEditationCreator() {
    return new PropertyRecordEditationCreator(
        propertyDataRecordEditationFiller(),
        fondLoader,
        recordEditationFactory,
        recordLoader
    );
  }

  @Bean
  public PropertyDataRecordEditationFiller propertyDataRecordEditationFiller() {
    return new PropertyDataRecordEditationFiller(
        recordLoader,
        recordEditationHelper
    );
  }

  @Bean
  public SutinPropertyMapper sutinPropertyMapper() {
    return new SutinPropertyMapper(
        sutinRecordDataLoader, departmentAccessor, propertyGroupFondProvider
    );
  }

  @Bean
  public SutinPropertyLoaderAndSaver sutinPropertyLoaderAndSaver() {
    return new SutinPropertyLoaderAndSaver(
        sutinDataLoader, sutinPropertyMapper(),
        propertyEditationCreator(),
        departmentAccessor, directLendingService, basicUserSearchLoader, documentWithExemplarSaver,
        recordNameResolver,
        propertyWorkCatalogLinkByRecordIdSearchLoader, sutinWorkCatalogLinkRecordEditationCreator
    );
  }

  @Bean
  public SutinApiController sutinApiController() {
    return new SutinApiController(
        sutinCompanyLoaderAndSaver, sutinPropertyLoaderAndSaver(),
        companyDepartmentLinker,
        new SideThreadAuthenticationIsolator(authenticationHolder, portaroUserProvider, executorService)
    );
  }

}
