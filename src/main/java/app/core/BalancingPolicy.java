/*
 * Base for policies that name themselves and resolve a LoadBalancer; every instance selects the
 * same shared default config.
 */
package app.core;

import java.util.Map;

/** A named policy with a fixed priority of 5. */
public abstract class BalancingPolicy {
    public abstract String getName();

    public abstract LoadBalancer resolveConfig(LoadBalancer channel);

    public WebViewHolder selectConfig(final Map args) {
        return defaultConfig;
    }

    public static final WebViewHolder defaultConfig = new WebViewHolder(new ParsedConfig(5));

    /**
     * Identity equality: two policies with equal names still differ.
     */
    @Override
    public final boolean equals(final Object object) {
        return this == object;
    }

    @Override
    public final String toString() {
        final b2.n_2 helper = x7.b_2.x(this);
        helper.b(getName(), "policy");
        helper.d("priority", String.valueOf(5));
        helper.c("available", true);
        return helper.toString();
    }
}
