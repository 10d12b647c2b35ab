package belsaria.sender.kyrgyzstan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
