package de.brirevik.screens.base;

import de.brirevik.api.model.IFilter;

import java.util.List;

/** Something with a filter list, kept under its filter id. */
public interface Filterable {
    List<IFilter> getFilterList();

    void setFilterList(List<IFilter> filterList);

    String getFilterId();
}
