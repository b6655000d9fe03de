/*
 * Connects the row views of a LegacyBaseList.BaseViewHolder to its public fields, and later clears
 * them again. bind looks up each view through the ButterKnife finder as an optional view, so a row
 * layout without a given id leaves that field null instead of failing. castView then gives the
 * view the field's declared type, and the quoted description names the field in any cast error.
 * unbind nulls the same thirteen fields that bind set.
 */
package de.brirevik.screens.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.brirevik.ligna19.R;
import de.brirevik.ui.HtmlTextView;
import de.brirevik.ui.TagListView;
import de.brirevik.ui.icon.TextIcon;

public class LegacyBaseList$BaseViewHolder$$ViewBinder<T extends LegacyBaseList.BaseViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.item_topline, null);
    target.itemTopline = finder.castView(view, R.id.item_topline, "field 'itemTopline'");
    view = finder.findOptionalView(source, de.brirevik.app.R.id.item_image, null);
    target.itemLogo = finder.castView(view, de.brirevik.app.R.id.item_image, "field 'itemLogo'");
    view = finder.findOptionalView(source, R.id.item_headline, null);
    target.itemHeadline = finder.castView(view, R.id.item_headline, "field 'itemHeadline'");
    view = finder.findOptionalView(source, R.id.item_icon, null);
    target.itemIcon = finder.castView(view, R.id.item_icon, "field 'itemIcon'");
    view = finder.findOptionalView(source, R.id.item_visited_icon, null);
    target.itemVisitedIcon = finder.castView(view, R.id.item_visited_icon, "field 'itemVisitedIcon'");
    view = finder.findOptionalView(source, R.id.item_note_icon, null);
    target.itemNoteIcon = finder.castView(view, R.id.item_note_icon, "field 'itemNoteIcon'");
    view = finder.findOptionalView(source, R.id.item_alarm_icon, null);
    target.itemAlarmIcon = finder.castView(view, R.id.item_alarm_icon, "field 'itemAlarmIcon'");
    view = finder.findOptionalView(source, de.brirevik.app.R.id.item_subheadline, null);
    target.itemSubheadline = finder.castView(view, de.brirevik.app.R.id.item_subheadline, "field 'itemSubheadline'");
    // itemBottomBorder is declared as a plain View, so the found view is assigned directly with no
    // castView step.
    view = finder.findOptionalView(source, de.brirevik.app.R.id.item_border_bottom_more, null);
    target.itemBottomBorder = view;
    view = finder.findOptionalView(source, de.brirevik.app.R.id.item_topline_layout, null);
    target.itemToplineLayout = finder.castView(view, de.brirevik.app.R.id.item_topline_layout, "field 'itemToplineLayout'");
    view = finder.findOptionalView(source, de.brirevik.app.R.id.item_photo, null);
    target.itemPhoto = finder.castView(view, de.brirevik.app.R.id.item_photo, "field 'itemPhoto'");
    view = finder.findOptionalView(source, de.brirevik.app.R.id.item_count, null);
    target.itemCount = finder.castView(view, de.brirevik.app.R.id.item_count, "field 'itemCount'");
    view = finder.findOptionalView(source, de.brirevik.app.R.id.item_tags, null);
    target.itemTags = finder.castView(view, de.brirevik.app.R.id.item_tags, "field 'itemTags'");
  }

  /**
   * Clears every reference that bind assigned, so the holder object no longer points at the row's
   * views.
   */
  @Override public void unbind(T target) {
    target.itemTopline = null;
    target.itemLogo = null;
    target.itemHeadline = null;
    target.itemIcon = null;
    target.itemVisitedIcon = null;
    target.itemNoteIcon = null;
    target.itemAlarmIcon = null;
    target.itemSubheadline = null;
    target.itemBottomBorder = null;
    target.itemToplineLayout = null;
    target.itemPhoto = null;
    target.itemCount = null;
    target.itemTags = null;
  }
}
