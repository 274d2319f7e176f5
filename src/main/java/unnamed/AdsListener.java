package unnamed;

/**
 * What AdsHelper reports about its interstitial. A screen overrides the calls it needs, and moves
 * on both when the ad closes and when none could be shown.
 */
public abstract class AdsListener {
    public void onAdLoaded() {
    }

    public void onAdShown() {
    }

    public void onAdClosed() {
    }

    public void onAdFailed() {
    }

    public void onSkip() {
    }
}
