/*
 * Starts, stops and reports batch cover searching across several importers. One shared
 * stop-condition provider is reset and given a six-hour window before each run. Old unfound-cover
 * entries are then purged, and every importer is submitted to the executor with a loader for up to
 * 10 records of its own service. Importers poll the shared provider to know when to end, so one
 * stop call halts all of them; the status call reads each importer's counters.
 */
package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.auth.BasicUserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RichRecord;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class CoverSearchManager {

  @NonNull
  private final List<BatchCoverImporter> coverImporters;
  @NonNull
  private final CoversToSearchLoader coversToSearchLoader;
  @NonNull
  private final UnfoundCoverDeleter unfoundCoverDeleter;
  @NonNull
  private final ExecutorService executorService;

  @NonNull
  private final CanContinueProvider canContinueProvider = new CanContinueProvider();

  public void startCoverSearching(@NonNull Department currentDepartment, @NonNull BasicUserAuthentication currentAuth) {
    // Resetting first clears any earlier forced stop, which would otherwise end the new run at
    // once; the window then ends six hours from now.
    canContinueProvider.reset();
    canContinueProvider.setSearchingTime(Calendar.HOUR, 6);
    deleteConnectionProblemUnfoundedCoversDatabase();
    deleteOldUnfoundedCoversDatabase();
    log.info("Cover downloading started");
    for (BatchCoverImporter coverImporter : coverImporters) {
      // Each importer runs as its own task, and every call of the provider lambda re-queries the
      // first page of 10 records for that importer's service.
      executorService.submit(() -> {
        Provider<List<RichRecord>> recordsListProvider =
            () -> coversToSearchLoader.getAll(coverImporter.getServiceName(), Range.forFirstPage(10));
        coverImporter.run(recordsListProvider, canContinueProvider, currentDepartment, currentAuth);
      });
    }
  }

  /**
   * Unfound entries caused by connection problems are dropped after two weeks, while other unfound
   * entries are kept three months by the method below.
   */
  public void deleteConnectionProblemUnfoundedCoversDatabase() {
    Date olderThanDate = DateUtils.addWeeks(new Date(), -2);
    unfoundCoverDeleter.deleteConnectionProblemedOlderThan(olderThanDate);
  }

  public void deleteOldUnfoundedCoversDatabase() {
    Date olderThanDate = DateUtils.addMonths(new Date(), -3);
    unfoundCoverDeleter.deleteOlderThan(olderThanDate);
  }

  public void zastavVyhledavaniObalek() {
    canContinueProvider.stopSearching();
  }

  /**
   * Returns one row per importer in list order with six columns: service name, state, searched and
   * found counts of the last run, and that run's start and stop times.
   */
  public Object[][] getStavVyhledavaniObalek() {
    Object[][] stavyLoaderu = new Object[coverImporters.size()][6];

    for (int i = 0; i < coverImporters.size(); i++) {
      stavyLoaderu[i][0] = coverImporters.get(i).getServiceName();
      stavyLoaderu[i][1] = coverImporters.get(i).getState();
      stavyLoaderu[i][2] = coverImporters.get(i).getNumOfSearchedCoversLastTime();
      stavyLoaderu[i][3] = coverImporters.get(i).getNumOfFoundedCoversLastTime();
      stavyLoaderu[i][4] = coverImporters.get(i).getLastSomeCoversSearchStartTime();
      stavyLoaderu[i][5] = coverImporters.get(i).getLastSomeCoversSearchStopTime();
    }

    return stavyLoaderu;
  }

  /**
   * Komponenta podporujici niceni hledani jinymi threadu
   */
  private static class CanContinueProvider implements Provider<Boolean> {
    private boolean forceStop;
    private long stopTime;

    public CanContinueProvider() {
      reset();
    }

    @Override
    public Boolean get() {
      // True only while now is before stopTime and no forced stop was asked for; after reset
      // stopTime is 0, so it stays false until a searching time is set.
      return System.currentTimeMillis() < stopTime && !forceStop;
    }

    /**
     * Adds the amount of the given Calendar field to now, e.g. (Calendar.HOUR, 6) called at 10:00
     * gives a stop time of 16:00.
     */
    public void setSearchingTime(int timeUnit, int countOfTimeUnits) {
      final Calendar calendar = Calendar.getInstance();
      calendar.add(timeUnit, countOfTimeUnits);
      setStopTime(calendar.getTimeInMillis());
    }

    public void setStopTime(long stopTime) {
      this.stopTime = stopTime;
    }

    public void stopSearching() {
      forceStop = true;
    }

    public void reset() {
      forceStop = false;
      stopTime = 0;
    }
  }
}
