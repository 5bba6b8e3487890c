// Stand-in for the ad service (not rebuilt here): no video can play, so show() reports the video
// SKIPPED, unless a test's own call to finishNextShowWith asked for another outcome.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    private static IUnityAdsListener listener;
    private static FinishState nextFinish = FinishState.SKIPPED;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static boolean isReady(String placementId) {
        return listener != null;
    }

    public static void show(Activity activity, String placementId) {
        if (listener == null) {
            return;
        }
        FinishState state = nextFinish;
        nextFinish = FinishState.SKIPPED;
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, state);
    }

    /** For tests only: the outcome of the next show(). */
    public static void finishNextShowWith(FinishState state) {
        nextFinish = state;
    }
}
