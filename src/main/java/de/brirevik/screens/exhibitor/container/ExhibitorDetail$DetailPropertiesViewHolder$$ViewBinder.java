/*
 * Binds the description title, the description text and their enclosing view of
 * ExhibitorDetail.DetailPropertiesViewHolder by id in the source, failing if one is missing.
 * unbind sets all three back to null.
 */
package de.brirevik.screens.exhibitor.container;

import android.view.View;

import butterknife.ButterKnife;

import de.brirevik.app.R;

public class ExhibitorDetail$DetailPropertiesViewHolder$$ViewBinder<T extends ExhibitorDetail.DetailPropertiesViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.detail_description_header, "field 'detailDescriptionTitle'");
    target.detailDescriptionTitle = finder.castView(view, R.id.detail_description_header, "field 'detailDescriptionTitle'");
    view = finder.findRequiredView(source, R.id.detail_description, "field 'detailDescription'");
    target.detailDescription = finder.castView(view, R.id.detail_description, "field 'detailDescription'");
    // profileView is kept as a plain View, without a cast.
    view = finder.findRequiredView(source, R.id.detail_description_view, "field 'profileView'");
    target.profileView = view;
  }

  @Override public void unbind(T target) {
    target.detailDescriptionTitle = null;
    target.detailDescription = null;
    target.profileView = null;
  }
}
