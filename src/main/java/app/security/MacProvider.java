/*
 * Provides Mac lookup for CryptoFactory's shared MAC instance, plus a version policy, a WorkSpec
 * migration, a LazyResourceHolder factory and the "port" attribute key; its event sink does
 * nothing.
 */
package app.security;

import android.content.Context;

import java.security.Provider;

import javax.crypto.Mac;

import app.attributes.AttributeHandler;
import app.attributes.AttributeValidator;
import app.components.DependencySource;
import app.components.InstanceCreator;
import app.events.EventSink;
import app.migration.SchemaMigration;
import app.mlkit.LazyResource;
import app.mlkit.LazyResourceHolder;
import app.modules.VersionLookup;
import app.modules.VersionPolicy;
import app.registry.ComponentRegistry;
import app.selection.VersionSelection;
import app.sqlite.SqlDatabase;

public final class MacProvider implements ProviderInstanceFactory, InstanceCreator, SchemaMigration, AttributeValidator, AttributeHandler, EventSink, VersionPolicy {
    @Override
    public Object getInstance(String str, Provider provider) {
        try {
            if (provider == null) {
                return Mac.getInstance(str);
            }
            return Mac.getInstance(str, provider);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public void onEvent(int code, Object obj) {
    }

    @Override
    public Object create(DependencySource source) {
        // The holder is given the registry's provider of LazyResource, not a LazyResource
        // instance.
        return new LazyResourceHolder(((ComponentRegistry) source).getProvider(LazyResource.class));
    }

    @Override
    public VersionSelection resolveVersion(Context context, String str, VersionLookup lookup) {
        VersionSelection selection = new VersionSelection();
        int result = 1;
        selection.localVersion = lookup.resolveLocalVersion(context, str);
        if (selection.localVersion != 0) {
            selection.remoteVersion = lookup.resolveRemoteVersion(context, str, false);
        } else {
            selection.remoteVersion = lookup.resolveRemoteVersion(context, str, true);
        }
        int localVersion = selection.localVersion;
        if (localVersion == 0 && selection.remoteVersion == 0) {
            selection.selection = 0;
            return selection;
        }
        if (localVersion >= selection.remoteVersion) {
            result = -1;
        }
        selection.selection = result;
        return selection;
    }

    @Override
    public String getKeyName() {
        return "port";
    }

    @Override
    public void applyUpdate(SqlDatabase database) {
        // Rows whose last_enqueue_time is 0 are set to -1; all other rows keep their value.
        database.execSQL("UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0");
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
