package com.zenretro.zhuanjifenbao;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
