/*
 * Bundles several single-argument functions behind one UnaryFunction, picked by kind and applied
 * to a captured state object. Kind 0 stores a database handle on its owner, 1 prunes daily
 * preference sets, 2 renders a collection element, 3 builds a RequestState, 4 completes a pending
 * call, and 5 describes a descriptor element. Any other kind builds a one-item list holding a
 * preferences migration. Kinds 0 and 4 return UnitResult.VALUE, while kind 1 returns null.
 */
package app.bridge;

import android.content.Context;

import calls.CallContinuation;
import calls.PendingCall;
import checks.ElementChecks;
import collections.ReadOnlyCollection;
import common.UnitResult;
import datastore.StoreConfig;
import db.DatabaseHandle;
import functions.UnaryFunction;
import init.InitArgs;
import init.ShouldMigrateCheck;
import keysets.KeySets;
import keysets.MigrateStep;
import migration.MigrationKeys;
import migration.PreferencesMigration;
import prefs.Collector;
import prefs.PreferenceKey;
import requests.RequestFactory;
import requests.RequestState;
import serial.GeneratedDescriptor;
import tracking.DailyTracker;
import util.ListUtils;

import java.util.Collections;
import java.util.Objects;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class ActionFunction implements UnaryFunction {

    public final Object state;
    public final int kind;

    public ActionFunction(final Object state, final int kind) {
        this.state = state;
        this.kind = kind;
    }

    /**
     * Always yields kind 4, which completes the PendingCall when invoked.
     */
    public ActionFunction(final PendingCall state, final CallContinuation continuation) {
        this.kind = 4;
        this.state = state;
    }

    @Override
    public final Object invoke(final Object o) {
        final UnitResult a = UnitResult.VALUE;
        switch (this.kind) {
            // Assigns the argument as the owner's database.
            case 0:
                ((DatabaseOwner) this.state).database = (DatabaseHandle) o;
                return a;
            case 1: {
                // Keeps only set entries that contain today's date and stores how many remain.
                final DailyTracker k = (DailyTracker) this.state;
                final Collector collector = (Collector) o;
                final PreferenceKey c2 = DailyTracker.countKey;
                final Map a3 = collector.asMap();
                final Map a4 = collector.map;
                long n = 0L;
                // Only values that are Sets are examined, so the count key, stored as a number,
                // never counts itself. Example: k1={yesterday, today} and k2={yesterday} leave
                // k1={today}, remove k2 and store a count of 1.
                for (final Map.Entry entry : (Set<Map.Entry>) a3.entrySet()) {
                    if (entry.getValue() instanceof Set) {
                        final PreferenceKey key = (PreferenceKey) entry.getKey();
                        final Set set = (Set) entry.getValue();
                        final String today = k.formatDate(System.currentTimeMillis());
                        if (!set.contains(today)) {
                            key.getClass();
                            collector.checkMutable();
                            a4.remove(key);
                        } else {
                            final Object[] elements = { today };
                            final HashSet set2 = new HashSet(1);
                            final Object o2 = elements[0];
                            Objects.requireNonNull(o2);
                            if (!set2.add(o2)) {
                                ElementChecks.reportDuplicate(o2, "duplicate element: ");
                                return null;
                            }
                            collector.set(
                                    key,
                                    Collections.unmodifiableSet(set2)
                            );
                            ++n;
                        }
                    }
                }
                // When no set survives, the count key is removed rather than set to 0.
                if (n == 0L) {
                    c2.getClass();
                    collector.checkMutable();
                    a4.remove(c2);
                    return null;
                }
                collector.set(
                        c2,
                        n
                );
                return null;
            }
            case 2:
                // The collection itself is printed as (this Collection), so a collection that
                // contains itself does not recurse forever.
                return o == (ReadOnlyCollection) state ? "(this Collection)" : String.valueOf(o);
            case 3: {
                final RequestFactory factory = (RequestFactory) this.state;
                final InitArgs args = (InitArgs) o;
                // getClass only null-checks the arguments. The RequestState is built from the
                // factory's source alone.
                args.getClass();
                return new RequestState(
                        factory.source.create(
                                null
                        ),
                        null, null
                );
            }
            case 4: {
                final PendingCall call = (PendingCall) this.state;
                call.finish(null);
                return a;
            }
            case 5: {
                final GeneratedDescriptor descriptor = (GeneratedDescriptor) this.state;
                // Example: index 1 gives elementNames[1], then ": ", then that element's serial
                // name. A null or out-of-range index throws.
                final int intValue = (int) (Integer) o;
                return descriptor.elementNames[intValue] + ": " + descriptor.elementDescriptor(intValue).serialName();
            }
            default: {
                final StoreConfig config = (StoreConfig) this.state;
                final Context obj = (Context) o;
                // The Context is null-checked, and the migration uses the config's name with the
                // default and migration key sets.
                obj.getClass();
                final String name = config.name;
                final LinkedHashSet keys = KeySets.defaultKeys;
                keys.getClass();
                final ShouldMigrateCheck check = new ShouldMigrateCheck(
                        keys,
                        null,
                        2
                );
                final MigrateStep step = new MigrateStep(
                        3,
                        null
                );
                final LinkedHashSet migrationKeys = MigrationKeys.keys;
                return ListUtils.singletonListOf(new PreferencesMigration(
                        obj,
                        name,
                        migrationKeys,
                        check,
                        step
                ));
            }
        }
    }
}
