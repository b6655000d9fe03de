package de.brirevik.ui.fastscroll;

import java.util.ArrayList;

/** A list's sections, in the order of their positions. */
public class SectionIndexer extends ArrayList<SectionIndex> {
}
