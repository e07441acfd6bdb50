/*
 * Binds a list of File objects to list_main rows, each showing a name, a count or size line, a
 * date line and an icon or thumbnail. Folder rows show how many media files they hold; other rows
 * show duration and size. Rows are recycled through a ViewHolder stored in the view's tag. Video
 * thumbnails are fetched on a separate thread by ThumbnailHandler, which queries MediaStore and
 * sends the bitmap back to the holder only if it still shows the same file. Display settings come
 * from the default preferences and are read again on each bind.
 */
package sollebex.nikunj.karasava.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import sollebex.nikunj.karasava.R;
import sollebex.nikunj.karasava.entity.ColorDataManager;
import sollebex.nikunj.karasava.entity.VideoDataManager;
import sollebex.nikunj.karasava.util.Constants;
import sollebex.nikunj.karasava.util.MyUtil;

public class MainAdapter extends ArrayAdapter<File> implements Constants {

    private Context mContext;
    /**
     * Static, so every adapter and every ThumbnailHandler constructor write this same field, each
     * time with an inflater from the context passed in most recently.
     */
    private static LayoutInflater mInflater = null;
    public MainAdapter(Context context, List<File> objects) {
        super(context, R.layout.list_main, objects);
        Log.e("objectsv",objects+":");
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A holder is created on every call, but on reuse it is replaced by the one in the view's
        // tag; only the inflate path keeps this new object.
        ViewHolder _viewHolder = new ViewHolder();

        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.list_main, parent, false);

            _viewHolder.fileImage = convertView.findViewById(R.id.file_image);
            _viewHolder.fileThumbnail = convertView.findViewById(R.id.file_thumbnail);
            _viewHolder.fileName = convertView.findViewById(R.id.file_name);
            _viewHolder.fileSize = convertView.findViewById(R.id.file_size);
            _viewHolder.fileLastModified = convertView.findViewById(R.id.file_last_modified);
            _viewHolder.markPin = convertView.findViewById(R.id.mark_pin);

            // Text colors and the pin tint are set only when a row is first inflated, so recycled
            // rows keep the colors from that time. parseColor accepts #RRGGBB or #AARRGGBB
            // strings.
            String colorPrimaryText = ColorDataManager.getColorData(mContext, 5);
            String colorSecondaryText = ColorDataManager.getColorData(mContext, 6);

            _viewHolder.fileName.setTextColor(Color.parseColor(colorPrimaryText));
            _viewHolder.fileSize.setTextColor(Color.parseColor(colorSecondaryText));
            _viewHolder.fileLastModified.setTextColor(Color.parseColor(colorSecondaryText));


            _viewHolder.markPin.setBackground(MyUtil.getColoredDrawable(mContext, R.drawable.ic_mark_pin, 4));

            convertView.setTag(_viewHolder);
        } else {

            _viewHolder = (ViewHolder) convertView.getTag();
        }

        final File file = getItem(position);
        if(file != null) {
            // Storing the file in the holder lets a late thumbnail result check whether the row
            // still shows that file.
            _viewHolder.file = file;
            _viewHolder.fileName.setText(file.getName());

            // Read on every bind, so a changed setting shows on the next redraw without rebuilding
            // the adapter.
            SharedPreferences _sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            boolean _showMusicFiles = _sharedPref.getBoolean("key_music_file", true);
            boolean _showThumbnails = _sharedPref.getBoolean("key_show_thumbnails", true);

            int _fileType = MyUtil.getFileType(file);

            // 1 = folder, 2 = video, 3 = music
            if(_fileType == 1) {
                int _numFiles = 0;
                // Counts only the children that are videos, plus music when key_music_file is on
                // (the default is true). Other files and subfolders are not counted, nor is anything
                // in a folder that cannot be listed.
                String[] childFileNames = file.list();
                // For example, a folder holding one video, one music file and one other file shows
                // "2 item", or "1 item" with key_music_file off.
                for(String childFileName : childFileNames != null ? childFileNames : new String[0]) {
                    int _mediaType = MyUtil.getFileType(childFileName);

                    if(_mediaType == 2) {
                        _numFiles += 1;
                    } else if(_showMusicFiles && _mediaType == 3) {
                        _numFiles += 1;
                    }
                }

                String itemCount =_numFiles + " " + mContext.getString(R.string.item);
                _viewHolder.fileSize.setText(itemCount);
                _viewHolder.fileLastModified.setText("");
            } else {

                String _lastModified = (String) DateFormat.format("yyyy/MM/dd kk:mm", file.lastModified());
                // Non-folder rows show the duration from VideoDataManager next to a formatted byte
                // size, with the last-modified date and time on the second line.
                _viewHolder.fileSize.setText(VideoDataManager.getVideoDuration(mContext, file.getPath()) + " / " + MyUtil.getFileSize(file.length()));
                _viewHolder.fileLastModified.setText(_lastModified);
            }

            // A video icon goes in as the background with the image cleared; a music icon is set
            // as the image.
            if(_fileType == 2) {
                _viewHolder.fileImage.setBackground(MyUtil.getColoredDrawableBynikss(mContext, R.drawable.ic_file_type_video));
                _viewHolder.fileImage.setImageDrawable(null);

            }else if(_fileType == 3) {
                _viewHolder.fileImage.setImageDrawable(MyUtil.getColoredDrawableBynikss(mContext, R.drawable.audio));

            }


            // With thumbnails on, every row hides fileImage and uses fileThumbnail. Folders and
            // music files get fixed icons, and videos get a picture loaded in the background.
            if(_showThumbnails) {
                _viewHolder.fileImage.setVisibility(View.GONE);
                _viewHolder.fileThumbnail.setVisibility(View.VISIBLE);

                Log.e("else","else");

                if(_fileType == 1) {

                    _viewHolder.fileThumbnail.setImageDrawable(MyUtil.getColoredDrawableBynikss(mContext, R.drawable.folder));
                    Log.e("else 1","else 1");

                }
                if(_fileType == 2) {

                    Log.e("else 2","else 2");
                    // Each bind of a video row starts its own thread. The bitmap comes back
                    // through the handler, which was created on the binding thread, so the view is
                    // updated on that thread. The row shows no picture until then.
                    _viewHolder.fileThumbnail.setImageDrawable(null);
                    new Thread(new ThumbnailHandler(mContext, file, _viewHolder)).start();

                    _viewHolder.fileImage.setVisibility(View.GONE);
                    _viewHolder.fileThumbnail.setVisibility(View.VISIBLE);
                    // The clear background keeps only the loaded bitmap visible once it arrives.
                    _viewHolder.fileThumbnail.setBackgroundColor(mContext.getResources().getColor(R.color.clear));
                } else if(_fileType == 3) {
                    Log.e("else if","else if");

                    _viewHolder.fileThumbnail.setImageDrawable(MyUtil.getColoredDrawableBynikss(mContext, R.drawable.audio));
                }
            } else {
                Log.e("else","else");

                // With thumbnails off, folders still use the thumbnail view with the folder icon.
                // All other rows switch back to fileImage.
                if(_fileType == 1) {
                    _viewHolder.fileImage.setVisibility(View.GONE);
                    _viewHolder.fileThumbnail.setVisibility(View.VISIBLE);

                    _viewHolder.fileThumbnail.setImageDrawable(MyUtil.getColoredDrawableBynikss(mContext, R.drawable.folder));
                } else {
                    _viewHolder.fileImage.setVisibility(View.VISIBLE);
                    _viewHolder.fileThumbnail.setVisibility(View.GONE);
                }
            }


        }

        return convertView;
    }

    private class ViewHolder {
        ImageView fileImage;
        ImageView fileThumbnail;
        TextView fileName;
        TextView fileSize;
        TextView fileLastModified;
        ImageView markPin;
        File file;
    }

    /**
     * One object is both the worker thread's Runnable and the Handler that receives its message.
     * As a result, mBitmap written in run is read in handleMessage on the thread that created the
     * handler. Each instance serves one bind of one file.
     */
    private static class ThumbnailHandler extends Handler implements Runnable {

        private Context mContext;
        private File mFile;
        private ViewHolder mViewHolder;
        private Bitmap mBitmap;

        private ThumbnailHandler(Context context, File file, ViewHolder viewHolder) {
            mContext = context;
            mFile = file;
            mViewHolder = viewHolder;
            // Also overwrites the adapter's static inflater with one from this context.
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    // A row rebound to another file in the meantime keeps its own picture.
                    if(mBitmap != null && mFile.equals(mViewHolder.file)) {
                        mViewHolder.fileThumbnail.setImageBitmap(mBitmap);
                    }

                    break;
            }
        }

        @Override
        public void run() {
            ContentResolver contentResolver = mContext.getContentResolver();
            // Looks up the MediaStore row whose _data column equals the file path exactly,
            // fetching only its _id.
            Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data = ?", new String[] { mFile.getPath() }, null);

            if((cursor != null) && (cursor.moveToFirst())) {
                // The cursor is closed once the id is read, before the slower thumbnail calls.
                long fileId = cursor.getLong(cursor.getColumnIndex("_id"));
                cursor.close();

                // Tries MINI_KIND first. If that returns null or a portrait bitmap, such as 320 by
                // 480, it falls back to MICRO_KIND. The message is sent even if both return null,
                // and handleMessage then leaves the row unchanged.
                mBitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, fileId, MediaStore.Video.Thumbnails.MINI_KIND, null);
                if(mBitmap == null || mBitmap.getWidth() < mBitmap.getHeight()) {
                    mBitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, fileId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                }

                this.sendEmptyMessage(0);
            } else {
                // A file that MediaStore does not list gets insertThumbnail and no message, so
                // this bind leaves its thumbnail blank.
                if(cursor != null) {
                    cursor.close();
                }
                MyUtil.insertThumbnail(mContext, mFile);
            }
        }
    }
}
