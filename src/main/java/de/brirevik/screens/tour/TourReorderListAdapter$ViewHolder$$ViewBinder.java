/*
 * Copies the child views of a tour row onto a TourReorderListAdapter.ViewHolder, and later
 * releases them. bind looks up each id in source through the ButterKnife Finder, casts the view to
 * the field's declared type and assigns it. unbind sets the same nine fields back to null, so the
 * two methods must always cover the same set of fields.
 */
package de.brirevik.screens.tour;

import android.view.View;

import butterknife.ButterKnife;

public class TourReorderListAdapter$ViewHolder$$ViewBinder<T extends TourReorderListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from source. The quoted text names the field in
    // that failure message, and castView reuses it if the view has the wrong type.
    view = finder.findRequiredView(source, de.brirevik.app.R.id.item_img_numbers, "field 'imgNumber'");
    target.imgNumber = finder.castView(view, de.brirevik.app.R.id.item_img_numbers, "field 'imgNumber'");
    view = finder.findRequiredView(source, de.brirevik.ligna19.R.id.item_topline, "field 'topLine'");
    target.topLine = finder.castView(view, de.brirevik.ligna19.R.id.item_topline, "field 'topLine'");
    view = finder.findRequiredView(source, de.brirevik.ligna19.R.id.item_headline, "field 'headLine'");
    target.headLine = finder.castView(view, de.brirevik.ligna19.R.id.item_headline, "field 'headLine'");
    view = finder.findRequiredView(source, de.brirevik.app.R.id.item_img_logo, "field 'imgLogo'");
    target.imgLogo = finder.castView(view, de.brirevik.app.R.id.item_img_logo, "field 'imgLogo'");
    view = finder.findRequiredView(source, de.brirevik.app.R.id.item_img_drag, "field 'imgDrag'");
    target.imgDrag = finder.castView(view, de.brirevik.app.R.id.item_img_drag, "field 'imgDrag'");
    view = finder.findRequiredView(source, de.brirevik.ligna19.R.id.item_alarm_icon, "field 'itemAlarmIcon'");
    target.itemAlarmIcon = finder.castView(view, de.brirevik.ligna19.R.id.item_alarm_icon, "field 'itemAlarmIcon'");
    view = finder.findRequiredView(source, de.brirevik.ligna19.R.id.item_note_icon, "field 'itemNoteIcon'");
    target.itemNoteIcon = finder.castView(view, de.brirevik.ligna19.R.id.item_note_icon, "field 'itemNoteIcon'");
    view = finder.findRequiredView(source, de.brirevik.ligna19.R.id.item_visited_icon, "field 'itemVisitedIcon'");
    target.itemVisitedIcon = finder.castView(view, de.brirevik.ligna19.R.id.item_visited_icon, "field 'itemVisitedIcon'");
    // The separator field is a plain View, so the found view is assigned without a castView step.
    view = finder.findRequiredView(source, de.brirevik.app.R.id.item_separator, "field 'separator'");
    target.separator = view;
  }

  /**
   * After this call every view field of the holder is null, so the holder cannot be filled with
   * data again until bind runs once more.
   */
  @Override public void unbind(T target) {
    target.imgNumber = null;
    target.topLine = null;
    target.headLine = null;
    target.imgLogo = null;
    target.imgDrag = null;
    target.itemAlarmIcon = null;
    target.itemNoteIcon = null;
    target.itemVisitedIcon = null;
    target.separator = null;
  }
}
