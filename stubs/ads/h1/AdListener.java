/* Stand-in for the ad SDK's banner listener (see AdView in stubs/ads); k() is "ad loaded". */
package h1;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void k() {
    }
}
