/*
 * Base for tree nodes. At construction it derives a display name and a parent path from a
 * slash-separated key, and it keeps breadcrumbs and optional title parts. The constructor calls
 * the subclass's parsePath before subclass field initializers have run, so parsePath must work
 * only from its argument.
 */
package com.alsanex.model;

import com.alsanex.PropertiesI;
import com.alsanex.util.FileSystem;

import java.util.ArrayList;

public abstract class ObjectHolder
{
    String key;
    String name;
    String path;
    long size;
    
    ArrayList<String> breadCrumbs = new ArrayList<String>();
    ArrayList<String> titleParts = new ArrayList<String>();
    
    public ObjectHolder(String key)
    {
        this.key = key;
        this.name = generateNameFromKey(key);
        this.path = parsePath(key);
    }
    
    /**
     * Drops one trailing slash, then takes the last segment: "a/02_front_kick/" gives
     * "02_front_kick".
     */
    private String generateNameFromKey(String key)
    {
        if (key.endsWith("/"))
        {
            key = key.substring(0,key.length()-1);
        }

        String[] splitedKey = key.split("/");

        String result = parseNameKey(splitedKey[splitedKey.length-1]);

        return result;
    }
    
    private String parseNameKey(String nameKey)
    {
        // Names that FileSystem.isFile accepts are kept exactly as they are.
        if ( FileSystem.isFile(nameKey) )
        {
            return nameKey;
        }
        
        StringBuffer result = new StringBuffer(nameKey.length());
        // nameKey must be non-empty, because its first character is read. Unless keepNumberPrefix
        // is set, a leading digit prefix up to the first underscore is removed: "02_front_kick"
        // becomes "front_kick", while "3" has no underscore and is kept.
        if (Character.isDigit(nameKey.charAt(0)) && !PropertiesI.getBooleanProperty("keepNumberPrefix"))
        {
            int firstUnderScore = nameKey.indexOf("_");
            if (firstUnderScore > -1)
            {
                nameKey = nameKey.substring(firstUnderScore+1);
            }
        }
        
        int count = 0;
        for (String part : nameKey.split("_"))
        {
            // One-character parts are upper-cased whole, and longer parts get only their first
            // letter upper-cased: "a_kata" gives "A Kata", and "front_kick" gives "Front Kick".
            if (part.length() <= 1)
            {
                part = part.toUpperCase();
            }
            else
            {
                part = String.format("%s%s", Character.toUpperCase(part.charAt(0)), part.substring(1));
            }
            
            if(count > 0 ) {
                result.append(" ");
            }
            result.append( part );
            count++;
        }
        
        return result.toString();
    }

    public abstract String parsePath(String path);

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
   
    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    /**
     * Returns a copy, so callers cannot change the breadcrumbs through it, unlike getTitleParts.
     */
    public ArrayList<String> getBreadCrumbs()
    {
        ArrayList<String> result = new ArrayList<String>(breadCrumbs.size());
        for( String bread : breadCrumbs)
        {
            result.add(bread);
        }
        return result;
    }

    public void setBreadCrumbs(ArrayList<String> breadCrumbs)
    {
        this.breadCrumbs = breadCrumbs;
    }
        
    public void addBreadCrumb( String breadCrumb)
    {
        breadCrumbs.add(breadCrumb);
    }

    /**
     * Joins with " > ": [Main, Kata] gives "Main > Kata", and no breadcrumbs gives "".
     */
    public String getBreadCrumbString()
    {
        String result = "";
        int count = 0;
        for( String bc : breadCrumbs)
        {
            if (count>0)
            {
                result += " > ";
            }
            count++;
            
            result += bc;
        }
        return result;
    }
    
    /**
     * Returns the live list, falling back to the breadcrumbs list itself when there are no title
     * parts.
     */
    public ArrayList<String> getTitleParts()
    {
        if (titleParts.size() == 0)
        {
            return breadCrumbs;
        }
        
        return titleParts;
    }

    public void setTitleParts(ArrayList<String> titleParts)
    {
        this.titleParts = titleParts;
    }

    public void addTitlePart(String titlePart)
    {
        titleParts.add(titlePart);
    }
}
