/*
 * Copies the coming-next pager adapter's views from an inflated page into the adapter's own
 * fields, and clears them again. bind looks up each view by id inside source and assigns it to the
 * matching field. unbind sets the same six fields back to null.
 */
package de.brirevik.screens.start.tiles.coming_next;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.brirevik.ligna19.R;
import de.brirevik.screens.map.StartNavigationButton;
import de.brirevik.ui.HtmlTextView;
import de.brirevik.ui.ViewHeaderLabels;

public class ComingNextViewPager$ComingNextViewPagerAdapter$$ViewBinder<T extends ComingNextViewPager.ComingNextViewPagerAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when source lacks the id, so all six views
    // must exist in the page layout; topline and headline take their ids from the ligna19 R class,
    // the rest from the app R class.
    view = finder.findRequiredView(source, R.id.item_topline, "field 'topline'");
    target.topline = finder.castView(view, R.id.item_topline, "field 'topline'");
    view = finder.findRequiredView(source, R.id.item_headline, "field 'headline'");
    target.headline = finder.castView(view, R.id.item_headline, "field 'headline'");
    view = finder.findRequiredView(source, de.brirevik.app.R.id.item_image, "field 'imageView'");
    target.imageView = finder.castView(view, de.brirevik.app.R.id.item_image, "field 'imageView'");
    view = finder.findRequiredView(source, de.brirevik.app.R.id.view_header_labels, "field 'viewHeaderLabels'");
    target.viewHeaderLabels = finder.castView(view, de.brirevik.app.R.id.view_header_labels, "field 'viewHeaderLabels'");
    view = finder.findRequiredView(source, de.brirevik.app.R.id.clickable_item_area, "field 'clickableArea'");
    // clickableArea is a plain View field, so it needs no cast.
    target.clickableArea = view;
    view = finder.findRequiredView(source, de.brirevik.app.R.id.item_start_navigation, "field 'startNavigation'");
    target.startNavigation = finder.castView(view, de.brirevik.app.R.id.item_start_navigation, "field 'startNavigation'");
  }

  @Override public void unbind(T target) {
    target.topline = null;
    target.headline = null;
    target.imageView = null;
    target.viewHeaderLabels = null;
    target.clickableArea = null;
    target.startNavigation = null;
  }
}
