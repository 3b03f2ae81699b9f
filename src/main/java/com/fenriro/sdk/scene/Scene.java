/*
 * Declares the scene operations and a CppProxy that implements each of them by forwarding to a
 * private native method, passing the native handle held in nativeRef ahead of the call's own
 * arguments. The proxy keeps no scene data in Java: names, render lists, layers, entities and
 * components all come back from native code on each call. A proxy's lifetime rests on two shared
 * fields, nativeRef and the destroyed flag. _djinni_private_destroy or finalize releases the
 * handle once, and since the forwarding methods do not consult the flag, a proxy must not be used
 * after it is destroyed.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fenriro.sdk.recognizer.FeatureId;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Exposes part of the scene functionality defined by an external
 * application or effect.
 */
@Keep
public interface Scene {
    /** Returns the name of the scene */
    @NonNull
    public String getName();

    /** Sets the name of the scene */
    public void setName(@NonNull String name);

    /** Returns the asset manager of the scene */
    public AssetManager getAssetManager();

    /** Returns the render list of the scene */
    public RenderList getRenderList();

    /** Sets the render list */
    public void setRenderList(RenderList rl);

    /** Clears the render list of the scene */
    public void clearRenderList();

    /** Returns the camera component of the scene */
    public Camera getCamera();

    /** Returns the root entity of the scene */
    public Entity getRoot();

    /** Returns a list of components of the specified type */
    @NonNull
    public ArrayList<Component> getComponents(@NonNull ComponentType type);

    /** Returns the trigger status of the specified type */
    @NonNull
    public TriggerStatusType getTriggerStatus(@NonNull TriggerType type);

    /** Returns the native context of the scene */
    public long getNativeContext();

    /** Enables a specific recognizer feature */
    public void enableRecognizerFeature(@NonNull FeatureId featureId);

    /** Disables a specific recognizer feature */
    public void disableRecognizerFeature(@NonNull FeatureId featureId);

    public Entity createEntity(@NonNull String debugName);

    public Layer getLayer(@NonNull String name);

    @NonNull
    public ArrayList<Layer> getLayers();

    /**
     * addLayer and removeLayer take an unannotated Layer and pass it straight to native code; the
     * Java side does no duplicate or membership check.
     */
    public void addLayer(Layer layer);

    public void removeLayer(Layer layer);

    /**
     * Java face of a native scene object; the private constructor means ordinary callers cannot
     * create one, and every method reuses the same nativeRef.
     */
    @Keep
    static final class CppProxy implements Scene
    {
        /**
         * Starts false and is flipped by getAndSet, so nativeDestroy runs at most once, even when
         * an explicit destroy and finalize run on different threads.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;
        private CppProxy(long nativeRef)
        {
            // A zero handle is refused up front, so every live proxy carries a nonzero nativeRef;
            // new CppProxy(0) throws before any native call is made.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        /**
         * The first call sees false, sets true and releases the native object; any later call sees
         * true and returns without calling nativeDestroy again.
         */
        public void _djinni_private_destroy()
        {
            if (destroyed.getAndSet(true)) return;
            nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the handle when the proxy is collected, for callers that never destroyed it; if
         * it was already destroyed, the flag makes this a no-op before super.finalize runs.
         */
        @Override
        public void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        @Override
        public String getName()
        {
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long _nativeRef);

        @Override
        public void setName(String name)
        {
            native_setName(this.nativeRef, name);
        }
        private native void native_setName(long _nativeRef, String name);

        @Override
        public AssetManager getAssetManager()
        {
            return native_getAssetManager(this.nativeRef);
        }
        private native AssetManager native_getAssetManager(long _nativeRef);

        @Override
        public RenderList getRenderList()
        {
            return native_getRenderList(this.nativeRef);
        }
        private native RenderList native_getRenderList(long _nativeRef);

        @Override
        public void setRenderList(RenderList renderList)
        {
            native_setRenderList(this.nativeRef, renderList);
        }
        private native void native_setRenderList(long _nativeRef, RenderList renderList);

        @Override
        public void clearRenderList()
        {
            native_clearRenderList(this.nativeRef);
        }
        private native void native_clearRenderList(long _nativeRef);

        @Override
        public Camera getCamera()
        {
            return native_getCamera(this.nativeRef);
        }
        private native Camera native_getCamera(long _nativeRef);

        @Override
        public Entity getRoot()
        {
            return native_getRoot(this.nativeRef);
        }
        private native Entity native_getRoot(long _nativeRef);

        /**
         * Returns the list built by native code for this component type; the Java side adds no
         * filtering of its own.
         */
        @Override
        public ArrayList<Component> getComponents(ComponentType type)
        {
            return native_getComponents(this.nativeRef, type);
        }
        private native ArrayList<Component> native_getComponents(long _nativeRef, ComponentType type);

        @Override
        public TriggerStatusType getTriggerStatus(TriggerType type)
        {
            return native_getTriggerStatus(this.nativeRef, type);
        }
        private native TriggerStatusType native_getTriggerStatus(long _nativeRef, TriggerType type);

        /**
         * The context comes back as a raw long with no check, unlike the constructor's zero test
         * on nativeRef.
         */
        @Override
        public long getNativeContext()
        {
            return native_getNativeContext(this.nativeRef);
        }
        private native long native_getNativeContext(long _nativeRef);

        @Override
        public void enableRecognizerFeature(FeatureId featureId)
        {
            native_enableRecognizerFeature(this.nativeRef, featureId);
        }
        private native void native_enableRecognizerFeature(long _nativeRef, FeatureId featureId);

        @Override
        public void disableRecognizerFeature(FeatureId featureId)
        {
            native_disableRecognizerFeature(this.nativeRef, featureId);
        }
        private native void native_disableRecognizerFeature(long _nativeRef, FeatureId featureId);

        @Override
        public Entity createEntity(String debugName)
        {
            return native_createEntity(this.nativeRef, debugName);
        }
        private native Entity native_createEntity(long _nativeRef, String debugName);

        @Override
        public Layer getLayer(String name)
        {
            return native_getLayer(this.nativeRef, name);
        }
        private native Layer native_getLayer(long _nativeRef, String name);

        @Override
        public ArrayList<Layer> getLayers()
        {
            return native_getLayers(this.nativeRef);
        }
        private native ArrayList<Layer> native_getLayers(long _nativeRef);

        @Override
        public void addLayer(Layer layer)
        {
            native_addLayer(this.nativeRef, layer);
        }
        private native void native_addLayer(long _nativeRef, Layer layer);

        @Override
        public void removeLayer(Layer layer)
        {
            native_removeLayer(this.nativeRef, layer);
        }
        private native void native_removeLayer(long _nativeRef, Layer layer);
    }
}
