// Stand-in for React Native's ReactActivity (com.facebook.react:react-android), whose runtime
// cannot run on a JVM: only the members that this app calls.
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the React app that {@link #getMainComponentName()} names and hands its resume and its
 * activity results to the application's React context.
 */
public abstract class ReactActivity extends AppCompatActivity {
  private ReactActivityDelegate delegate;

  protected abstract String getMainComponentName();

  protected abstract ReactActivityDelegate createReactActivityDelegate();

  public ReactActivityDelegate getReactActivityDelegate() {
    return delegate;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delegate = createReactActivityDelegate();
    delegate.loadApp();
  }

  /**
   * Only resume is passed on; React Native also passes pause and destroy.
   */
  @Override
  protected void onResume() {
    super.onResume();
    delegate.getReactContext().onHostResume(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    delegate.getReactContext().onActivityResult(this, requestCode, resultCode, data);
  }
}
