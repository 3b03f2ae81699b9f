package vixr.bermuda.beautification;

/**
 * CameraSource.beautifier: run by MainActivityTask once the face-model load has ended, whether it
 * succeeded or not. The load decides faceLoadFailed and the model contexts that the face-mesh and
 * detector parts of the capability report read, so the bridge re-evaluates and pushes it.
 */
public final class BridgeActionRunnable implements Runnable {
    public final BertyBridge bridge;

    public BridgeActionRunnable(BertyBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        this.bridge.onStateChanged();
    }
}
