/*
 * Looks up the three views the tour start dialog binds and casts each to its field's type before
 * storing it on the fragment, failing when any is absent. unbind clears the same three fields.
 */
package de.brirevik.screens.tour;

import android.view.View;

import butterknife.ButterKnife;

import de.brirevik.app.R;

public class TourChooseStartDialogFragment$$ViewBinder<T extends de.brirevik.screens.tour.TourChooseStartDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The finder searches source for each id, and the quoted field description is what appears in
   * the error when a required view is not found.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.book_mark_list_start, "field 'singleChooseList'");
    target.singleChooseList = finder.castView(view, R.id.book_mark_list_start, "field 'singleChooseList'");
    view = finder.findRequiredView(source, com.onesignal.R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, com.onesignal.R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, de.brirevik.ligna19.R.id.overlay_loading, "field 'overlay_loading'");
    target.overlay_loading = finder.castView(view, de.brirevik.ligna19.R.id.overlay_loading, "field 'overlay_loading'");
  }

  /**
   * Nulling the fields keeps the fragment from referencing views after its view hierarchy is gone.
   */
  @Override public void unbind(T target) {
    target.singleChooseList = null;
    target.toolbar = null;
    target.overlay_loading = null;
  }
}
