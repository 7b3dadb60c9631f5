/*
 * Stand-in for Fabric (not served): starts the kits it is given; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /** A kit that Fabric starts. */
    public interface Kit {
        void onStart(Fabric fabric);
    }

    private static Fabric singleton;

    final Context context;
    final Kit[] kits;
    final String appIdentifier;

    private Fabric(Context context, Kit[] kits, String appIdentifier) {
        this.context = context;
        this.kits = kits;
        this.appIdentifier = appIdentifier;
    }

    /** Starts Fabric with its kits, once. */
    public static synchronized Fabric with(Fabric fabric) {
        if (singleton == null) {
            singleton = fabric;
            // Each kit's onStart runs right here, synchronously on the calling thread and only for
            // the first Fabric passed in; real Fabric initializes its kits on a background
            // executor.
            for (Kit kit : fabric.kits) {
                kit.onStart(fabric);
            }
        }
        return singleton;
    }

    public static class Builder {
        private final Context context;
        private Kit[] kits = new Kit[0];
        private String appIdentifier;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder appIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
            return this;
        }

        public Fabric build() {
            return new Fabric(context.getApplicationContext(), kits, appIdentifier);
        }
    }
}
