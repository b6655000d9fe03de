/*
 * Copies one next-event row's views from an inflated item into a NextEventItem's fields, and
 * releases them. bind looks up each id inside source and assigns the view to its field. unbind
 * sets all eight fields back to null.
 */
package de.brirevik.screens.start.tiles.next_events;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.brirevik.app.R;
import de.brirevik.screens.map.StartNavigationButton;
import de.brirevik.ui.HtmlTextView;
import de.brirevik.ui.ViewHeaderLabels;

public class NextEventsTile$NextEventItem$$ViewBinder<T extends NextEventsTile.NextEventItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the field, when the layout lacks the id; item_icon is the
    // only view not looked up this way.
    view = finder.findRequiredView(source, R.id.item_border_top, "field 'borderTop'");
    // borderTop and clickableItemArea are plain View fields and need no cast.
    target.borderTop = view;
    view = finder.findRequiredView(source, R.id.view_header_labels, "field 'viewHeaderLabels'");
    target.viewHeaderLabels = finder.castView(view, R.id.view_header_labels, "field 'viewHeaderLabels'");
    view = finder.findRequiredView(source, de.brirevik.ligna19.R.id.item_topline, "field 'itemTopline'");
    target.itemTopline = finder.castView(view, de.brirevik.ligna19.R.id.item_topline, "field 'itemTopline'");
    view = finder.findRequiredView(source, de.brirevik.ligna19.R.id.item_headline, "field 'itemHeadline'");
    target.itemHeadline = finder.castView(view, de.brirevik.ligna19.R.id.item_headline, "field 'itemHeadline'");
    // Looked up as optional, so a layout without item_icon leaves itemIcon null instead of
    // failing; casting a null view yields null.
    view = finder.findOptionalView(source, de.brirevik.ligna19.R.id.item_icon, null);
    target.itemIcon = finder.castView(view, de.brirevik.ligna19.R.id.item_icon, "field 'itemIcon'");
    view = finder.findRequiredView(source, R.id.item_subheadline, "field 'itemSubheadline'");
    target.itemSubheadline = finder.castView(view, R.id.item_subheadline, "field 'itemSubheadline'");
    view = finder.findRequiredView(source, R.id.item_start_navigation, "field 'startNavigation'");
    target.startNavigation = finder.castView(view, R.id.item_start_navigation, "field 'startNavigation'");
    view = finder.findRequiredView(source, R.id.clickable_item_area, "field 'clickableItemArea'");
    target.clickableItemArea = view;
  }

  @Override public void unbind(T target) {
    target.borderTop = null;
    target.viewHeaderLabels = null;
    target.itemTopline = null;
    target.itemHeadline = null;
    target.itemIcon = null;
    target.itemSubheadline = null;
    target.startNavigation = null;
    target.clickableItemArea = null;
  }
}
