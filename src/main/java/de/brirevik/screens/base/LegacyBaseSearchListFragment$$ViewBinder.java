/*
 * Connects LegacyBaseSearchListFragment's searchText field to the view with id list_search_text
 * when ButterKnife binds the fragment, and sets the field back to null on unbind. findRequiredView
 * fails when the layout lacks that view.
 */
package de.brirevik.screens.base;

import android.view.View;

import butterknife.ButterKnife;

import de.brirevik.app.R;

public class LegacyBaseSearchListFragment$$ViewBinder<T extends de.brirevik.screens.base.LegacyBaseSearchListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_search_text, "field 'searchText'");
    target.searchText = finder.castView(view, R.id.list_search_text, "field 'searchText'");
  }

  @Override public void unbind(T target) {
    target.searchText = null;
  }
}
