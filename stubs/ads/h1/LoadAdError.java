/* Stand-in for the ad SDK's load error (see AdView in stubs/ads); the placeholder never fails. */
package h1;

public class LoadAdError {
}
