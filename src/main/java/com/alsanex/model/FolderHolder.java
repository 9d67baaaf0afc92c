/*
 * A folder node with ordered lists of subfolders and files, plus a JSON form that carries a whole
 * subtree. toJson writes the node and recurses into its children, quoting strings with
 * JSONObject.quote. fromJson reads the same shape back recursively, so a tree can travel as a
 * string. The getters and setters hand out and take in the live lists, so callers share them.
 */
package com.alsanex.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderHolder extends ObjectHolder
{
    ArrayList<FolderHolder> subDirs = new ArrayList<FolderHolder>();
    ArrayList<FileHolder> files = new ArrayList<FileHolder>();
    
    public FolderHolder(String key)
    {
        super(key);
    }

    /**
     * A trailing slash is dropped by split, so the key "a/b/" gives the parent path "a/", and
     * "a/b/c" gives "a/b/".
     */
    public String parsePath(String key)
    {
        StringBuffer result = new StringBuffer(key.length());
        String[] pathParts = key.split("/");
        for (int i= 0; i < pathParts.length-1; i++)
        {
            result.append(pathParts[i]).append("/");
        }
        return result.toString();
    }
    
    /**
     * Appends without any duplicate check; RootDirectory overrides this to place the folder by its
     * path.
     */
    public FolderHolder addFolder(String folderKey)
    {
        FolderHolder folder = new FolderHolder(folderKey);
        subDirs.add(folder);
        return folder;
    }
    
    public void addFolder(FolderHolder folder)
    {
        subDirs.add(folder);
    }
    
    public FileHolder addFile(String fileKey)
    {
        FileHolder file = new FileHolder(fileKey);
        files.add(file);
        return file;
    }
    
    public void addFile(FileHolder file)
    {
        files.add(file);
    }
    
    /**
     * Fields are written in a fixed order, and all four arrays are written even when empty. The
     * titleParts field is read directly rather than through getTitleParts, so breadcrumbs are not
     * copied into it.
     */
    public StringBuffer toJson()
    {
        StringBuffer result = new StringBuffer();
        result.append("{");
        result.append("\"key\":" + JSONObject.quote(key) + ",");
        result.append("\"name\":" + JSONObject.quote(name) + ",");

        result.append("\"breadCrumbs\":[");
        // count puts a comma before every element except the first; the same pattern repeats for
        // each array below.
        int count = 0;
        for( String bc : breadCrumbs)
        {
            if (count>0)
            {
                result.append(",");
            }
            count++;
            result.append(JSONObject.quote(bc));
        }
        result.append("],");

        result.append("\"titleParts\":[");
        count = 0;
        for( String tp : titleParts)
        {
            if (count>0)
            {
                result.append(",");
            }
            count++;
            result.append(JSONObject.quote(tp));
        }
        result.append("],");

        
        result.append("\"subDirs\":[");
        count = 0;
        for( FolderHolder dir : subDirs)
        {
            if (count>0)
            {
                result.append(",");
            }
            count++;
            result.append(dir.toJson());
        }
        result.append("],");
        
        result.append("\"files\":[");
        count = 0;
        for( FileHolder file : files)
        {
            if (count>0)
            {
                result.append(",");
            }
            count++;
            result.append(file.toJson());
        }
        result.append("]");
        result.append("}");
        return result;
    }
    
    /**
     * A stored name replaces the one derived from the key. breadCrumbs and titleParts are
     * optional, but subDirs and files must be present or getJSONArray throws JSONException.
     */
    public static FolderHolder fromJson(JSONObject json) throws JSONException
    {
        FolderHolder result = new FolderHolder(json.getString("key"));
        if (json.has("name"))
            result.setName( json.getString("name"));

        if (json.has("breadCrumbs"))
        {
            JSONArray breadCrumbs = json.getJSONArray("breadCrumbs");
            for (int i=0; i<breadCrumbs.length(); i++)
            {
                result.addBreadCrumb(breadCrumbs.getString(i));
            }
        }

        if (json.has("titleParts"))
        {
            JSONArray titleParts = json.getJSONArray("titleParts");
            for (int i=0; i<titleParts.length(); i++)
            {
                result.addTitlePart(titleParts.getString(i));
            }
        }

        JSONArray subDirs = json.getJSONArray("subDirs");
        for (int i=0; i < subDirs.length(); i++)
        {
            result.addFolder(fromJson(subDirs.getJSONObject(i)));
        }
        
        JSONArray files = json.getJSONArray("files");
        for (int i=0; i < files.length(); i++)
        {
            result.addFile(FileHolder.fromJson(files.getJSONObject(i)));
        }
        return result;
    }

    /**
     * Returns the first subfolder whose key matches exactly, or null when none does.
     */
    public FolderHolder getSubDirByKey(String key)
    {
        FolderHolder result = null;
        for (FolderHolder folderHolder : subDirs)
        {
            if (folderHolder.getKey().equals(key))
            {
                result = folderHolder;
                break;
            }
        }
        return result;
    }
    
    /**
     * Returns the live list, so changes made through it change this folder.
     */
    public ArrayList<FolderHolder> getSubDirs()
    {
        return subDirs;
    }

    public void setSubDirs(ArrayList<FolderHolder> subDirs)
    {
        this.subDirs = subDirs;
    }
    
    public ArrayList<FileHolder> getFiles()
    {
        return files;
    }
}
