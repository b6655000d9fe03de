package de.brirevik.container;

/** A block of a page, ordered by its position. */
public interface IContainer extends Comparable<IContainer> {
    int getPosition();

    void setPosition(int position);
}
