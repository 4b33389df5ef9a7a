package com.misarel.AndroidAnimal.overseas;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
