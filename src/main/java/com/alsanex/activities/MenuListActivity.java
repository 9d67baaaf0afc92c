/*
 * Browses a tree of video folders and plays the files in it. It opens on the root folder, or on a
 * folder passed in as JSON, and shows it in a menu list fragment. Selecting an entry descends into
 * a sub-folder, plays a file, or starts one of the "All" and "Shuffle" special lists. On a layout
 * with a right-hand display container, a folder with files shows video thumbnails there instead of
 * replacing the menu. `folderStack`, `currentFolder`, `availableFolders` and the position fields
 * are shared state that the selection and next/previous handlers read and update. Favorites can be
 * toggled for the current folder.
 */
package com.alsanex.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsanex.AlsanexApp;
import com.alsanex.R;
import com.alsanex.fragments.MenuListFragment;
import com.alsanex.model.FileHolder;
import com.alsanex.model.FolderHolder;
import com.alsanex.util.CommonUtil;
import com.alsanex.util.FavoriteUtil;
import com.alsanex.util.HierarchyUtil;
import com.alsanex.util.UIUtil;
import com.jordanro.util.OSUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Display a list of albums.
 * Has a fragmented view: on the left side a menu list, on the right side a preview list of videos.
 */
public class MenuListActivity extends Activity {

    /**
     * Intent extra key whose value is a `listMode` name; `SpecialListActivity` reads it to choose
     * between SHUFFLE and ALL.
     */
    public static String LIST_MODE = "mode";
    /**
     * Intent extra key holding a folder as a JSON string; when it is absent, the activity starts
     * at the root folder.
     */
    public static final String TARGET_DIR = "targetDir";
    String targetDir;
    FolderHolder currentFolder;
    ArrayList<FolderHolder> availableFolders;
    /**
     * Folders from the start folder down to the one last opened; `onListItemSelected` pops and
     * pushes entries here to find the selected sub-folder.
     */
    ArrayList<FolderHolder> folderStack = new ArrayList<FolderHolder>();
    FolderHolder rootDir;
    /**
     * Index into `availableFolders` used by the ALL list; in shuffle it still moves, but
     * `getCurrentFolder` ignores it.
     */
    int currentPosition = 0;

    public static final String MY_PLAYLIST = "My Playlist";

    // Fragment view
    boolean isFragmentedView = false;
    ViewGroup displayFragmentContainer;
    View displayFragment;
    View displayContent;  // layout that displays the preview videos
    View displayIcon;
    View fbBtn;
    View moreBtn;
    View contactBtn;
    View bioBtn;
    ImageView bookmarkBtn; //Uses also in regular list
    View previousButton;
    View nextButton;
    View buttonContainerFragmented;

    boolean showFavorites = false;

    /**
     * Used to display shuffle and all videos (special lists)
     */
    public enum listMode {
        REGULAR,// default
        ALL, SHUFFLE
    };
    public listMode mode = listMode.REGULAR;
    /**
     * Index of the last shuffled pick; -1 means nothing has been picked yet, so the first draw may
     * return any index.
     */
    int currentShufflePosition = -1;
    Random generator;

    /**
     * Click o the play icon, display the video.
     */
    View.OnClickListener imageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent myIntent = new Intent(MenuListActivity.this, Player.class);
            // The clicked thumbnail's tag holds the file name that `setDisplayFragment` stored
            // there.
            myIntent.putExtra(Player.FILE_PATH, (String) v.getTag());
            startActivity(myIntent);
        }
    };

    /**
     * The red tiny arrow indicating current selected list item
     */
    ImageView currentIdicator = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        UIUtil.setActivityUIState(this);

        super.onCreate(savedInstanceState);
        boolean inLandscape = UIUtil.showInLandscape(this);
        setContentView(inLandscape ? R.layout.fragment_layout_land : R.layout.fragment_layout);
        displayFragmentContainer =  (ViewGroup)findViewById(R.id.display_frag_container);
        // Whether the layout contains the display container decides the whole split-panel
        // behavior; every later `isFragmentedView` check depends on this.
        isFragmentedView = displayFragmentContainer != null;
        if (isFragmentedView) {
            //init display fragment
            displayFragment =  getLayoutInflater().inflate(R.layout.display_fragment, null);
            displayFragmentContainer.addView(displayFragment);
            displayContent = findViewById(R.id.display_content);
            displayContent.setVisibility(View.GONE);
            displayIcon = findViewById(R.id.display_icon);
            buttonContainerFragmented = findViewById(R.id.buttons_container_1);

            // Any back-stack change, such as Back popping a sub-folder list, resets the right
            // panel to its icon and hides the preview, the special-list buttons and the bookmark
            // button.
            getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    displayContent.setVisibility(View.GONE);
                    buttonContainerFragmented.setVisibility(View.GONE);
                    displayIcon.setVisibility(View.VISIBLE);
                    bookmarkBtn.setVisibility(View.GONE);
                }
            });

            //Top of fragmented page link buttons in the right side panel
            moreBtn = findViewById(R.id.site_link);
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMoreView();
                }
            });
            fbBtn = findViewById(R.id.facebook_link);
            fbBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFacebook();
                }
            });
            contactBtn = findViewById(R.id.mail_link);
            contactBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMail();
                }
            });
            bioBtn = findViewById(R.id.bio_link);
            // The bio link is hidden when the app supplies no bio activity; `openBio` repeats the
            // check for the menu path.
            if (AlsanexApp.getBioActivity() == null) {
                bioBtn.setVisibility(View.GONE);
            }
            bioBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBio();
                }
            });

            //Favorite button
            bookmarkBtn = (ImageView)findViewById(R.id.bookmark);
            bookmarkBtn.setVisibility(View.GONE); //displayed only if there are list items on the right side panel
            bookmarkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleBookmark();
                }
            });
        }
        targetDir = getIntent().getStringExtra(TARGET_DIR);
        rootDir = AlsanexApp.getRootDir();
        if (null == targetDir) {
            //Target dir is the root
            currentFolder = rootDir;
        } else {
            try {
                // If the JSON cannot be parsed, the exception is only printed and `currentFolder`
                // keeps its default of null.
                currentFolder = FolderHolder.fromJson(new JSONObject(targetDir));
                ArrayList<FileHolder> files = currentFolder.getFiles();
                // Favorites are offered only when the start folder directly holds at least one
                // file.
                showFavorites = (null != files && files.size() > 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The stack is seeded with the start folder, so every later lookup has at least one entry
        // to search.
        folderStack.add(currentFolder);
        initFragmentView();
    }

    /**
     * Callback when the fragment is ready.
     * Set up the previous/next buttons if in "all" or "shuffle" mode.
     */
    public void onFragmentInitialized() {
        previousButton = findViewById(R.id.previous);
        nextButton = findViewById(R.id.next);
        // In the special modes both buttons are wired up; in REGULAR mode the whole button bar is
        // hidden.
        if (listMode.SHUFFLE.equals(mode) || listMode.ALL.equals(mode)) {
            previousButton.setVisibility(listMode.SHUFFLE.equals(mode) ? View.GONE : View.VISIBLE);
            previousButton.setEnabled(currentPosition != 0);
            previousButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    handleButtonClick(false);
                }
            });
            nextButton.setVisibility(View.VISIBLE);
            // Next is enabled only with more than one folder, and then always in shuffle; in ALL
            // mode it also needs a later folder to exist. Example: with 3 folders and position 2,
            // 2 >= 3-1, so it is disabled.
            boolean enabled = (availableFolders.size() > 1) && ((( listMode.SHUFFLE.equals(mode)) || !(currentPosition >= availableFolders.size() -1)));
            nextButton.setEnabled(enabled);
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    handleButtonClick(true);
                }
            });
        }
        else {
            findViewById(R.id.buttons_container).setVisibility(View.GONE);
        }
    }

    public void handleButtonClick(boolean forward) {
        handleButtonClick(forward, listMode.SHUFFLE.equals(mode));
    }

    /**
     * Moves `currentPosition` with no bounds check and relies on the button enabling above.
     * Example: with 3 folders, position 1 and forward, the position becomes 2 and next is
     * disabled. The split view refreshes only the right panel. Otherwise `currentFolder` is
     * updated and the menu list is replaced without a back-stack entry, so Back does not step
     * through the visited folders.
     */
    public void handleButtonClick(boolean forward, boolean isShuffle) {
        if (forward) {
            currentPosition++;
        }
        else {
            currentPosition--;
        }
        if (isFragmentedView) {
            previousButton.setEnabled(currentPosition != 0);
            nextButton.setEnabled(isShuffle || !(currentPosition >= availableFolders.size() -1));
            setDisplayFragment(getCurrentFolder(isShuffle), null);
        }
        else {
            setCurrentFolder();
            changeFragment(false);
        }
    }

    /**
     * List item selection callback.
     */
    public void onListItemSelected(HashMap<String, String> itemHolder, View listItem) {
        // Entries carry string fields: "item_type" tells folders from files, and "item_target" is
        // the sub-folder key or the file path.
        if (itemHolder.get("item_type").equals("folder")) {
            FolderHolder temp = null;
            // The selected key may belong to an ancestor's list shown again after Back, so entries
            // are popped until one has a matching sub-folder, which is then pushed. Example: with
            // [root, A, B], picking C from A's list pops B, finds C under A, and leaves [root, A,
            // C].
            while (null == temp) {
                int curPosition = folderStack.size() - 1;
                temp = folderStack.get(curPosition).getSubDirByKey(itemHolder.get("item_target"));
                if (null == temp) {
                    folderStack.remove(curPosition);
                }
                else {
                    currentFolder = temp;
                    folderStack.add(currentFolder);
                }
            }
            
            // Folders named "All" or "Shuffle", in any case, are special lists. The split view
            // shows them in place; otherwise they open in their own activity, with the folder
            // passed as JSON.
            if ("All".equalsIgnoreCase(currentFolder.getName())) {
                if (isFragmentedView) {
                    handleSpecialListDisplay(currentFolder, listItem, false);
                } else {
                    Intent intent = new Intent(this, SpecialListActivity.class);
                    intent.putExtra(TARGET_DIR, currentFolder.toJson().toString());
                    intent.putExtra(LIST_MODE, listMode.ALL.toString());
                    startActivity(intent);
                }

            }
            else if ("Shuffle".equalsIgnoreCase(currentFolder.getName())) {
                if (isFragmentedView) {
                    handleSpecialListDisplay(currentFolder, listItem, true);
                } else {
                    Intent intent = new Intent(this, SpecialListActivity.class);
                    intent.putExtra(TARGET_DIR, currentFolder.toJson().toString());
                    intent.putExtra(LIST_MODE, listMode.SHUFFLE.toString());
                    startActivity(intent);
                }
            }
            else {
                if (MY_PLAYLIST.equalsIgnoreCase(currentFolder.getName())) {
                    // The playlist folder's contents are filled from the stored favorites before
                    // it is shown.
                    FavoriteUtil.populateFavorites(currentFolder);
                }
                if (null != buttonContainerFragmented) buttonContainerFragmented.setVisibility(View.GONE);
                // In the split view, a folder with files is previewed on the right with its
                // bookmark state. Otherwise the menu list is replaced by the folder and added to
                // the back stack, so Back returns to the parent list.
                if (isFragmentedView && currentFolder.getFiles().size() > 0) {
                    setDisplayFragment(currentFolder, listItem);
                    bookmarkBtn.setVisibility(View.VISIBLE);
                    boolean isBookmarked = FavoriteUtil.isFavorite(currentFolder);
                    bookmarkBtn.setImageResource(isBookmarked ? R.drawable.bookmark_selected_menu : R.drawable.bookmark_menu_white);
                }
                else {
                    if (null != bookmarkBtn) bookmarkBtn.setVisibility(View.GONE);
                    changeFragment(true);
                }
            }
        }
        else {
            // The path is passed as stored; `Player` prefixes it with the storage root.
            Intent videoPlayer = new Intent(this, Player.class);
            videoPlayer.putExtra(Player.FILE_PATH, itemHolder.get("item_target"));
            startActivity(videoPlayer);
        }
    }

    /**
     * Init the left-side menu list fragment.
     */
    protected void initFragmentView() {
        MenuListFragment menuListFragment = MenuListFragment.getNewInstance(currentFolder);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.menu_list_frag_container, menuListFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // `commitAllowingStateLoss` lets the commit run even after the activity state was saved,
        // at the cost that such a change can be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Replace the left-side menu list fragment.
     */
    protected void changeFragment(boolean addToBackStack) {
        // create a fragment and add it to the layout.
        MenuListFragment newFragment = MenuListFragment.getNewInstance(currentFolder);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replaces rather than adds, so only one menu list lives in the container.
        fragmentTransaction.replace(R.id.menu_list_frag_container, newFragment );
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The split view puts the full breadcrumb in its own title view; otherwise only the folder
     * name goes into the window title.
     */
    public void setTitleText(FolderHolder folder) {
        if (isFragmentedView ) {
            TextView titleView = (TextView)findViewById(R.id.title_text);
            titleView.setText(folder.getBreadCrumbString());
        }
        else {
            setTitle(folder.getName());
        }
    }

    protected void setCurrentFolder() {
        // Assumes `availableFolders`, and for shuffle `generator`, are already set, as
        // `SpecialListActivity.initFragmentView` and `handleSpecialListDisplay` do.
        currentFolder = getCurrentFolder(listMode.SHUFFLE.equals(mode));
    }

    /**
     * SPecial helper method ONLY for special lists (all, shuffple).
     */
    private FolderHolder getCurrentFolder(boolean isShuffleMode) {
        FolderHolder result;
        if (isShuffleMode) {
            // Draws again until the index differs from the previous pick, so one shuffle never
            // shows the same folder twice in a row. Example: after pick 2, draws 2 and then 0
            // yield 0.
            int newShufflePosition = generator.nextInt(availableFolders.size());
            while (newShufflePosition == currentShufflePosition) {
                newShufflePosition = generator.nextInt(availableFolders.size());
            }
            currentShufflePosition = newShufflePosition;

            result = availableFolders.get(newShufflePosition);
        }
        else {
            result = availableFolders.get(currentPosition);
        }
        return result;
    }

    /**
     * Update the preview video thumbnail list on the right side panel.
     */
    protected void setDisplayFragment(FolderHolder folder, View listItem) {

        if (null != listItem) {
            // The red arrow moves to the selected row: the previous arrow is hidden, and the row's
            // thumbnail view is resized to its content and reused as the new arrow.
            if (null != currentIdicator) {
                currentIdicator.setVisibility(View.GONE);
            }

            ImageView indicator = (ImageView)listItem.findViewById(R.id.thumbnail);
            indicator.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            indicator.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            indicator.setImageResource(R.drawable.arrow_red);
            indicator.setVisibility(View.VISIBLE);
            currentIdicator = indicator;
        }

        HierarchyUtil hierarchyUtil = AlsanexApp.getHierarchyUtil();

        displayIcon.setVisibility(View.GONE);
        displayContent.setVisibility(View.VISIBLE);
        hierarchyUtil.setDisplay(folder, displayFragment);

        //Thumbnail
        int position = 0;
        for (FileHolder file : folder.getFiles()) {
            String fileName = file.getName();
            ImageView imageView = (ImageView)displayFragment.findViewById(OSUtil.getResourceId(this, "imageView" + position));
            imageView.setVisibility(View.VISIBLE);
            TextView titleView = (TextView)displayFragment.findViewById(OSUtil.getResourceId(this, "titleView" + position));
            titleView.setText(hierarchyUtil.getFileTitle(this, fileName));
            titleView.setVisibility(View.VISIBLE);
            imageView.setTag(fileName);
            imageView.setOnClickListener(imageClick);
            // The thumbnail is built synchronously on the UI thread from the storage root plus the
            // file name, so each file adds decoding time before the panel is shown.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail( AlsanexApp.getStorageRoot().getAbsolutePath() + File.separator + file.getName(), MediaStore.Images.Thumbnails.MINI_KIND);
            imageView.setImageBitmap(bitmap);
            position++;
        }
    }

    /**
     * Shuffle and All mode display
     */
    private void handleSpecialListDisplay(FolderHolder folder, View listItem, final boolean isShuffle) {
        // Entering a special list shows its button bar and hides bookmarking, then restarts both
        // ALL and shuffle at their initial positions.
        buttonContainerFragmented.setVisibility(View.VISIBLE);
        bookmarkBtn.setVisibility(View.GONE);
        currentPosition = 0;
        currentShufflePosition = -1;

        // The `_1` buttons in the right panel replace the references kept from
        // `onFragmentInitialized`, so `handleButtonClick` enables these.
        previousButton = findViewById(R.id.previous_1);
        previousButton.setVisibility(isShuffle ? View.GONE : View.VISIBLE);
        previousButton.setEnabled(currentPosition != 0);
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleButtonClick(false, isShuffle);
            }
        });
        nextButton = findViewById(R.id.next_1);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleButtonClick(true, isShuffle);
            }
        });
        // The candidates are the sub-folders of `currentFolder`, which `onListItemSelected` has
        // just set to this special folder.
        availableFolders = currentFolder.getSubDirs();
        nextButton.setEnabled(availableFolders.size() > 1);

        if (isShuffle) { //shuffle only
            // Seeded from this activity's hash code, so a given activity instance repeats its
            // sequence each time shuffle is re-entered.
            generator = new Random(this.hashCode());
        }

        setDisplayFragment(getCurrentFolder(isShuffle), listItem);
    }

    /* Regular menu for objects beyond the fragmented view */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_standard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.site) {
            openMoreView();
        }
        else if (item.getItemId() == R.id.facebook) {
            openFacebook();
        }
        else if (item.getItemId() == R.id.contact) {
            openMail();
        }
        else if (item.getItemId() == R.id.bio) {
            openBio();
        }
        else if (item.getItemId() == R.id.addToFavorite) {
            toggleBookmark(item);
        }
        // Returns true for every item, including ids not matched above.
        return true;
    }

    public void openMoreView() {
        CommonUtil.openAlsanexSite(this);
    }

    public void openFacebook() {
        CommonUtil.openFacebook(this);
    }

    public void openMail() {
        // The mail text includes the app name and installed version.
        CommonUtil.openContactMail(this, getString(R.string.app_name) + ": version " + OSUtil.getAppVersion(this));
    }

    public void openBio() {
        if (AlsanexApp.getBioActivity() != null) {
            Intent intent = new Intent(this, AlsanexApp.getBioActivity());
            startActivity(intent);
        }
    }

    public void toggleBookmark(MenuItem item) {
        // The state is read before it flips, so the icon shows the new state: a folder that was
        // bookmarked is removed and gets the white icon.
        boolean isBookmarked = FavoriteUtil.isFavorite(currentFolder);
        updateBookmarkState(isBookmarked);
        item.setIcon(isBookmarked ? R.drawable.bookmark_menu_white : R.drawable.bookmark_selected_menu);
    }

    public void toggleBookmark() {
        boolean isBookmarked = FavoriteUtil.isFavorite(currentFolder);
        updateBookmarkState(isBookmarked);
        // This is the on-screen counterpart of the menu toggle, and it uses the same inverted
        // choice of icon.
        bookmarkBtn.setImageResource(isBookmarked ? R.drawable.bookmark_menu_white : R.drawable.bookmark_selected_menu);

    }

    /**
     * Takes the state before the change and flips it, removing a favorite or adding a new one.
     */
    private void updateBookmarkState(boolean isBookmarked) {
        if (isBookmarked) {
            FavoriteUtil.removeFromFavorite(currentFolder);
        }
        else {
            FavoriteUtil.addToFavorite(currentFolder);
        }
    }

    //Not used
    private class ThumbAsyncTask extends AsyncTask<FolderHolder, Void, Void> {

        ArrayList<Bitmap> imageBitmaps = null;
        FolderHolder folder = null;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(FolderHolder... items) {
            folder = items[0];
            imageBitmaps = new ArrayList<Bitmap>();
            for (FileHolder file : folder.getFiles()) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail( AlsanexApp.getStorageRoot().getAbsolutePath() + File.separator + file.getName(), MediaStore.Images.Thumbnails.MINI_KIND);
                imageBitmaps.add(bitmap);
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            HierarchyUtil hierarchyUtil = AlsanexApp.getHierarchyUtil();
            int position = 0;
            for (FileHolder file : folder.getFiles()) {
                String fileName = file.getName();
                ImageView imageView = (ImageView)displayFragment.findViewById(OSUtil.getResourceId(MenuListActivity.this, "imageView" + position));
                TextView titleView = (TextView)displayFragment.findViewById(OSUtil.getResourceId(MenuListActivity.this, "titleView" + position));
                titleView.setText(hierarchyUtil.getFileTitle(MenuListActivity.this, fileName));
                imageView.setTag(fileName);
                imageView.setOnClickListener(imageClick);
                imageView.setImageBitmap(imageBitmaps.get(position));
                position ++;
            }
        }
    }

}
