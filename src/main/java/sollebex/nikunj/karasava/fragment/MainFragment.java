/*
 * Lists local media as folders at the top level and, once a folder is opened, as the files inside
 * it, and lets the user play, rename or delete those files. reload builds the list. At the top
 * level it reads MediaStore video and, depending on settings and the static fromnav/name pair,
 * audio entries, collecting files that exist and their parent folders; inside a folder it asks
 * SearchFileManager for that folder's files. mCurrentFolder is the shared state that decides both
 * what reload shows and what a tap means: null selects folder navigation, non-null selects
 * playback or editing. Editing runs through chained dialogs that report back to onDialogAction by
 * tag, with mTargetFile carrying the long-pressed file between steps.
 */
package sollebex.nikunj.karasava.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sollebex.nikunj.karasava.R;
import sollebex.nikunj.karasava.activity.PlayerActivity;
import sollebex.nikunj.karasava.adapter.MainAdapter;
import sollebex.nikunj.karasava.dialog.DialogListener;
import sollebex.nikunj.karasava.dialog.EditTextDialogFragment;
import sollebex.nikunj.karasava.dialog.ListDialogFragment;
import sollebex.nikunj.karasava.dialog.MessageDialogFragment;
import sollebex.nikunj.karasava.entity.ColorDataManager;
import sollebex.nikunj.karasava.entity.SearchFileManager;
import sollebex.nikunj.karasava.util.Constants;
import sollebex.nikunj.karasava.util.MyUtil;

public class MainFragment extends Fragment
    implements Constants, DialogListener
{
    /**
     * Single shared instance handed out by getInstance; it is created on the first request and
     * reused afterwards.
     */
    private static MainFragment sInstance;

    private View mRootView;
    private ListView mListView;
    private Activity mActivity;

    /**
     * Parent folders shown at the top level, in the order their first file came out of the media
     * queries; tapped positions index into it there.
     */
    private List<File> mFolderList;
    /**
     * Files gathered at the top level, or inside an opened folder the list returned by
     * SearchFileManager, whose positions then match the rows on screen.
     */
    private List<File> mFileList;

    /**
     * Folder being browsed, or null at the top level; reload, setTitle, both click handlers and
     * goBack all branch on it.
     */
    private File mCurrentFolder;

    /**
     * File picked by the last long press; onClickRename, renameFile and deleteFile act on it, so
     * it must be set before the edit dialogs open.
     */
    private File mTargetFile;

    /**
     * True for two seconds after a first back press at the top level; a second press in that
     * window makes goBack return false.
     */
    private boolean mFinish;

    /**
     * Together with name, chooses which media reload gathers at the top level; when true, name
     * must be "video" or "Audio" for any row to be listed.
     */
    public static Boolean fromnav = false;
    public static String name;

    /**
     * Returns the same object on every call after the first.
     */
    public static MainFragment getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new MainFragment();
        }
        return sInstance;
    }

    @Override
    public View onCreateView
        (
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
        )
    {
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = inflater.inflate(R.layout.fragment_main, container, false);
        // Kept in a field because onViewCreated attaches the listeners and reload sets the
        // adapters on it later.
        mListView = mRootView.findViewById(R.id.list_view);

        return mRootView;
    }

    @Override
    public void onViewCreated
        (
        View view,
        Bundle savedInstanceState
        )
    {
        super.onViewCreated(view, savedInstanceState);

        // Cached because reload, the dialogs and the toasts all need it; it must be set before
        // reload runs below.
        mActivity = getActivity();

        //========= OnClickListener
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // At the top level the rows are folders, so the position indexes mFolderList and
                // opens that folder; inside a folder the rows come from mFileList and the tapped
                // file's path goes to the player.
                if (mCurrentFolder == null)
                {
                    goForward(mFolderList.get(pos));
                }
                else
                {
                    Intent intent = new Intent(mActivity, PlayerActivity.class);
                    intent.putExtra("key_file_path", mFileList.get(pos).getPath());
                    startActivity(intent);
                }
            }
        });

        //========= OnLongClickListener
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // Long presses only act inside a folder; on the top level's folder rows nothing
                // happens.
                if (mCurrentFolder != null)
                {
                    mTargetFile = mFileList.get(pos);
                    actionEdit();
                }
                // Returning true marks the long press as handled even when nothing was done, so
                // the ordinary item click does not fire as well.
                return true;
            }
        });

        //========= Initialize file list
        mFolderList = new ArrayList<File>();
        // Both lists must exist before reload, which clears them first.
        mFileList = new ArrayList<File>();

        //========= Initialize current folder
        mCurrentFolder = null;  // Means it's at root.

        //========= Load files in this folder
        reload();

        //========= Set color
        recolorAll();

        //========= Show review request
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Each onViewCreated reads this counter and stores it plus one while it is at most 10.
        // Trace: the first run reads 0 and writes 1; the sixth reads 5 and shows the dialog; the
        // eleventh reads 10 and writes 11. After that it stops changing, so the request can appear
        // only once.
        int count = sharedPref.getInt("key_start_count", 0);
        if (count == 5)
        {
            MessageDialogFragment dialog = MessageDialogFragment.newInstance
                (
                1,
                R.drawable.ic_settings_write_review,
                getString(R.string.review_request),
                getString(R.string.review_request_message),
                getString(R.string.support_you),
                getString(R.string.no_thanks)
                );
            dialog.setCancelable(false);
            dialog.setDialogListener(this);
            // Back presses and outside taps do not dismiss it. The answer reaches onDialogAction
            // under this same tag string, so both places must use the same resource.
            dialog.show(mActivity.getFragmentManager(), getString(R.string.review_request));
        }
        if (count <= 10)
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("key_start_count", ++count);
            editor.apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setTitle()
    {
        // Color entry 2 from ColorDataManager is used as a hex string for the title text.
        String hexColor = ColorDataManager.getColorData(mActivity, 2);
        // An #AARRGGBB value has length 9, and substring(3, 9) skips the '#' and the two alpha
        // digits. For example, "#80FF0000" becomes "#FF0000", so the font tag gets a plain RGB
        // color.
        if (hexColor.length() > 7)
        {
            // It has alpha, when color for textview is #AARRGGBB.
            hexColor = "#" + hexColor.substring(3, 9);
        }
        // The app name is the title at the top level; inside a folder that folder's name replaces
        // it.
        String title = getString(R.string.app_name);
        if (mCurrentFolder != null)
        {
            title = mCurrentFolder.getName();
        }
        mActivity.setTitle(Html.fromHtml("<font color=\"" + hexColor + "\">" + title + "</font>"));
    }

    /**
     * Setting mCurrentFolder first makes reload take its folder branch and makes setTitle show the
     * folder name.
     */
    private void goForward(File folder)
    {
        mCurrentFolder = folder;
        reload();  // Load files in this folder
    }

    /**
     * Inside a folder it goes back to the top level and returns true. At the top level the first
     * press sets mFinish, shows a toast and returns true; a second press within 2000 ms clears
     * mFinish and returns false. Otherwise the delayed task clears the flag, so the next press
     * counts as a first press again.
     */
    public boolean goBack()
    {
        if (mCurrentFolder == null)
        {
            // We are going back from root.
            if (mFinish)
            {
                mFinish = false;
            }
            else {
                mFinish = true;
                Toast.makeText(mActivity, R.string.tap_again, Toast.LENGTH_SHORT).show();
                // A Handler made this way uses the calling thread's looper, so the reset runs on
                // the same thread as the back press.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        mFinish = false;
                    }
                }, 2000);
            }
            return mFinish;
        }
        else
        {
            // Going back rebuilds both lists from the media queries instead of reusing the earlier
            // ones.
            mCurrentFolder = null;
            reload();
            return true;
        }
    }

    /**
     * Color entry 7 goes through Color.parseColor, which throws IllegalArgumentException on a
     * string it cannot parse.
     */
    private void recolorAll()
    {
        mRootView.setBackgroundColor(Color.parseColor(ColorDataManager.getColorData(mActivity, 7)));
    }

    /**
     * Both lists are emptied first, so nothing from the previous level survives. At the top level
     * the adapter receives mFolderList; inside a folder it receives mFileList.
     */
    private void reload()
    {
        //========= Initialize
        mFileList.clear();
        mFolderList.clear();

        if (mCurrentFolder == null)
        {
            //========= Load video and audio files
            Cursor cursor = null;

            //========= Get Settings Preferences
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity);
            boolean musicfile;
            musicfile = sharedPref.getBoolean("key_music_file", true);
            boolean hiddenfolder;
            // By default music files are included and hidden folders are excluded.
            hiddenfolder = sharedPref.getBoolean("key_hidden_folder", false);

            try
            {
                // Asks for the path column of every external video entry, sorted by path. A
                // SecurityException is printed and leaves cursor null, which every branch below
                // treats as no results.
                cursor = mActivity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Video.Media.DATA }, null, null, MediaStore.Video.Media.DATA + " ASC");
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
            }

            // In navigation mode name picks a single media kind. In the default branch videos are
            // always read, and audio only when the music setting is on.
            if(fromnav){
                if(name.equals("video")) {
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                            // Keeps only paths for which getFileType returns 2, skipping files
                            // that no longer exist and files whose folder is named Notifications
                            // or Ringtones.
                            if (MyUtil.getFileType(path) == 2) {
                                File file = new File(path);
                                if (file.exists()) {
                                    // Add the file into this app's list
                                    File parentFolder = file.getParentFile();

                                    String folderName = parentFolder.getName();
                                    if(!folderName.equals("Notifications") && !folderName.equals("Ringtones")){
                                        mFileList.add(file);
                                        // A file is added even when its dot-named folder is left
                                        // out, so mFileList can hold files whose folder row is not
                                        // shown.
                                        if (!mFolderList.contains(parentFolder)) {
                                            // Add the folder too, only if it doesn't have the folder.
                                            // If the hidden folder option is off, do not
                                            // add any folders which name with "." (dot).
                                            if (hiddenfolder || !parentFolder.getName().startsWith(".")) {
                                                mFolderList.add(parentFolder);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        cursor.close();
                    }
                }

                else if(name.equals("Audio")){
                    // The video cursor is not read for the audio list.
                    if (cursor != null) cursor.close();
                    try {
                        // The audio query uses the Video.Media.DATA name; both it and the audio
                        // column resolve to MediaColumns.DATA, the file path column.
                        cursor = mActivity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Video.Media.DATA}, null, null, MediaStore.Video.Media.DATA + " ASC");
                    } catch (SecurityException e) {
                        // The video cursor is closed by now, so nothing is read.
                        cursor = null;
                        e.printStackTrace();
                    }

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                            // Audio results keep only paths for which getFileType returns 3, with
                            // the same existence, folder name and hidden folder checks as the
                            // video loop.
                            if (MyUtil.getFileType(path) == 3) {
                                File file = new File(path);
                                if (file.exists()) {
                                    // Add the file into this app's list
                                    File parentFolder = file.getParentFile();

                                    String folderName = parentFolder.getName();
                                    if(!folderName.equals("Notifications") && !folderName.equals("Ringtones")){
                                        mFileList.add(file);
                                        if (!mFolderList.contains(parentFolder)) {
                                            // Add the folder too, only if it doesn't have the folder.
                                            // If the hidden folder option is off, do not
                                            // add any folders which name with "." (dot).
                                            if (hiddenfolder || !parentFolder.getName().startsWith(".")) {
                                                mFolderList.add(parentFolder);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        cursor.close();
                    }
                }


            }


            else {
                // The video cursor is read first, so its files and folders come before any audio
                // ones in the lists.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        if (MyUtil.getFileType(path) == 2) {
                            File file = new File(path);
                            if (file.exists()) {
                                // Add the file into this app's list
                                File parentFolder = file.getParentFile();

                                String folderName = parentFolder.getName();
                                if(!folderName.equals("Notifications") && !folderName.equals("Ringtones")){
                                    mFileList.add(file);
                                    if (!mFolderList.contains(parentFolder)) {
                                        // Add the folder too, only if it doesn't have the folder.
                                        // If the hidden folder option is off, do not
                                        // add any folders which name with "." (dot).
                                        if (hiddenfolder || !parentFolder.getName().startsWith(".")) {
                                            mFolderList.add(parentFolder);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    cursor.close();
                }

                // The cursor variable is reused for the audio query, because the video cursor has
                // already been closed.
                if (musicfile) {
                    try {
                        cursor = mActivity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Video.Media.DATA}, null, null, MediaStore.Video.Media.DATA + " ASC");
                    } catch (SecurityException e) {
                        // The video cursor is closed by now, so nothing is read.
                        cursor = null;
                        e.printStackTrace();
                    }

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                            if (MyUtil.getFileType(path) == 3) {
                                File file = new File(path);
                                if (file.exists()) {
                                    // Add the file into this app's list
                                    File parentFolder = file.getParentFile();

                                    String folderName = parentFolder.getName();
                                    if(!folderName.equals("Notifications") && !folderName.equals("Ringtones")){

                                        mFileList.add(file);
                                        if (!mFolderList.contains(parentFolder)) {
                                            // Add the folder too, only if it doesn't have the folder.
                                            // If the hidden folder option is off, do not
                                            // add any folders which name with "." (dot).
                                            if (hiddenfolder || !parentFolder.getName().startsWith(".")) {
                                                mFolderList.add(parentFolder);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        cursor.close();
                    }
                }
            }
            //========= Show folders
            mListView.setAdapter(new MainAdapter(mActivity, mFolderList));
            Log.e("Hell", "0");
        }
        else
        {
            // Inside a folder mFileList is replaced rather than refilled, with what
            // SearchFileManager returns for the folder path; the click handlers then index this
            // new list.
            Log.e("Hell", "1");
            //========= Show files in the folder
            mFileList = SearchFileManager.searchFiles(mActivity, mCurrentFolder.getPath());
            mListView.setAdapter(new MainAdapter(mActivity, mFileList));
        }
        // Runs on every reload so the title follows mCurrentFolder.
        setTitle();
    }

    /**
     * reload alone leaves the background color as it was; this also reapplies it.
     */
    public void actionReload()
    {
        reload();
        recolorAll();
    }

    /**
     * The menu order fixes the indexes that onDialogAction receives under the edit tag: 0 renames
     * and 1 deletes. Reordering these lines needs the switch there changed to match.
     */
    private void actionEdit()
    {
        List<String> menus = new ArrayList<String>();
        menus.add(getString(R.string.edit_rename));
        menus.add(getString(R.string.edit_delete));
        ListDialogFragment dialog = ListDialogFragment.newInstance
            (
            R.drawable.ic_edit, getString(R.string.edit), menus
            );
        dialog.setDialogListener(this);
        dialog.show(getFragmentManager(), getString(R.string.edit));
    }

    private void onClickRename()
    {
        String fileName = mTargetFile.getName();
        // The field is prefilled after MyUtil.replaceLast removes "." plus the getExtension
        // result, so the user edits only the base name; renameFile adds the extension back.
        EditTextDialogFragment dialog = EditTextDialogFragment.newInstance
            (
            R.drawable.ic_edit_rename,
            getString(R.string.edit_rename),
            getString(R.string.enter_new_name),
            MyUtil.replaceLast(fileName, "." + MyUtil.getExtension(fileName), "")
            );
        dialog.setDialogListener(this);
        dialog.show(mActivity.getFragmentManager(), getString(R.string.edit_rename));
    }

    private void renameFile(String newName)
    {
        // The old extension is always appended, so a rename cannot change it. If getExtension
        // gives "mp4" for "clip.mp4", entering "holiday" targets holiday.mp4 in the current
        // folder.
        File newFile = new File(mCurrentFolder.getPath(), newName + "." + MyUtil.getExtension(mTargetFile.getName()));
        // The typed name is checked before any file system change; an empty or rejected name only
        // shows an error dialog.
        if (newName.isEmpty() || MyUtil.isBadFileName(newName))
        {
            MessageDialogFragment dialog = MessageDialogFragment.newInstance
                (
                0,
                R.drawable.ic_common_error,
                getString(R.string.bad_file_name),
                getString(R.string.bad_file_name_message)
                );
            dialog.setDialogListener(this);
            dialog.show(mActivity.getFragmentManager(), getString(R.string.bad_file_name));
        }
        else
        {
            // An existing file with the target name is never overwritten; an error dialog is shown
            // instead.
            if (newFile.exists())
            {
                MessageDialogFragment dialog = MessageDialogFragment.newInstance
                    (
                    0,
                    R.drawable.ic_common_error,
                    getString(R.string.error),
                    getString(R.string.file_same_name)
                    );
                dialog.setDialogListener(this);
                dialog.show(mActivity.getFragmentManager(), getString(R.string.error));
            }
            else
            {
                // renameTo reports failure by returning false. Only success reloads, so after a
                // failure the old name stays listed.
                if (mTargetFile.renameTo(newFile))
                {
                    Toast.makeText(mActivity, R.string.succeed, Toast.LENGTH_SHORT).show();
                    reload();
                }
                else
                {
                    Toast.makeText(mActivity, R.string.cannot_edit, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void onClickDelete()
    {
        MessageDialogFragment dialog = MessageDialogFragment.newInstance
            (
            1,
            R.drawable.ic_edit_delete,
            getString(R.string.edit_delete),
            getString(R.string.are_you_sure)
            );
        dialog.setDialogListener(this);
        dialog.show(mActivity.getFragmentManager(), getString(R.string.edit_delete));
    }

    /**
     * Runs after the delete confirmation. It checks the current name with the same rules as a new
     * name before trying File.delete; success reloads the list and failure shows a toast.
     */
    private void deleteFile()
    {
        String fileName = mTargetFile.getName();
        if (fileName.isEmpty() || MyUtil.isBadFileName(fileName))
        {
            MessageDialogFragment dialog = MessageDialogFragment.newInstance
                (
                0,
                R.drawable.ic_common_error,
                getString(R.string.bad_file_name),
                getString(R.string.bad_file_name_message)
                );
            dialog.setDialogListener(this);
            dialog.show(mActivity.getFragmentManager(), getString(R.string.bad_file_name));
        }
        else
        {
            if (mTargetFile.delete())
            {
                Toast.makeText(mActivity, R.string.succeed, Toast.LENGTH_SHORT).show();
                reload();
            }
            else
            {
                Toast.makeText(mActivity, R.string.cannot_edit, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //============================================================================== Dialog Action
    @Override
    public void onDialogAction(String tag, Object obj)
    {
        // Every dialog here reports back through this method, and the tag given to show() picks
        // the branch. obj is a button id for message dialogs, a menu index for the list dialog and
        // the typed text for the rename dialog.
        if (tag.equals(getString(R.string.review_request)))
        {
            if ((int)obj == DialogInterface.BUTTON_POSITIVE)
            {
                // The package name builds both the store URL and the web URL below.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getActivity().getPackageName()));
                // Without a store app, the same page opens on the web.
                if (intent.resolveActivity(getActivity().getPackageManager()) == null)
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                startActivity(intent);
            }
        }
        else if (tag.equals(getString(R.string.edit)))
        {
            // Indexes follow the menu built in actionEdit; any other index does nothing.
            switch ((int) obj)
            {
                case 0:
                    onClickRename();
                    break;
                case 1:
                    onClickDelete();
                    break;
            }
        }
        else if (tag.equals(getString(R.string.edit_rename)))
        {
            // The text arrives without an extension; renameFile checks it and appends the old
            // extension.
            renameFile((String) obj);
        }
        else if (tag.equals(getString(R.string.edit_delete)))
        {
            // Only the positive button deletes the file. Any other choice leaves it in place.
            if ((int)obj == DialogInterface.BUTTON_POSITIVE)
            {
                deleteFile();
            }
        }
    }
    //========================================================================== Dialog Action End
}
