/* Stand-in for the ad SDK's load error (see AdView in stubs/ads); the placeholder never fails. */
package com.google.android.gms.ads;

/**
 * Unlike the SDK's load error, this one has no code or message.
 */
public class LoadAdError {
}
