package de.brirevik.screens.tour;

/** The bookmark list where one row at a time is checked: a tap checks that row alone. */
public class SingleChooseableBookmarkListAdapter extends ChooseableBookmarkListAdapter {
    @Override
    protected void toggle(String legacyId) {
        checked.clear();
        checked.add(legacyId);
    }

    public void setSingleCheckedLegacyId(String legacyId) {
        toggle(legacyId);
        notifyDataSetChanged();
    }
}
