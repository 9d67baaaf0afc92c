/*
 * A leaf file node. ObjectHolder derives its name and parent path from its key, and the node is
 * written to and read from the same JSON object form that FolderHolder uses.
 */
package com.alsanex.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FileHolder extends ObjectHolder
{

    public FileHolder(String key)
    {
        super(key);
    }

    /**
     * Keeps every segment but the last, each followed by a slash: "a/b/c.mp4" gives "a/b/", and a
     * key with no slash gives "".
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
     * Only key and name are written; fromJson reads back only the key, so the name is derived from
     * the key again.
     */
    public StringBuffer toJson()
    {
        StringBuffer result = new StringBuffer();
        result.append("{");
        result.append("\"key\":" + JSONObject.quote(key) + ",");
        result.append("\"name\":" + JSONObject.quote(name));
        result.append("}");
        return result;
    }
    
    public static FileHolder fromJson(JSONObject json) throws JSONException
    {
        FileHolder result = new FileHolder(json.getString("key"));
        return result;
    }
}
