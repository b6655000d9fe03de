/*
 * Binds the ten view fields of ExhibitorDetail.DetailTitleViewHolder to their views by id in the
 * source. The fields are the name, location, logo, tags, alarm text and icon, the bookmark and
 * more function icons, and the visited and note icons. Each field must find its view, or the bind
 * fails with that field's name. castView gives each view the field's declared type, and unbind
 * sets all ten back to null.
 */
package de.brirevik.screens.exhibitor.container;

import android.view.View;

import butterknife.ButterKnife;

import de.brirevik.app.R;

public class ExhibitorDetail$DetailTitleViewHolder$$ViewBinder<T extends ExhibitorDetail.DetailTitleViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fields are looked up one by one. The order only decides which missing id is reported first.
    view = finder.findRequiredView(source, R.id.exhibitor_detail_title_location_text, "field 'exhibitorLocation'");
    target.exhibitorLocation = finder.castView(view, R.id.exhibitor_detail_title_location_text, "field 'exhibitorLocation'");
    view = finder.findRequiredView(source, R.id.exhibitor_detail_title_text, "field 'exhibitorName'");
    target.exhibitorName = finder.castView(view, R.id.exhibitor_detail_title_text, "field 'exhibitorName'");
    view = finder.findRequiredView(source, R.id.exhibitor_detail_title_logo, "field 'exhibitorLogo'");
    target.exhibitorLogo = finder.castView(view, R.id.exhibitor_detail_title_logo, "field 'exhibitorLogo'");
    view = finder.findRequiredView(source, R.id.exhibitor_detail_title_tags, "field 'exhibitorTags'");
    target.exhibitorTags = finder.castView(view, R.id.exhibitor_detail_title_tags, "field 'exhibitorTags'");
    view = finder.findRequiredView(source, R.id.exhibitor_detail_title_alarm_text, "field 'exhibitorAlarm'");
    target.exhibitorAlarm = finder.castView(view, R.id.exhibitor_detail_title_alarm_text, "field 'exhibitorAlarm'");
    // The two function icons use the shared detail ids rather than exhibitor_detail_title ones, so
    // the layout must contain those ids.
    view = finder.findRequiredView(source, R.id.detail_function_icon, "field 'functionBookmarkIcon'");
    target.functionBookmarkIcon = finder.castView(view, R.id.detail_function_icon, "field 'functionBookmarkIcon'");
    view = finder.findRequiredView(source, R.id.detail_function_more_icon, "field 'functionMoreIcon'");
    target.functionMoreIcon = finder.castView(view, R.id.detail_function_more_icon, "field 'functionMoreIcon'");
    view = finder.findRequiredView(source, R.id.exhibitor_detail_title_alarm_icon, "field 'exhibitorAlarmIcon'");
    target.exhibitorAlarmIcon = finder.castView(view, R.id.exhibitor_detail_title_alarm_icon, "field 'exhibitorAlarmIcon'");
    view = finder.findRequiredView(source, R.id.exhibitor_detail_title_iconbar_visited_icon, "field 'eventVisitedIcon'");
    target.eventVisitedIcon = finder.castView(view, R.id.exhibitor_detail_title_iconbar_visited_icon, "field 'eventVisitedIcon'");
    view = finder.findRequiredView(source, R.id.exhibitor_detail_title_iconbar_note_icon, "field 'eventNoteIcon'");
    target.eventNoteIcon = finder.castView(view, R.id.exhibitor_detail_title_iconbar_note_icon, "field 'eventNoteIcon'");
  }

  /**
   * After this, the holder keeps no view references until it is bound again.
   */
  @Override public void unbind(T target) {
    target.exhibitorLocation = null;
    target.exhibitorName = null;
    target.exhibitorLogo = null;
    target.exhibitorTags = null;
    target.exhibitorAlarm = null;
    target.functionBookmarkIcon = null;
    target.functionMoreIcon = null;
    target.exhibitorAlarmIcon = null;
    target.eventVisitedIcon = null;
    target.eventNoteIcon = null;
  }
}
