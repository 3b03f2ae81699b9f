package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * App code the shrinker placed in this package: an activity-result contract whose kind picks the
 * contract. Kind 3 (GoogleProvider's sign-in launcher) = StartActivityForResult: launches the
 * intent as it is and gives back the ActivityResult (result code and data).
 */
public final class x0_2 extends ActivityResultContract<Intent, ActivityResult> {
    public final int kind;
    private final ActivityResultContracts.StartActivityForResult forResult = new ActivityResultContracts.StartActivityForResult();

    public x0_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Intent createIntent(Context context, Intent input) {
        switch (this.kind) {
            case 3:
                return this.forResult.createIntent(context, input);
            default:
                throw new IllegalStateException("x0_2 kind " + this.kind);
        }
    }

    @Override
    public final ActivityResult parseResult(int resultCode, Intent intent) {
        switch (this.kind) {
            case 3:
                return this.forResult.parseResult(resultCode, intent);
            default:
                throw new IllegalStateException("x0_2 kind " + this.kind);
        }
    }
}
