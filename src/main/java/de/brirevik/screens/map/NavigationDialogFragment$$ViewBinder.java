/*
 * Binds the six views of a NavigationDialogFragment after its layout is inflated, and lets them go
 * again. bind looks up each required view by id in the given source, casts it to the field's type
 * and stores it on the target. unbind nulls the same six fields so the target no longer holds
 * views. bind must run before any of these fields is used.
 */
package de.brirevik.screens.map;

import android.view.View;
import android.widget.SearchView;

import butterknife.ButterKnife;

import com.onesignal.R;

import de.brirevik.map.MapNavigationView;
import de.brirevik.screens.map.container.SearchResultContainer;
import de.brirevik.screens.search.EmptySearchResultsView;
import de.brirevik.toolbar.BaseToolbar;

public class NavigationDialogFragment$$ViewBinder<T extends de.brirevik.screens.map.NavigationDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when an id is missing, so every field is
    // non-null after bind; the string only labels that error.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (BaseToolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, de.brirevik.app.R.id.map_search_resultList, "field 'searchResultContainer'");
    target.searchResultContainer = (SearchResultContainer) finder.castView(view, de.brirevik.app.R.id.map_search_resultList, "field 'searchResultContainer'");
    view = finder.findRequiredView(source, de.brirevik.app.R.id.search_bar, "field 'searchView'");
    target.searchView = (SearchView) finder.castView(view, de.brirevik.app.R.id.search_bar, "field 'searchView'");
    view = finder.findRequiredView(source, de.brirevik.app.R.id.search_view, "field 'search_view'");
    // search_view is declared as a plain View, so it is stored without a castView step.
    target.search_view = view;
    view = finder.findRequiredView(source, de.brirevik.ligna19.R.id.navigationView, "field 'navigationView'");
    target.navigationView = (MapNavigationView) finder.castView(view, de.brirevik.ligna19.R.id.navigationView, "field 'navigationView'");
    view = finder.findRequiredView(source, de.brirevik.app.R.id.map_search_empty, "field 'emptySearchResultsView'");
    target.emptySearchResultsView = (EmptySearchResultsView) finder.castView(view, de.brirevik.app.R.id.map_search_empty, "field 'emptySearchResultsView'");
  }

  /**
   * Clears exactly the fields bind set, in the same order.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.searchResultContainer = null;
    target.searchView = null;
    target.search_view = null;
    target.navigationView = null;
    target.emptySearchResultsView = null;
  }
}
