package unnamed;

/**
 * What AdsHelper reports about its interstitial. A screen overrides the calls it needs: the
 * primary path follows a closed ad and the secondary path an ad that could not be shown, so a
 * screen that only overrides those two still moves on either way.
 */
public abstract class AdsListener {
    public void onAdLoaded() {
    }

    public void onAdShown() {
    }

    public void onAdClosed() {
        onPrimary();
    }

    public void onAdFailed() {
        onSecondary();
    }

    public void onPrimary() {
    }

    public void onSecondary() {
    }

    public void onSkip() {
    }
}
