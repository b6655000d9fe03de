/*
 * Attaches two optional views, a fast scroller and its section title indicator, to the fragment's
 * fields after the superclass has bound its own views, and clears both fields again on unbind.
 */
package de.brirevik.screens.base;

import android.view.View;

import butterknife.ButterKnife;

import de.brirevik.ligna19.R;
import de.brirevik.ui.fastscroll2.ColorGroupSectionTitleIndicator;
import de.brirevik.ui.fastscroll2.DmagVerticalFastScroller;

public class LegacyBaseFastScrollerFilterSearchFragment$$ViewBinder<T extends de.brirevik.screens.base.LegacyBaseFastScrollerFilterSearchFragment> extends de.brirevik.screens.base.LegacyBaseSearchListFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The superclass binds first, so inherited fields are set before this class adds its own.
    super.bind(finder, target, source);
    View view;
    // An optional lookup leaves the field null when the layout lacks this view, which initList
    // checks before using it.
    view = finder.findOptionalView(source, R.id.fastscroller, null);
    target.fastScroller = (DmagVerticalFastScroller) finder.castView(view, R.id.fastscroller, "field 'fastScroller'");
    view = finder.findOptionalView(source, de.brirevik.app.R.id.fast_scroller_section_title_indicator, null);
    target.sectionTitleIndicator = (ColorGroupSectionTitleIndicator) finder.castView(view, de.brirevik.app.R.id.fast_scroller_section_title_indicator, "field 'sectionTitleIndicator'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    // The fields are cleared after the superclass unbind, so the fragment no longer holds these
    // views.
    target.fastScroller = null;
    target.sectionTitleIndicator = null;
  }
}
