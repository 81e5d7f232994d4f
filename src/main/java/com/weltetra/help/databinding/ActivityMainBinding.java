/*
 * Binds the main screen's layout to typed view fields. inflate builds the view tree from the
 * activity_main layout and hands it to bind, which finds seven child views by resource ID and
 * stores them with the root in one holder of final fields. Callers pass getRoot to the screen as
 * its content and read the public fields directly. A layout that lacks any of these views fails
 * inside bind, so no field is ever left null.
 */
package com.weltetra.help.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltetra.help.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText code;

  @NonNull
  public final LinearLayout entry;

  @NonNull
  public final Button mute;

  @NonNull
  public final Button start;

  @NonNull
  public final TextView status;

  @NonNull
  public final Button stop;

  @NonNull
  public final TextView voiceStatus;

  /**
   * Private, so instances come only from bind, and only once every child view has been found.
   */
  private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull EditText code,
      @NonNull LinearLayout entry, @NonNull Button mute, @NonNull Button start,
      @NonNull TextView status, @NonNull Button stop, @NonNull TextView voiceStatus) {
    this.rootView = rootView;
    this.code = code;
    this.entry = entry;
    this.mute = mute;
    this.start = start;
    this.status = status;
    this.stop = stop;
    this.voiceStatus = voiceStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout parameters from it, but attaching is done
    // separately below; when attachToParent is true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // Each step sets id before its lookup, so breaking out of this labeled block leaves id holding
    // the view that was not found; only a full pass reaches the return.
    missingId: {
      id = R.id.code;
      EditText code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.entry;
      LinearLayout entry = ViewBindings.findChildViewById(rootView, id);
      if (entry == null) {
        break missingId;
      }

      id = R.id.mute;
      Button mute = ViewBindings.findChildViewById(rootView, id);
      if (mute == null) {
        break missingId;
      }

      id = R.id.start;
      Button start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.stop;
      Button stop = ViewBindings.findChildViewById(rootView, id);
      if (stop == null) {
        break missingId;
      }

      id = R.id.voiceStatus;
      TextView voiceStatus = ViewBindings.findChildViewById(rootView, id);
      if (voiceStatus == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ScrollView; any other root type throws
      // ClassCastException.
      return new ActivityMainBinding((ScrollView) rootView, code, entry, mute, start, status, stop,
          voiceStatus);
    }
    // For example, if the status view is absent, id still holds R.id.status, and the message names
    // that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
