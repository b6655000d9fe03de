package de.brirevik.screens.webview;

/**
 * A screen that wants the back key first; true when it handled it.
 */
public interface IBackPressedListener {
    boolean onBackPressed();
}
