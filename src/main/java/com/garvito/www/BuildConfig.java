package com.garvito.www;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
