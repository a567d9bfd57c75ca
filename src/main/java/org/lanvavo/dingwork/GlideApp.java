package org.lanvavo.dingwork;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Static entry points that forward to {@link com.bumptech.glide.Glide}.
 */
public final class GlideApp {
  /**
   * Not instantiable; every member is static.
   */
  private GlideApp() {}

  /**
   * @see Glide#init(com.bumptech.glide.Glide)
   */
  public static void init(Glide glide) {
    Glide.init(glide);
  }

  /**
   * @see Glide#tearDown()
   * @see #init(com.bumptech.glide.Glide)
   */
  public static void tearDown() {
    // Clears the process-wide Glide instance that init set or that was created on first use.
    Glide.tearDown();
  }

  /**
   * @see Glide#getPhotoCacheDir(android.content.Context)
   */
  public static File getPhotoCacheDir(Context context) {
    return Glide.getPhotoCacheDir(context);
  }

  /**
   * @see Glide#getPhotoCacheDir(android.content.Context, java.lang.String)
   */
  public static File getPhotoCacheDir(Context context, String cacheName) {
    return Glide.getPhotoCacheDir(context, cacheName);
  }

  /**
   * @see Glide#get(android.content.Context)
   */
  public static Glide get(Context context) {
    return Glide.get(context);
  }

  /**
   * @see Glide#with(android.content.Context)
   */
  public static GlideRequests with(Context context) {
    // Each with() wraps Glide's request manager for the same target in GlideRequests.
    return new GlideRequests(Glide.with(context));
  }

  /**
   * @see Glide#with(android.app.Activity)
   */
  public static GlideRequests with(Activity activity) {
    return new GlideRequests(Glide.with(activity));
  }

  /**
   * @see Glide#with(android.support.v4.app.FragmentActivity)
   */
  public static GlideRequests with(FragmentActivity activity) {
    return new GlideRequests(Glide.with(activity));
  }

  /**
   * @see Glide#with(android.app.Fragment)
   */
  public static GlideRequests with(Fragment fragment) {
    return new GlideRequests(Glide.with(fragment));
  }

  /**
   * @see Glide#with(android.support.v4.app.Fragment)
   */
  public static GlideRequests with(android.support.v4.app.Fragment fragment) {
    return new GlideRequests(Glide.with(fragment));
  }

  /**
   * @see Glide#with(android.view.View)
   */
  public static GlideRequests with(View view) {
    return new GlideRequests(Glide.with(view));
  }
}
