/*
 * Sends each dashboard or chart URL request to the one registered provider whose enabled flag is
 * true for the request's department. The flags are checked again on every call, so the provider
 * chosen can differ by department. Registration may happen while requests are being served.
 */
package cz.sollania.portaro.analytics.embedded;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import lombok.NonNull;

public class SingleEnabledCompositeIframeEmbeddingsUrlProvider implements IframeEmbeddingsUrlProvider {

    /**
     * A copy-on-write list lets register run during lookups without a
     * ConcurrentModificationException, because each stream iterates over a snapshot.
     */
    @NonNull
    private final List<ConditionalProvider> providers = new CopyOnWriteArrayList<>();

    /**
     * Appends without checking for duplicates and returns this so that registrations can be
     * chained.
     */
    public SingleEnabledCompositeIframeEmbeddingsUrlProvider register(
            @NonNull ContextualProvider<Department, @NonNull Boolean> enabledProvider,
            @NonNull IframeEmbeddingsUrlProvider provider
    ) {
        providers.add(new ConditionalProvider(enabledProvider, provider));
        return this;
    }

    @Override
    public String getDashboardIframeUrl(String dashboardId, Department ctx, UserAuthentication currentAuth) {
        return this.getEnabledProvider(ctx).getDashboardIframeUrl(dashboardId, ctx, currentAuth);
    }

    @Override
    public String getChartIframeUrl(String dashboardId, Department ctx, UserAuthentication currentAuth) {
        return this.getEnabledProvider(ctx).getChartIframeUrl(dashboardId, ctx, currentAuth);
    }

    /**
     * Returns the only provider enabled for the given department; fails if none or more than one is enabled.
     */
    private IframeEmbeddingsUrlProvider getEnabledProvider(Department ctx) {
        // Every flag is evaluated, with no stop at the first match. For example, with three
        // providers where two are enabled for ctx, the list has size 2 and the call throws, and
        // the record toString lists both in the message.
        return providers.stream()
                .filter(cp -> cp.enabledProvider().getOn(ctx))
                .collect(Collectors.collectingAndThen(Collectors.toList(), list -> {
                    if (list.isEmpty()) {
                        throw new IllegalStateException("No providers for embedded iframes enabled");
                    } else if (list.size() > 1) {
                        throw new IllegalStateException("Multiple providers for embedded iframes enabled but expected only one: " + list);
                    } else {
                        return list.getFirst();
                    }
                }))
                .provider();
    }

    /**
     * Pairs a department flag with the provider it turns on.
     */
    record ConditionalProvider(ContextualProvider<Department, @NonNull Boolean> enabledProvider,
                               IframeEmbeddingsUrlProvider provider) {
    }
}
