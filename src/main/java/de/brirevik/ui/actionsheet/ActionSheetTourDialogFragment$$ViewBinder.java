/*
 * Binds the fragment's view fields to views found by id and clears them again. bind looks up each
 * required view under the given source, casts it to the field's declared type and stores it on the
 * target. unbind sets the same nine fields to null. The header ids come from a different R class
 * than the action and container ids.
 */
package de.brirevik.ui.actionsheet;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.brirevik.app.R;
import de.brirevik.ui.HtmlTextView;
import de.brirevik.ui.actionsheet.actions.ActionSheetButton;
import de.brirevik.ui.icon.TextIcon;

public class ActionSheetTourDialogFragment$$ViewBinder<T extends ActionSheetTourDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls first finds a required view and then casts it to the field's type. The
   * quoted field name is the label the finder reports when the id is absent or the view has the
   * wrong type, so a layout missing one of these ids fails here instead of leaving a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.action_sheet_tour_ll, "field 'container'");
    target.container = finder.castView(view, R.id.action_sheet_tour_ll, "field 'container'");
    view = finder.findRequiredView(source, de.brirevik.ligna19.R.id.item_icon, "field 'item_icon'");
    target.item_icon = finder.castView(view, de.brirevik.ligna19.R.id.item_icon, "field 'item_icon'");
    view = finder.findRequiredView(source, de.brirevik.ligna19.R.id.item_topline, "field 'topline'");
    target.topline = finder.castView(view, de.brirevik.ligna19.R.id.item_topline, "field 'topline'");
    view = finder.findRequiredView(source, de.brirevik.ligna19.R.id.item_headline, "field 'headline'");
    target.headline = finder.castView(view, de.brirevik.ligna19.R.id.item_headline, "field 'headline'");
    view = finder.findRequiredView(source, R.id.action_tour_calc_edit, "field 'action_tour_calc_edit'");
    target.action_tour_calc_edit = finder.castView(view, R.id.action_tour_calc_edit, "field 'action_tour_calc_edit'");
    view = finder.findRequiredView(source, R.id.action_tour_calc_entrance, "field 'action_tour_calc_entrance'");
    target.action_tour_calc_entrance = finder.castView(view, R.id.action_tour_calc_entrance, "field 'action_tour_calc_entrance'");
    view = finder.findRequiredView(source, R.id.action_tour_edit, "field 'action_tour_edit'");
    target.action_tour_edit = finder.castView(view, R.id.action_tour_edit, "field 'action_tour_edit'");
    view = finder.findRequiredView(source, R.id.action_tour_name_edit, "field 'action_tour_name_edit'");
    target.action_tour_name_edit = finder.castView(view, R.id.action_tour_name_edit, "field 'action_tour_name_edit'");
    view = finder.findRequiredView(source, R.id.action_tour_delete, "field 'action_tour_delete'");
    target.action_tour_delete = finder.castView(view, R.id.action_tour_delete, "field 'action_tour_delete'");
  }

  /**
   * Drops every view reference set in bind, so the fragment stops holding the views. Any field
   * added to bind must also be cleared here.
   */
  @Override public void unbind(T target) {
    target.container = null;
    target.item_icon = null;
    target.topline = null;
    target.headline = null;
    target.action_tour_calc_edit = null;
    target.action_tour_calc_entrance = null;
    target.action_tour_edit = null;
    target.action_tour_name_edit = null;
    target.action_tour_delete = null;
  }
}
