package com.cydatra.driving;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
