package app.listeners;

import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;

import app.auth.EmailLinkProvider;
import app.webrtc.FilterState;
import app.webrtc.PeerBase;
import app.webrtc.PreviewRenderer;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import vixr.bermuda.MainActivity;

/**
 * One object that plays many callback roles, chosen by kind. Target holds the object the role
 * works on, and each method casts target to the type its role expects. Calling a method that
 * belongs to another role fails with a ClassCastException.
 */
// Kinds and roles created only by library code are not part of this program (kept: 0, 7, 18, 27, 28).
public class CallbackAdapter implements OnApplyWindowInsetsListener, ActivityResultCallback, SdpObserver {

    public static CallbackAdapter instance;

    // Selects which of the callback roles this instance plays.
    public final int kind;
    public Object target;

    /**
     * Lazily builds a single kind-0 instance with no target. The method is synchronized, so
     * concurrent callers share one.
     */
    public static synchronized CallbackAdapter getInstance() {
        if (instance == null) {
            instance = new CallbackAdapter(0, false);
        }
        return instance;
    }

    /**
     * -1 is RESULT_OK. On any other code the pending handler stays set and is told it was
     * cancelled. An error it throws is logged by MediaUtils and is not rethrown. On OK the pending
     * handler is cleared before it is launched.
     */
    @Override
    public void onActivityResult(Object obj) {
        int resultCode = ((FirebaseAuthUIAuthenticationResult) obj).getResultCode();
        EmailLinkProvider signInFlow = (EmailLinkProvider) this.target;
        EventHandler handler = signInFlow.pendingCallback;
        if (resultCode != -1) {
            if (handler != null) {
                SharedPools.pool.getClass();
                try {
                    handler.onStart();
                } catch (Throwable e) {
                    MediaUtils.logException(e);
                }
            }
        } else {
            signInFlow.pendingCallback = null;
            if (handler != null) {
                signInFlow.startAuth(handler);
            }
        }
    }

    /**
     * Clears the pending effect only if it is still this one. Release happens outside the renderer
     * lock.
     */
    public void onDiscard(Object obj) {
        FilterState filterState = (FilterState) obj;
        synchronized (((PreviewRenderer) this.target)) {
            PreviewRenderer previewRenderer = (PreviewRenderer) this.target;
            if (previewRenderer.pendingEffect == filterState) {
                previewRenderer.pendingEffect = null;
            }
        }
        filterState.release();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Only kind 7 is created by the program; the other insets kinds came from library code.
        // Kind 7 is one-shot: the listener removes itself on its first call. It keeps the
        // cutout only when there is one and passes the insets through unchanged.
        MainActivity mainActivity = (MainActivity) this.target;
        mainActivity.insetsListenerCalled = true;
        ViewCompat.setOnApplyWindowInsetsListener(view, null);
        DisplayCutoutCompat cutout = insets.getDisplayCutout();
        if (cutout != null) {
            mainActivity.insetsHolder = cutout;
        }
        return insets;
    }

    /**
     * Swaps in a new effect and its shader. If the renderer is already released, incoming is
     * released and dropped. If a different effect is still pending, incoming loses and is
     * released. The primary effect it replaces is released after the lock, so release never runs
     * while the renderer is held.
     */
    public void onPair(Object obj, Object obj2) {
        FilterState replaced;
        FilterState incoming = (FilterState) obj;
        String str = (String) obj2;
        synchronized (((PreviewRenderer) this.target)) {
            PreviewRenderer previewRenderer = (PreviewRenderer) this.target;
            if (previewRenderer.released) {
                incoming.release();
                return;
            }
            FilterState pending = previewRenderer.pendingEffect;
            if (pending != null && pending != incoming) {
                incoming.release();
                return;
            }
            replaced = null;
            previewRenderer.pendingEffect = null;
            // An RGB shader resets the YUV shader to the built-in default. Any other source resets
            // RGB to its default and installs itself as YUV only if it carries the YUV marker. A
            // dirty flag is set only when the source text really changes, so programs are rebuilt
            // only then.
            if (str.contains("RGB_FRAGMENT_SHADER")) {
                PreviewRenderer previewRenderer2 = (PreviewRenderer) this.target;
                if (!previewRenderer2.yuvShader.equals("// YUV_FRAGMENT_SHADER_STRING\nprecision mediump float;\nvarying vec2 interp_tc;\n\nuniform sampler2D y_tex;\nuniform sampler2D u_tex;\nuniform sampler2D v_tex;\n\nvoid main() {\n  float y = texture2D(y_tex, interp_tc).r;\n  float u = texture2D(u_tex, interp_tc).r - 0.5;\n  float v = texture2D(v_tex, interp_tc).r - 0.5;\n  gl_FragColor = vec4(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u, 1);\n}\n")) {
                    previewRenderer2.yuvShader = "// YUV_FRAGMENT_SHADER_STRING\nprecision mediump float;\nvarying vec2 interp_tc;\n\nuniform sampler2D y_tex;\nuniform sampler2D u_tex;\nuniform sampler2D v_tex;\n\nvoid main() {\n  float y = texture2D(y_tex, interp_tc).r;\n  float u = texture2D(u_tex, interp_tc).r - 0.5;\n  float v = texture2D(v_tex, interp_tc).r - 0.5;\n  gl_FragColor = vec4(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u, 1);\n}\n";
                    previewRenderer2.yuvProgramDirty = true;
                }
                PreviewRenderer previewRenderer3 = (PreviewRenderer) this.target;
                if (!previewRenderer3.rgbShader.equals(str)) {
                    previewRenderer3.rgbShader = str;
                    previewRenderer3.rgbProgramDirty = true;
                }
            } else {
                PreviewRenderer previewRenderer4 = (PreviewRenderer) this.target;
                if (!previewRenderer4.rgbShader.equals("// RGB_FRAGMENT_SHADER_STRING\nprecision mediump float;\nvarying vec2 interp_tc;\n\nuniform sampler2D rgb_tex;\n\nvoid main() {\n  gl_FragColor = texture2D(rgb_tex, interp_tc);\n}\n")) {
                    previewRenderer4.rgbShader = "// RGB_FRAGMENT_SHADER_STRING\nprecision mediump float;\nvarying vec2 interp_tc;\n\nuniform sampler2D rgb_tex;\n\nvoid main() {\n  gl_FragColor = texture2D(rgb_tex, interp_tc);\n}\n";
                    previewRenderer4.rgbProgramDirty = true;
                }
                PreviewRenderer previewRenderer5 = (PreviewRenderer) this.target;
                if (str.contains("YUV_FRAGMENT_SHADER") && !previewRenderer5.yuvShader.equals(str)) {
                    previewRenderer5.yuvShader = str;
                    previewRenderer5.yuvProgramDirty = true;
                }
            }
            PreviewRenderer previewRenderer6 = (PreviewRenderer) this.target;
            FilterState current = previewRenderer6.primaryEffect;
            if (current != incoming) {
                previewRenderer6.primaryEffect = incoming;
                replaced = current;
            }
        }
        if (replaced != null) {
            replaced.release();
        }
    }

    @Override // org.webrtc.SdpObserver
    public void onCreateFailure(String str) {
        String tag = ((PeerBase) this.target).tag;
    }

    @Override // org.webrtc.SdpObserver
    public void onCreateSuccess(SessionDescription sessionDescription) {
        String tag = ((PeerBase) this.target).tag;
    }

    @Override // org.webrtc.SdpObserver
    public void onSetFailure(String str) {
        String tag = ((PeerBase) this.target).tag;
    }

    @Override // org.webrtc.SdpObserver
    public void onSetSuccess() {
        String tag = ((PeerBase) this.target).tag;
    }

    public CallbackAdapter(int i, boolean z) {
        this.kind = i;
    }

    public CallbackAdapter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
