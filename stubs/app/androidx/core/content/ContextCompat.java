// Stand-in for androidx.core.content.ContextCompat (Google's Android repository can't be reached
// here): just the member the app calls.
package androidx.core.content;

import android.content.Context;

import androidx.annotation.NonNull;

public final class ContextCompat {
  private ContextCompat() {
  }

  /** PackageManager.PERMISSION_GRANTED when this process holds the permission. */
  public static int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
    return context.checkPermission(permission, android.os.Process.myPid(),
        android.os.Process.myUid());
  }
}
