/*
 * Immutable record of what an effect needs: its URL, the recognizer features it uses, and flags
 * for audio, video, touches and background separation. The constructor stores the values and the
 * getters return them.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fenriro.sdk.recognizer.FeatureId;

import java.util.HashSet;

/**
 * EffectInfo is effect characteristics object. Stores effect URL, recognizer features and
 * whether the effect uses audio, video, touches and background separation.
 */
@Keep
public final class EffectInfo
{
  
  /*package*/ final String url;

  /*package*/ final HashSet<FeatureId> recognizerFeatures;

  /*package*/ final boolean usesAudio;

  /*package*/ final boolean usesVideo;

  /*package*/ final boolean usesTouches;

  /*package*/ final boolean usesBgSeparation;

  /**
   * Stores the given set by reference without copying, so later changes to it by the caller show
   * through getRecognizerFeatures.
   */
  public EffectInfo(
          @NonNull String url,
          @NonNull HashSet<FeatureId> recognizerFeatures,
          boolean usesAudio,
          boolean usesVideo,
          boolean usesTouches,
          boolean usesBgSeparation) {
    this.url = url;
    this.recognizerFeatures = recognizerFeatures;
    this.usesAudio = usesAudio;
    this.usesVideo = usesVideo;
    this.usesTouches = usesTouches;
    this.usesBgSeparation = usesBgSeparation;
  }

  @NonNull
  public HashSet<FeatureId> getRecognizerFeatures() {
    // Returns the stored set itself, so a caller that modifies it changes this object's contents.
    return recognizerFeatures;
  }

  @NonNull
  public String getUrl() {
    return url;
  }

  public boolean getUsesAudio() {
    return usesAudio;
  }

  public boolean getUsesBgSeparation() {
    return usesBgSeparation;
  }

  public boolean getUsesTouches() {
    return usesTouches;
  }

  public boolean getUsesVideo() {
    return usesVideo;
  }

  @Override
  public String toString() {
    // For a URL "a" with an empty feature set and all flags false, yields
    // EffectInfo{url=a,recognizerFeatures=[],usesAudio=false,usesVideo=false,usesTouches=false,usesBgSeparation=false}.
    return "EffectInfo{" +
            "url=" + url +
            ",recognizerFeatures=" + recognizerFeatures +
            ",usesAudio=" + usesAudio +
            ",usesVideo=" + usesVideo +
            ",usesTouches=" + usesTouches +
            ",usesBgSeparation=" + usesBgSeparation +
            "}";
  }
}
