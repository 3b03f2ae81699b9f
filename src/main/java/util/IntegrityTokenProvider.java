package util;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.StandardIntegrityManager;

/**
 * Keeps the prepared Play Integrity standard-token provider of this process (MediaUtils.lock).
 * Callers hold its lock: token is the provider once prepared; until then pendingTask is the
 * preparation under way. A failed preparation is forgotten, so the next request prepares again.
 */
public final class IntegrityTokenProvider implements OnSuccessListener, OnFailureListener {

    /**
     * The Google Cloud project linked to the app's integrity checks. The tree holds no project
     * number (like the Adjust token and the form id, it is a placeholder to fill in); while it is
     * 0 the integrity service refuses to prepare a provider and the page is answered null.
     */
    public static final long CLOUD_PROJECT_NUMBER = 0L;

    public StandardIntegrityManager.StandardIntegrityTokenProvider token;
    public Task pendingTask;

    /** Starts preparing the provider unless it is ready or being prepared. */
    public final void request(Context context) {
        if (this.token != null || this.pendingTask != null) {
            return;
        }
        StandardIntegrityManager manager = IntegrityManagerFactory.createStandard(context.getApplicationContext());
        Task task = manager.prepareIntegrityToken(StandardIntegrityManager.PrepareIntegrityTokenRequest.builder().setCloudProjectNumber(CLOUD_PROJECT_NUMBER).build());
        this.pendingTask = task;
        task.addOnSuccessListener(this).addOnFailureListener(this);
    }

    @Override
    public final void onSuccess(Object provider) {
        synchronized (this) {
            this.token = (StandardIntegrityManager.StandardIntegrityTokenProvider) provider;
            this.pendingTask = null;
        }
    }

    @Override
    public final void onFailure(Exception e) {
        synchronized (this) {
            this.pendingTask = null;
        }
    }
}
