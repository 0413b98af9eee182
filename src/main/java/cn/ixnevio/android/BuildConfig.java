package cn.ixnevio.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
