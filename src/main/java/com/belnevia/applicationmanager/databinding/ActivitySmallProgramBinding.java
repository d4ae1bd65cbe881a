// Hand-written to match its layout, as view binding would generate it; nothing regenerates it.
package com.belnevia.applicationmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.belnevia.applicationmanager.R;

/**
 * Binds activity_small_program, whose whole layout is a single RecyclerView, so root and
 * recyclerView are the same object.
 */
public final class ActivitySmallProgramBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private ActivitySmallProgramBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySmallProgramBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySmallProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view by hand so the binding holds the new RecyclerView, not
    // the parent; attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_small_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySmallProgramBinding bind(@NonNull View rootView) {
    // No id lookup and no missing-view check: a root that is not a RecyclerView fails here with
    // ClassCastException.
    RecyclerView recyclerView = (RecyclerView) rootView;

    return new ActivitySmallProgramBinding((RecyclerView) rootView, recyclerView);
  }
}
