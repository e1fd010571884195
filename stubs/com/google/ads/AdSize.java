/*
 * Stand-in for the ad SDK's banner sizes (ad service, not rebuilt here).
 */
package com.google.ads;

public enum AdSize {
    BANNER
}
