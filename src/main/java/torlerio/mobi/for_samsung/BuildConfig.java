package torlerio.mobi.for_samsung;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
