package com.selsalin.nextbus.ui;

/**
 * Told when a favourite stop has been added or removed.
 */
public interface FavItemChangedListener {
    /**
     * Takes no argument: the listener is not told which stop changed.
     */
    void onFavItemChanged();
}
