/*
 * Binds the views of the guide screen's layout to typed fields. A caller either inflates the
 * layout through one of the inflate methods or passes an already inflated root to bind. bind looks
 * up fifteen child views by id and builds the binding only if every one is present. Otherwise it
 * throws and names the first id it could not find. The fields are final and set once in the
 * private constructor, so a binding never changes after it is created.
 */
package com.weltetra.help.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltetra.help.R;

/** View binding for activity_guide.xml. */
public final class ActivityGuideBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the given root view to this type.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Like every public view field here, it is non-null because bind only constructs the object
   * after each lookup returned a view.
   */
  @NonNull
  public final Button allowOverlay;

  @NonNull
  public final Button appSettings;

  @NonNull
  public final Button find;

  @NonNull
  public final TextView found;

  @NonNull
  public final TextView overlayNote;

  @NonNull
  public final Button paste;

  @NonNull
  public final Button person;

  @NonNull
  public final TextView restrictedNote;

  @NonNull
  public final TextView results;

  @NonNull
  public final Button sendUnknown;

  @NonNull
  public final EditText site;

  @NonNull
  public final Button start;

  @NonNull
  public final TextView status;

  @NonNull
  public final Button stop;

  @NonNull
  public final Button tell;

  /**
   * Private, so the only way to get an instance is through bind, which guarantees that no argument
   * is null.
   */
  private ActivityGuideBinding(@NonNull ScrollView rootView, @NonNull Button allowOverlay,
      @NonNull Button appSettings, @NonNull Button find, @NonNull TextView found,
      @NonNull TextView overlayNote, @NonNull Button paste, @NonNull Button person,
      @NonNull TextView restrictedNote, @NonNull TextView results, @NonNull Button sendUnknown,
      @NonNull EditText site, @NonNull Button start, @NonNull TextView status,
      @NonNull Button stop, @NonNull Button tell) {
    this.rootView = rootView;
    this.allowOverlay = allowOverlay;
    this.appSettings = appSettings;
    this.find = find;
    this.found = found;
    this.overlayNote = overlayNote;
    this.paste = paste;
    this.person = person;
    this.restrictedNote = restrictedNote;
    this.results = results;
    this.sendUnknown = sendUnknown;
    this.site = site;
    this.start = start;
    this.status = status;
    this.stop = stop;
    this.tell = tell;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no ViewGroup from which to build layout params for the
    // root, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the call returns the inflated root itself rather than the
    // parent; attaching is then done by hand.
    View root = inflater.inflate(R.layout.activity_guide, parent, false);
    // When attachToParent is true, parent must be non-null or addView fails with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGuideBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any null lookup leaves this block early and falls through to the throw below. Reaching the
    // return means all fifteen views were found.
    missingId: {
      id = R.id.allowOverlay;
      Button allowOverlay = ViewBindings.findChildViewById(rootView, id);
      if (allowOverlay == null) {
        break missingId;
      }

      id = R.id.appSettings;
      Button appSettings = ViewBindings.findChildViewById(rootView, id);
      if (appSettings == null) {
        break missingId;
      }

      id = R.id.find;
      Button find = ViewBindings.findChildViewById(rootView, id);
      if (find == null) {
        break missingId;
      }

      id = R.id.found;
      TextView found = ViewBindings.findChildViewById(rootView, id);
      if (found == null) {
        break missingId;
      }

      id = R.id.overlayNote;
      TextView overlayNote = ViewBindings.findChildViewById(rootView, id);
      if (overlayNote == null) {
        break missingId;
      }

      id = R.id.paste;
      Button paste = ViewBindings.findChildViewById(rootView, id);
      if (paste == null) {
        break missingId;
      }

      id = R.id.person;
      Button person = ViewBindings.findChildViewById(rootView, id);
      if (person == null) {
        break missingId;
      }

      id = R.id.restrictedNote;
      TextView restrictedNote = ViewBindings.findChildViewById(rootView, id);
      if (restrictedNote == null) {
        break missingId;
      }

      id = R.id.results;
      TextView results = ViewBindings.findChildViewById(rootView, id);
      if (results == null) {
        break missingId;
      }

      id = R.id.sendUnknown;
      Button sendUnknown = ViewBindings.findChildViewById(rootView, id);
      if (sendUnknown == null) {
        break missingId;
      }

      id = R.id.site;
      EditText site = ViewBindings.findChildViewById(rootView, id);
      if (site == null) {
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

      id = R.id.tell;
      Button tell = ViewBindings.findChildViewById(rootView, id);
      if (tell == null) {
        break missingId;
      }

      // If the root passed to bind is not a ScrollView, this cast throws ClassCastException even
      // when every child view exists.
      return new ActivityGuideBinding((ScrollView) rootView, allowOverlay, appSettings, find,
          found, overlayNote, paste, person, restrictedNote, results, sendUnknown, site, start,
          status, stop, tell);
    }
    // id still holds the value set just before the failing lookup, so it names the first missing
    // view. For example, if found is absent, id is R.id.found and the views after it are never
    // checked. getResourceName gives the package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
