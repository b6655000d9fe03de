package de.brirevik.ui.fastscroll;

/** A section of a list: its first row's position and its title. */
public class SectionIndex {
    public int position;
    public String title;

    public SectionIndex(int position, String title) {
        this.position = position;
        this.title = title;
    }
}
