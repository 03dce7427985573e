// Stand-in for the AdMob SDK (com.google.android.gms.ads), which no registry here serves: no ad
// ever loads. Only the members the app calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
