/*
 * A root folder that also indexes, by key, the folders its own addFolder creates. Given a full
 * key, addFolder and addFile place the node under its parent and create any missing ancestors
 * first. The index starts with the root itself under its own key.
 */
package com.alsanex.model;

import java.util.HashMap;

public class RootDirectory extends FolderHolder
{
    HashMap<String,FolderHolder> key2Folder = new HashMap<String, FolderHolder>();
    
    public RootDirectory(String key)
    {
        super(key);
        key2Folder.put(key, this);
    }

    /**
     * The parent is looked up by the new folder's path and created recursively when absent. For
     * example, adding "a/b/" with nothing indexed adds "a/" first, then "a/b/" under it. Keys must
     * use the same trailing-slash form as paths for lookups to hit.
     */
    @Override public FolderHolder addFolder(String folderKey)
    {
        FolderHolder folder = new FolderHolder(folderKey);
        String folderPath = folder.getPath();
        FolderHolder parent;
        if (key2Folder.containsKey(folderPath))
        {
            parent = key2Folder.get(folderPath);
        }
        else 
        {
            parent = addFolder(folderPath);
        }
        
        key2Folder.put(folderKey, folder);
        parent.addFolder(folder);

        return folder;
    }

    /**
     * A file's parent is found or created the same way, but the file itself is not indexed.
     */
    @Override public FileHolder addFile(String fileKey)
    {
        FileHolder file = new FileHolder(fileKey);
        String filePath = file.getPath();
        FolderHolder parent;
        if (key2Folder.containsKey(filePath))
        {
            parent = key2Folder.get(filePath);
        }
        else 
        {
            parent = addFolder(filePath);
        }
        
        parent.addFile(file);
        return file;
    }
    
}
