package com.mivorio.dev137436.app222568;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base of the app's screens. onCreate lets the subclass set its content view, then makes the
 * layout's toolbar the action bar when isToolbarEnabled(); once the subclass's onCreate has run,
 * onToolbarSwatchReady gets the toolbar's colour (-1 when it has none).
 */
public abstract class MivorioActivity extends AppCompatActivity {
  protected Toolbar toolbar;

  protected abstract void setContentView();

  protected abstract boolean isToolbarEnabled();

  protected abstract boolean isDetailActivity();

  protected abstract boolean isParentReachable();

  protected abstract boolean getHandleCustomWindowColor();

  protected abstract String getActivityTitleForAnalytics();

  protected abstract String getActivityTypeForAnalytics();

  public abstract String[] getParentClassNamesArray();

  protected void onToolbarSwatchReady(int color, int textColor) {
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView();
    if (isToolbarEnabled()) {
      toolbar = (Toolbar) findViewById(R.id.toolbar);
      if (toolbar != null) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
          actionBar.setDisplayHomeAsUpEnabled(isDetailActivity() && isParentReachable());
      }
    }
  }

  @Override
  protected void onPostCreate(Bundle bundle) {
    super.onPostCreate(bundle);
    Drawable background = toolbar != null ? toolbar.getBackground() : null;
    int color = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : -1;
    if (getHandleCustomWindowColor() && color != -1)
      getWindow().setStatusBarColor(color);
    onToolbarSwatchReady(color, -1);
  }

  public void setToolbarTitle(int resId) {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
      actionBar.setTitle(resId);
    else
      setTitle(resId);
  }

  /**
   * Finishes the options menu; with showPreferences the settings screen gets an item of its own.
   */
  public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showPreferences) {
    if (showPreferences)
      menu.add(R.string.options_menu_preferences).setIntent(new Intent(this, PodcastPreferences.class));
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Tells whether a screen can navigate up to one of its parents: in the material style, when a
   * parent named in getParentClassNamesArray() is another activity of this app.
   */
  public static class ParentChecker {
    public boolean isReachable(Activity activity, String style) {
      if (!"material".equals(style) || !(activity instanceof MivorioActivity))
        return false;
      for (String name : ((MivorioActivity) activity).getParentClassNamesArray()) {
        try {
          Class<?> parent = Class.forName(activity.getPackageName() + "." + name);
          if (Activity.class.isAssignableFrom(parent) && parent != activity.getClass())
            return true;
        } catch (ClassNotFoundException e) {
          // not an activity of this app
        }
      }
      return false;
    }
  }
}
