// Stand-in for androidx.viewbinding.ViewBinding (Google's Android repository can't be reached
// here): just what the generated bindings use.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A generated binding of a layout to its views. */
public interface ViewBinding {
  /** The binding's root view. */
  @NonNull
  View getRoot();
}
