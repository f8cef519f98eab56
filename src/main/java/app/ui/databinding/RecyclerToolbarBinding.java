/*
 * Holds the recycler view, progress bar and toolbar of a layout that takes no bound variable. The
 * constructor forwards the base arguments and stores each view.
 */
package app.ui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import views.SecondaryTintedProgressBar;

public abstract class RecyclerToolbarBinding extends ViewDataBinding {
  public final RecyclerView recyclerView;

  public final SecondaryTintedProgressBar progressBar;

  public final MaterialToolbar toolbar;

  /**
   * _localFieldCount tells the base class how many observable fields a subclass tracks.
   */
  public RecyclerToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, SecondaryTintedProgressBar progressBar,
      MaterialToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
  }
}
