/* Stand-in for the ad SDK's ad request (see AdView in stubs/ads): it carries nothing. */
package h1;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
