package com.example.library;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
