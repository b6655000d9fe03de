/*
 * Connects the reorder dialog fragment's annotated view fields to the views inside an inflated
 * layout. bind finds each of the ten views by its resource id in the source, casts it to the
 * field's declared type and stores it on the target. unbind later clears the same ten fields. The
 * fragment can use these fields only between the two calls.
 */
package de.brirevik.screens.tour;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.onesignal.R;

import de.brirevik.screens.base.NoResultClickLinkView;
import de.brirevik.toolbar.IOSToolbar;
import de.brirevik.ui.ShapedButton;

// Generated code from Butter Knife. Do not modify!
public class TourReorderDialogFragment$$ViewBinder<T extends TourReorderDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps: findRequiredView looks up the id inside source, then castView
   * turns the result into the field's type. In Butter Knife both calls fail when the view is
   * absent or has the wrong type, and the quoted field description goes into that error. Binding
   * stops at the first missing view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id here is the same one named in the matching @Bind annotation on the fragment field,
    // including the two ids taken from R classes other than the app's own.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, de.brirevik.app.R.id.tour_view_list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, de.brirevik.app.R.id.tour_view_list, "field 'recyclerView'");
    view = finder.findRequiredView(source, de.brirevik.app.R.id.item_btn_shortest_route, "field 'btn_shortest'");
    target.btn_shortest = finder.castView(view, de.brirevik.app.R.id.item_btn_shortest_route, "field 'btn_shortest'");
    view = finder.findRequiredView(source, de.brirevik.app.R.id.item_btn_start_route, "field 'btn_start'");
    target.btn_start = finder.castView(view, de.brirevik.app.R.id.item_btn_start_route, "field 'btn_start'");
    view = finder.findRequiredView(source, de.brirevik.app.R.id.too_less_bookmark, "field 'tooLessTextView'");
    target.tooLessTextView = finder.castView(view, de.brirevik.app.R.id.too_less_bookmark, "field 'tooLessTextView'");
    view = finder.findRequiredView(source, de.brirevik.app.R.id.button_container, "field 'buttonContainer'");
    target.buttonContainer = finder.castView(view, de.brirevik.app.R.id.button_container, "field 'buttonContainer'");
    view = finder.findRequiredView(source, de.brirevik.app.R.id.entryButton, "field 'entryButton'");
    target.entryButton = finder.castView(view, de.brirevik.app.R.id.entryButton, "field 'entryButton'");
    view = finder.findRequiredView(source, de.brirevik.app.R.id.entryTextLabel, "field 'entryButtonText'");
    target.entryButtonText = finder.castView(view, de.brirevik.app.R.id.entryTextLabel, "field 'entryButtonText'");
    view = finder.findRequiredView(source, de.brirevik.app.R.id.tour_choose_points_empty, "field 'emptyView'");
    target.emptyView = finder.castView(view, de.brirevik.app.R.id.tour_choose_points_empty, "field 'emptyView'");
    view = finder.findRequiredView(source, de.brirevik.ligna19.R.id.overlay_loading, "field 'overlay_loading'");
    target.overlay_loading = finder.castView(view, de.brirevik.ligna19.R.id.overlay_loading, "field 'overlay_loading'");
  }

  /**
   * Nulls every field that bind set, so the fragment stops holding its old views. Any code in the
   * fragment that touches these fields after this call will find null.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.recyclerView = null;
    target.btn_shortest = null;
    target.btn_start = null;
    target.tooLessTextView = null;
    target.buttonContainer = null;
    target.entryButton = null;
    target.entryButtonText = null;
    target.emptyView = null;
    target.overlay_loading = null;
  }
}
