/*
 * Keeps favorite folders in one string preference, stored as a Gson map from folder key to that
 * folder's JSON. Adding or removing reads the whole map, changes one entry and writes it all back;
 * both are synchronized so two edits cannot overwrite each other. populateFavorites turns each
 * stored JSON back into a FolderHolder. It names each one by its breadcrumb path and attaches it
 * under the playlist folder that getFavoritesFolder creates.
 */
package com.alsanex.util;

import android.text.TextUtils;

import com.alsanex.model.FolderHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteUtil {
	private final static String FAVORITES_KEY = "favorites";
	public static synchronized void addToFavorite(FolderHolder holder) {
		Map<String, String> favorites = getFavoritesMap();
		// The same key replaces an earlier entry, so adding a folder twice still keeps one
		// favorite.
		favorites.put(holder.getKey(), holder.toJson().toString());
		saveFavoritesMap(favorites);
	}
	
	public static synchronized void removeFromFavorite(FolderHolder holder) {
		Map<String, String> favorites = getFavoritesMap();
		favorites.remove(holder.getKey());
		saveFavoritesMap(favorites);
	}
	
	public static boolean isFavorite(FolderHolder holder) {
		Map<String, String> favorites = getFavoritesMap();
		return favorites != null && favorites.containsKey(holder.getKey());
	}
	
	private static Map<String, String> getFavoritesMap() {
		String favStr = PreferenceUtil.getStringPref(FAVORITES_KEY, null);
		Map<String, String> favorites = null;
		// A missing or empty preference yields a new empty map rather than null.
		if (TextUtils.isEmpty(favStr)) {
			favorites = new HashMap<String, String>(0);
		} else {
			Gson gson = new Gson();
			Type type = new TypeToken<Map<String, String>>(){}.getType();
			favorites = gson.fromJson(favStr, type);
		}
		return favorites;
	}

	private static void saveFavoritesMap(Map<String, String> favorites) {
		Gson gson = new Gson();
		String favStr = gson.toJson(favorites);
		PreferenceUtil.setStringPref(FAVORITES_KEY, favStr);
	}
	
	public static FolderHolder getFavoritesFolder() {
		// The playlist uses its own name as its only breadcrumb.
		FolderHolder playlist = new FolderHolder("my_playlist");
		playlist.addBreadCrumb(playlist.getName());
		return playlist;
	}
	
	public static void populateFavorites(FolderHolder playlist) {
		Map<String, String> favorites = getFavoritesMap();
		// Replacing the sub-folder list first means repeated calls do not add duplicates.
		playlist.setSubDirs(new ArrayList<FolderHolder>(favorites.size()));
		FolderHolder folder = null;
		for (String json : favorites.values()) {
			try {
				 folder = FolderHolder.fromJson(new JSONObject(json));
				 folder.setName(folder.getBreadCrumbString());
				 playlist.addFolder(folder);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
