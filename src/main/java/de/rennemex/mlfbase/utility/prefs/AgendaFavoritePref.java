/*
 * Stores favourite agenda entry ids as one string set in its own preferences file. Each add or
 * remove takes a copy of the set, changes it and writes the whole set back.
 */
package de.rennemex.mlfbase.utility.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import de.rennemex.mlfbase.App;

/**
 * The agenda entries the user marked as favourites, kept across restarts.
 */
public class AgendaFavoritePref {

    private static final String FAVORITES = "AGENDA_FAVORITES";

    private final SharedPreferences pref;

    public AgendaFavoritePref() {
        pref = App.getInstance().getSharedPreferences("AgendaFavorites", Context.MODE_PRIVATE);
    }

    public Set<String> getFavorites() {
        // A copy is made because the set returned by getStringSet must not be changed, and storing
        // a new set instance makes sure the edit is saved.
        return new HashSet<>(pref.getStringSet(FAVORITES, new HashSet<>()));
    }

    public void addFavorite(String id) {
        Set<String> favorites = getFavorites();
        favorites.add(id);
        pref.edit().putStringSet(FAVORITES, favorites).apply();
    }

    public void removeFavorite(String id) {
        Set<String> favorites = getFavorites();
        favorites.remove(id);
        pref.edit().putStringSet(FAVORITES, favorites).apply();
    }
}
