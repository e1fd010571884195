/*
 * Stand-in for the ad SDK's ad request (ad service, not rebuilt here): carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
