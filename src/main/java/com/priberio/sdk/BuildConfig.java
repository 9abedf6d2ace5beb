package com.priberio.sdk;

public final class BuildConfig {
}
