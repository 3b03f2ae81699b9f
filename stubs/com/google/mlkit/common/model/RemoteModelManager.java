// Stand-in for ML Kit's com.google.mlkit.common.model.RemoteModelManager. It keeps the set of downloaded
// models of this process (a download records the model; delete removes it). Models that ship with the
// library (the English translate model) are always there.
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class RemoteModelManager {
    private static final RemoteModelManager instance = new RemoteModelManager();
    private final Set<RemoteModel> downloaded = new LinkedHashSet<>();

    public static RemoteModelManager getInstance() { return instance; }

    /**
     * The conditions are ignored and the model counts as downloaded at once, unlike ML Kit, which
     * fetches it in the background once the conditions hold.
     */
    public Task<Void> download(RemoteModel model, DownloadConditions conditions) {
        synchronized (this) {
            downloaded.add(model);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> deleteDownloadedModel(RemoteModel model) {
        synchronized (this) {
            downloaded.remove(model);
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> isModelDownloaded(RemoteModel model) { return Tasks.forResult(isDownloaded(model)); }

    public synchronized boolean isDownloaded(RemoteModel model) { return isBuiltIn(model) || downloaded.contains(model); }

    @SuppressWarnings("unchecked")
    public <T extends RemoteModel> Task<Set<T>> getDownloadedModels(Class<T> type) {
        Set<T> set = new HashSet<>();
        synchronized (this) {
            for (RemoteModel m : builtIn()) if (type.isInstance(m)) set.add((T) m);
            for (RemoteModel m : downloaded) if (type.isInstance(m)) set.add((T) m);
        }
        return Tasks.forResult(set);
    }

    private static boolean isBuiltIn(RemoteModel model) {
        for (RemoteModel m : builtIn()) if (m.equals(model)) return true;
        return false;
    }

    private static Set<RemoteModel> builtIn() {
        Set<RemoteModel> set = new HashSet<>();
        set.add(new com.google.mlkit.nl.translate.TranslateRemoteModel.Builder(com.google.mlkit.nl.translate.TranslateLanguage.ENGLISH).build());
        return set;
    }
}
