package com.lorvetec.aico;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
