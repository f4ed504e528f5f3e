package com.mivorio.dev759040.app897597;

public final class AdSettings {
    private AdSettings() {
    }

    /**
     * Where on a screen an ad is shown.
     */
    public enum Placement {
        CONTENT
    }
}
