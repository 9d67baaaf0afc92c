/*
 * Base for turning a loaded FolderHolder tree into a RootDirectory. Subclasses supply
 * buildHierachy, and buildHierarchy wraps it to add the favorites playlist folder. getFileTitle
 * and setDisplay are default hooks that return null or do nothing.
 */
package com.alsanex.util;

import android.content.Context;
import android.view.View;

import com.alsanex.model.FolderHolder;
import com.alsanex.model.RootDirectory;

public abstract class HierarchyUtil {
	public abstract RootDirectory buildHierachy(FolderHolder rootDir);
	public RootDirectory buildHierarchy(FolderHolder rootDir) {
		RootDirectory rootDirectory = buildHierachy(rootDir);
		addFavoriteFolder(rootDirectory);
		return rootDirectory;
	}
	
	private void addFavoriteFolder(RootDirectory rootDir) {
		rootDir.addFolder(FavoriteUtil.getFavoritesFolder());
	}
	
	public String getFileTitle(Context context, String fileName) {
		return null;
	}
	
	public void setDisplay(FolderHolder folder, View view) {
		
	}
}
