// Stands in for React Native's DefaultNewArchitectureEntryPoint (com.facebook.react.defaults): only
// its fabricEnabled flag, off, as the app builds with the new architecture off
// (BuildConfig.IS_NEW_ARCHITECTURE_ENABLED = false).
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {

  /** Whether the new renderer (Fabric) is on: off. */
  public static final boolean fabricEnabled = false;

  private DefaultNewArchitectureEntryPoint() {}
}
