/*
 * Shows one folder's subfolders and files as a tappable list. The folder arrives in the fragment
 * arguments as JSON built by getNewInstance. onCreate parses it back and sets the flags that
 * onCreateView and the options menu read. onActivityCreated builds one map per row, folders first
 * and then files, makes a micro video thumbnail for each file, and binds the rows through
 * MenuListAdapter. A row click hands that row's map back to the host, which must be a
 * MenuListActivity because it is cast to that type.
 */
package com.alsanex.fragments;

import android.app.ListFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alsanex.AlsanexApp;
import com.alsanex.R;
import com.alsanex.activities.MenuListActivity;
import com.alsanex.model.FileHolder;
import com.alsanex.model.FolderHolder;
import com.alsanex.util.FavoriteUtil;
import com.alsanex.util.HierarchyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuListFragment extends ListFragment 
{
	private static final String FOLDER_STR_KEY = "folderStr";
	boolean mDualPane;
	MenuListActivity listActivity;
	ListView list;
	View nextButton, previousButton;
	/**
	 * Row maps in display order; the list position indexes straight into this list in
	 * onListItemClick.
	 */
	ArrayList<HashMap<String, String>> itemHolders;
	boolean showFavorites = false;
	boolean showEmptyPlaylistNotification = false;
	
	/**
	 * Keys of each row map, paired by index with the view ids in to; item_target holds a folder
	 * key for folder rows and a file name for file rows.
	 */
	public static final String[] from = new String[]{"item_title", "item_type", "item_target"};
	public static final int[] to = new int[]{R.id.item_title, R.id.item_type, R.id.item_target};
	
	/**
	 * Thumbnails keyed by file name, the same value stored under item_target, so the adapter can
	 * find a row's image from the bound text.
	 */
	public HashMap<String, Bitmap> file2Thumbnail = new HashMap<String, Bitmap>();

    FolderHolder folder;
    
    
    /**
     * The folder is turned into a JSON string so it can be stored in the arguments Bundle;
     * onCreate parses it back with FolderHolder.fromJson.
     */
    public static MenuListFragment getNewInstance( FolderHolder inFolder ) {
    	MenuListFragment nl = new MenuListFragment();
    	Bundle args = new Bundle();
    	args.putString(FOLDER_STR_KEY, inFolder.toJson().toString());    	
    	nl.setArguments(args);
    	return nl;
    }

    

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        try {
            JSONObject rootObject = new JSONObject(args.getString(FOLDER_STR_KEY));
            folder = FolderHolder.fromJson(rootObject);
            // The favorite toggle in the options menu is enabled only for folders that directly
            // hold at least one file.
            showFavorites = folder.getFiles() != null && folder.getFiles().size() > 0;
            // The empty-playlist notice needs a folder named "My Playlist" in any letter case with
            // no subfolders; its files are not looked at.
            showEmptyPlaylistNotification = "My Playlist".equalsIgnoreCase(folder.getName())  && folder.getSubDirs().isEmpty();
            setHasOptionsMenu(showFavorites);
        } catch (JSONException x) {
        }

    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        list = getListView();
        listActivity = (MenuListActivity)getActivity();
        HierarchyUtil hierarchyUtil = AlsanexApp.getHierarchyUtil();
        listActivity.setTitleText(folder);
        itemHolders = new ArrayList<HashMap<String, String>>();
        
        HashMap<String, String> itemHolder;
        // The loop variable shadows the field folder, so inside this loop folder means the
        // subfolder being listed.
        for(FolderHolder folder : folder.getSubDirs())
        {
            itemHolder = new HashMap<String, String>();
            itemHolder.put("item_title", folder.getName());
            itemHolder.put("item_type", "folder");
            itemHolder.put("item_target", folder.getKey());
            itemHolders.add(itemHolder);
        }

        for(FileHolder fileHolder : folder.getFiles())
        {
            itemHolder = new HashMap<String, String>();
            itemHolder.put("item_title", hierarchyUtil.getFileTitle(listActivity, fileHolder.getName()));
            itemHolder.put("item_type", "file");
            itemHolder.put("item_target", fileHolder.getName());

            // MICRO_KIND asks for the smallest thumbnail size. The video is read from the storage
            // root joined with the file name, once per file, while the list is being built.
            Bitmap bitmapThumb = ThumbnailUtils.createVideoThumbnail(AlsanexApp.getStorageRoot().getAbsolutePath() + File.separator + fileHolder.getName(),
                    MediaStore.Images.Thumbnails.MICRO_KIND);

            // A file with no thumbnail stores a null value here, and the adapter then hides the
            // image view for that row.
            file2Thumbnail.put( fileHolder.getName(), bitmapThumb);
            itemHolders.add(itemHolder);
        }

        MenuListAdapter adapter = new MenuListAdapter(getActivity(), itemHolders, R.layout.menu_list_item, from, to);
        list.setAdapter(adapter);
        
        // Called only after the adapter is set, so the activity sees a filled list.
        listActivity.onFragmentInitialized();
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu passed in must already contain the addToFavorite item, because findItem returns
		// null when it is absent.
		MenuItem favoriteItem = menu.findItem(R.id.addToFavorite);
		favoriteItem.setVisible(true);
		// The icon shows the folder's current favorite state each time the menu is created.
		favoriteItem.setIcon( FavoriteUtil.isFavorite(folder) ? R.drawable.bookmark_selected_menu : R.drawable.bookmark_menu_white);

	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View rootView = inflater.inflate(R.layout.list_view, container, false);
    	// onCreate runs before onCreateView, so the flag is already set here.
    	rootView.findViewById(R.id.emptyPlaylist).setVisibility(showEmptyPlaylistNotification ? View.VISIBLE : View.GONE);

    	return rootView;
    }

    @Override public void onListItemClick(ListView l, View v, int position, long id) 
    {
    	// Passes the whole row map, so the activity can tell folder rows from file rows by
    	// item_type and use item_target.
    	listActivity.onListItemSelected(itemHolders.get(position), v);   
    }

    public class MenuListAdapter extends SimpleAdapter
    {
        public MenuListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) 
        {
            super(context, data, resource, from, to);
        }
        
        /**
         * Folder rows bind their key to item_target, which normally has no thumbnail entry, so
         * their image stays hidden. Visibility is set on both branches because convertView may be
         * a recycled row left in the other state.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) 
        {
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView)v.findViewById(R.id.item_target);
            String name = (String)tv.getText();
            
            
            Bitmap image = file2Thumbnail.get(name);
            
            if (image != null)
            {
                ImageView imageView = (ImageView)v.findViewById(R.id.thumbnail);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(image);
            }
            else
            {
                v.findViewById(R.id.thumbnail).setVisibility(View.GONE);
            }
       
            return v;
        }
       
    }
}
