package mobi.rennovik.appshare;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
