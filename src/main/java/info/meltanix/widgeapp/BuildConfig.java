package info.meltanix.widgeapp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
