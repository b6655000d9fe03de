/*
 * Binds the header text, the link and the enclosing view of
 * ExhibitorDetail.MainExhibitorViewHolder by id in the source, failing if any is missing. unbind
 * clears all three.
 */
package de.brirevik.screens.exhibitor.container;

import android.view.View;

import butterknife.ButterKnife;

import de.brirevik.app.R;

public class ExhibitorDetail$MainExhibitorViewHolder$$ViewBinder<T extends ExhibitorDetail.MainExhibitorViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_exhibitor_header, "field 'mainExhibitorTitle'");
    target.mainExhibitorTitle = finder.castView(view, R.id.main_exhibitor_header, "field 'mainExhibitorTitle'");
    view = finder.findRequiredView(source, R.id.main_exhibitor_link, "field 'mainExhibitorLink'");
    target.mainExhibitorLink = finder.castView(view, R.id.main_exhibitor_link, "field 'mainExhibitorLink'");
    view = finder.findRequiredView(source, R.id.main_exhibitor_view, "field 'mainExhibitorView'");
    // mainExhibitorView is a plain View, so it is stored without a cast.
    target.mainExhibitorView = view;
  }

  @Override public void unbind(T target) {
    target.mainExhibitorTitle = null;
    target.mainExhibitorLink = null;
    target.mainExhibitorView = null;
  }
}
