/*
 * Provides KeyPairGenerator lookup for CryptoFactory, plus a WorkSpec schema migration, a version
 * policy that compares local and remote module versions, a ModelRegistry factory and the "domain"
 * attribute key. The migration runs one plain SQL statement, then builds and binds a second,
 * parameterised UPDATE by hand.
 */
package app.security;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.ThrowHelpers;

import java.security.KeyPairGenerator;
import java.security.Provider;
import java.util.Set;

import app.attributes.AttributeHandler;
import app.attributes.AttributeValidator;
import app.components.DependencySource;
import app.components.InstanceCreator;
import app.features.Feature;
import app.migration.SchemaMigration;
import app.models.ModelRegistration;
import app.models.ModelRegistry;
import app.modules.VersionLookup;
import app.modules.VersionPolicy;
import app.registry.ComponentRegistry;
import app.selection.VersionSelection;
import app.sqlite.SqlDatabase;
import app.sqlite.SqlProgram;
import app.sqlite.SqlStatement;

public final class KeyPairGeneratorProvider implements ProviderInstanceFactory, Feature, InstanceCreator, SchemaMigration, AttributeValidator, AttributeHandler, VersionPolicy {
    @Override
    public void applyUpdate(SqlDatabase database) {
        // Runs first so that it only sees rows whose last_enqueue_time was already nonzero. If it
        // ran after the second statement, which stamps the zero rows with the current time, those
        // rows would match too.
        database.execSQL("UPDATE workspec SET period_count = 1 WHERE last_enqueue_time <> 0 AND interval_duration <> 0");
        ContentValues contentValues = new ContentValues(1);
        // The single value to set is the current wall-clock time in milliseconds, stored as a Long
        // so that it is bound with bindLong below.
        contentValues.put("last_enqueue_time", Long.valueOf(System.currentTimeMillis()));
        Object[] whereArgs = new Object[0];
        // Exactly one value was just put, so this branch always runs here. An empty set would
        // instead throw through ThrowHelpers.
        if (contentValues.size() != 0) {
            int valueCount = contentValues.size();
            // Value arguments come first, then WHERE arguments; here that is 1 + 0 = 1 argument.
            int argCount = whereArgs.length + valueCount;
            Object[] bindArgs = new Object[argCount];
            StringBuilder builder = new StringBuilder("UPDATE ");
            // The entry at index 3 of SqlDatabase.updateClauses is inserted between UPDATE and the
            // table name.
            builder.append(SqlDatabase.updateClauses[3]);
            builder.append("WorkSpec SET ");
            int bindIndex = 0;
            int position = 0;
            // Builds comma-separated "key=?" pairs and stores each value at the same position as
            // its placeholder, so bindArgs follows keySet iteration order.
            for (String key : contentValues.keySet()) {
                builder.append(position > 0 ? "," : "");
                builder.append(key);
                bindArgs[position] = contentValues.get(key);
                builder.append("=?");
                position++;
            }
            // WHERE arguments follow the values. There are none here, so this loop does not run.
            for (int index = valueCount; index < argCount; index++) {
                bindArgs[index] = whereArgs[index - valueCount];
            }
            if (!TextUtils.isEmpty("last_enqueue_time = 0 AND interval_duration <> 0 ")) {
                builder.append(" WHERE last_enqueue_time = 0 AND interval_duration <> 0 ");
            }
            SqlStatement statement = database.compileStatement(builder.toString());
            // Binding positions are 1-based.
            while (bindIndex < argCount) {
                Object arg = bindArgs[bindIndex];
                // The index is incremented before binding, so bindArgs[0] is bound at position 1.
                bindIndex++;
                SqlProgram sqlProgram = (SqlProgram) statement;
                if (arg == null) {
                    sqlProgram.bindNull(bindIndex);
                    continue;
                }
                if (arg instanceof byte[]) {
                    byte[] blob = (byte[]) arg;
                    sqlProgram.delegate.bindBlob(bindIndex, blob);
                    continue;
                }
                // Float is widened to double before binding; Integer, Short and Byte below are
                // likewise widened to long.
                if (arg instanceof Float) {
                    double value = ((Number) arg).floatValue();
                    sqlProgram.bindDouble(bindIndex, value);
                    continue;
                }
                if (arg instanceof Double) {
                    double value = ((Number) arg).doubleValue();
                    sqlProgram.bindDouble(bindIndex, value);
                    continue;
                }
                if (arg instanceof Long) {
                    long value = ((Number) arg).longValue();
                    sqlProgram.bindLong(bindIndex, value);
                    continue;
                }
                if (arg instanceof Integer) {
                    long value = ((Number) arg).intValue();
                    sqlProgram.bindLong(bindIndex, value);
                    continue;
                }
                if (arg instanceof Short) {
                    long value = ((Number) arg).shortValue();
                    sqlProgram.bindLong(bindIndex, value);
                    continue;
                }
                if (arg instanceof Byte) {
                    long value = ((Number) arg).byteValue();
                    sqlProgram.bindLong(bindIndex, value);
                    continue;
                }
                if (arg instanceof String) {
                    String text = (String) arg;
                    sqlProgram.delegate.bindString(bindIndex, text);
                    continue;
                }
                // Boolean is the last accepted type and is stored as 1 or 0. Anything else throws,
                // with a message naming the value and its 1-based position.
                if (!(arg instanceof Boolean)) {
                    throw new IllegalArgumentException("Cannot bind " + arg + " at index " + bindIndex
                            + " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String");
                }
                long value = ((Boolean) arg).booleanValue() ? 1L : 0L;
                sqlProgram.bindLong(bindIndex, value);
            }
            statement.sqliteStatement.executeUpdateDelete();
        } else {
            ThrowHelpers.throwIllegalArgument("Empty values");
        }
    }

    @Override
    public Object getInstance(String str, Provider provider) {
        try {
            if (provider == null) {
                return KeyPairGenerator.getInstance(str);
            }
            return KeyPairGenerator.getInstance(str, provider);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public Object create(DependencySource source) {
        // Passes the registry's set of ModelRegistration bindings to the new ModelRegistry.
        Set set = ((ComponentRegistry) source).setOf(ModelRegistration.class);
        return new ModelRegistry(set);
    }

    @Override
    public VersionSelection resolveVersion(Context context, String str, VersionLookup lookup) {
        VersionSelection selection = new VersionSelection();
        selection.localVersion = lookup.resolveLocalVersion(context, str);
        int remoteVersion = lookup.resolveRemoteVersion(context, str, true);
        selection.remoteVersion = remoteVersion;
        int localVersion = selection.localVersion;
        if (localVersion == 0 && remoteVersion == 0) {
            selection.selection = 0;
        } else if (localVersion >= remoteVersion) {
            selection.selection = -1;
        } else {
            selection.selection = 1;
        }
        return selection;
    }

    @Override
    public String getKeyName() {
        return "domain";
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
