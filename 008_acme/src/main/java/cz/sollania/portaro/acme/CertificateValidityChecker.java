package cz.sollania.portaro.acme;

/**
 * Decides whether certificate renewal should be triggered.
 */
public interface CertificateValidityChecker {

    /**
     * Calls callback if needed, according remaining validity time.
     * @return {@code true} if the validity has been detected to be lower than the {@link CertificateValidityCheckerImpl#minimalTimeToLiveThreshold} and the callback has been called.
     */
    boolean check();

}
