// Stand-in for the ad SDK's error type: an ad service, not rebuilt here. This stand-in never fails.
package com.sigmob.windad;

public class WindAdError {
}
