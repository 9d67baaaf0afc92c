/*
 * Kyokushin-specific rules for shaping and showing the content tree. buildHierachy copies a
 * scanned root into a RootDirectory named "main_menu". It rebuilds each top-level topic and gives
 * folders up to four levels deep breadcrumbs that list their names from the topic down.
 * getFileTitle maps video file names to localized view titles. setDisplay fills a details view's
 * three title labels and shows extra containers based on how many files a folder holds.
 */
package com.alsanex.kyokushin.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alsanex.kyokushin.R;
import com.alsanex.model.FileHolder;
import com.alsanex.model.FolderHolder;
import com.alsanex.model.RootDirectory;
import com.alsanex.util.HierarchyUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class KyokushinHierarchy extends HierarchyUtil
{
    /**
     * Matched against file names by substring in getFileTitle; the values are string resource ids.
     */
    public static HashMap<String,Integer> fileName2Title = new HashMap<String, Integer>(6);
    
    static
    {
        fileName2Title.put("A.mp4",  R.string.multi_view );
        fileName2Title.put("B.mp4",  R.string.front_view );
        fileName2Title.put("C.mp4",  R.string.side_view );
        fileName2Title.put("D.mp4",  R.string.top_view );
        fileName2Title.put("E.mp4",  R.string.application );
        fileName2Title.put("F.mp4",  R.string.close_up );
    }

    @Override
    public RootDirectory buildHierachy(FolderHolder rootDir)
    {
        RootDirectory result = new RootDirectory("main_menu");
        result.addBreadCrumb(result.getName());
        
        for(FolderHolder topic : rootDir.getSubDirs())
        {
            // Each topic is rebuilt from its key alone, so its subfolders and files have to be
            // copied onto it below.
            FolderHolder currentTopic = new FolderHolder(topic.getKey());
            currentTopic.addBreadCrumb(currentTopic.getName()); 
            result.addFolder(currentTopic);
            
            for(FolderHolder subTopic : topic.getSubDirs())
            {
                // Subtopics are attached as they are, keeping their own files and deeper folders;
                // only breadcrumbs are appended to whatever they already hold.
                currentTopic.addFolder(subTopic);
                subTopic.addBreadCrumb(currentTopic.getName());
                subTopic.addBreadCrumb(subTopic.getName());

                for(FolderHolder subSubTopic : subTopic.getSubDirs())
                {
                    subSubTopic.addBreadCrumb(currentTopic.getName());
                    subSubTopic.addBreadCrumb(subTopic.getName());
                    subSubTopic.addBreadCrumb(subSubTopic.getName());

                    // Folders below this fourth level are still attached through their parents but
                    // get no breadcrumbs.
                    for(FolderHolder subSubSubTopic : subSubTopic.getSubDirs())
                    {
                        subSubSubTopic.addBreadCrumb(currentTopic.getName());
                        subSubSubTopic.addBreadCrumb(subTopic.getName());
                        subSubSubTopic.addBreadCrumb(subSubTopic.getName());
                        subSubSubTopic.addBreadCrumb(subSubSubTopic.getName());
                    }
                }
            }
            
            // The topic's own files move onto the rebuilt topic; files of deeper folders stay with
            // those folders.
            for(FileHolder file : topic.getFiles())
            {
                currentTopic.addFile(file);
            }
        }
        
        return result;
    }

    /**
     * Every pattern is tested, and after a match the later patterns are tested against the
     * localized title rather than the file name. Example: "x/B.mp4" becomes the front_view string,
     * while "intro.mp4" matches nothing and is returned unchanged.
     */
    @Override public String getFileTitle(Context context, String fileName)
    {
        String result = fileName;
        for( String pattern : fileName2Title.keySet())
        {
            if(result.contains(pattern))
            {
                result = context.getString(fileName2Title.get(pattern));
            }
        }
        return result;
    }

    @Override public void setDisplay(FolderHolder iFolder, View detailsContainer) 
    {
    	setDisplayTitle(iFolder, detailsContainer);
    	
    	// container4 shows for 5 or more files and container5 only for exactly 6; with 5 files
    	// only container4 is visible.
    	detailsContainer.findViewById(R.id.container4).setVisibility(iFolder.getFiles().size() >= 5 ? View.VISIBLE : View.GONE);
        detailsContainer.findViewById(R.id.container5).setVisibility(iFolder.getFiles().size() == 6 ? View.VISIBLE : View.GONE);
    	
    }
    
    // Shows up to the last three title parts in the attack, technique and form titles
    public void setDisplayTitle(FolderHolder iFolder, View detailsContainer)
    {
    	// getTitleParts falls back to breadcrumbs when there are no title parts; index 0 is always
    	// read, so the list must not be empty.
    	ArrayList<String> path = iFolder.getTitleParts();
        
        TextView attackTitle = ((TextView)detailsContainer.findViewById(R.id.attack_title));
        
        int pathSize = path.size();
        
        // Takes the last three parts. For example, with 4 parts the attack, technique and form
        // titles get indices 1, 2 and 3; with 2 parts, attack gets 0, technique gets 1, and the
        // form label is left as it was.
        attackTitle.setText(path.get( pathSize >2 ?  pathSize-3 : 0));

        if (path.size() > 1)
        {
            TextView techniqueTitle = (TextView)detailsContainer.findViewById(R.id.technique_title);
            techniqueTitle.setText(path.get( pathSize >2 ?  pathSize-2 : 1));
        }

        if (path.size() > 2)
        {
            TextView formTitle = (TextView)detailsContainer.findViewById(R.id.form_title);
            formTitle.setText(path.get(pathSize-1));
        }  
    }
}
