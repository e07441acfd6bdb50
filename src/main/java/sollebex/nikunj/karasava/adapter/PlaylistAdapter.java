/*
 * Binds playlist entry names to list_playlist rows, marking the row at the current index with the
 * "on" icon and every other row with the "off" icon. The index is set at construction and replaced
 * by updateCurrentIndex. That method does not redraw the list, so the marker moves only when the
 * rows are bound again.
 */
package sollebex.nikunj.karasava.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sollebex.nikunj.karasava.R;
import sollebex.nikunj.karasava.entity.ColorDataManager;
import sollebex.nikunj.karasava.util.Constants;
import sollebex.nikunj.karasava.util.MyUtil;

public class PlaylistAdapter extends ArrayAdapter<String> implements Constants {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Compared with each row's position. A value outside the list's range, such as -1, marks no
     * row.
     */
    private int mCurrentIndex;
    public PlaylistAdapter(Context context, List<String> objects, int currentIndex) {
        super(context, R.layout.list_playlist, objects);

        mContext = context;
        mCurrentIndex = currentIndex;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder _viewHolder;

        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.list_playlist, parent, false);

            _viewHolder = new ViewHolder();
            _viewHolder.fileImage = convertView.findViewById(R.id.file_image);
            _viewHolder.fileName = convertView.findViewById(R.id.file_name);
            // The text color is set only when a row is inflated; recycled rows keep it.
            _viewHolder.fileName.setTextColor(Color.parseColor(ColorDataManager.getColorData(mContext, 5)));

            convertView.setTag(_viewHolder);
        } else {
            _viewHolder = (ViewHolder) convertView.getTag();
        }

        // The marker is set on every bind, so a recycled row never keeps the icon from its
        // previous position.
        if(mCurrentIndex == position) {
            _viewHolder.fileImage.setBackground(MyUtil.getColoredDrawableBynikss(mContext, R.drawable.ic_playlist_on));
        } else {
            _viewHolder.fileImage.setBackground(MyUtil.getColoredDrawableBynikss(mContext, R.drawable.ic_playlist_off));
        }

        _viewHolder.fileName.setText(getItem(position));

        return convertView;
    }

    public void updateCurrentIndex(int currentIndex) {
        // Takes effect only for rows bound after this call.
        mCurrentIndex = currentIndex;
    }

    private class ViewHolder {
        ImageView fileImage;
        TextView fileName;
    }
}
