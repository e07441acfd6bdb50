/*
 * Builds a coloured list view over the player's playlist, and PlayerFragment supplies both the
 * files and the index to highlight. A tap first moves PlayerFragment to the tapped position and
 * prepares its player again. It then moves the adapter's highlight and redraws the rows, so the
 * list and the player show the same index.
 */
package sollebex.nikunj.karasava.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import sollebex.nikunj.karasava.R;
import sollebex.nikunj.karasava.adapter.PlaylistAdapter;
import sollebex.nikunj.karasava.entity.ColorDataManager;
import sollebex.nikunj.karasava.util.Constants;

/**
 * Lists the files of the playing folder and marks the one playing. A tap plays that file.
 */
public class PlaylistFragment extends Fragment implements Constants {
    /**
     * One shared instance, made on the first getInstance call, so every caller gets the same
     * fragment.
     */
    private static PlaylistFragment sInstance;

    private PlaylistAdapter mPlaylistAdapter;

    public static PlaylistFragment getInstance() {
        if (sInstance == null) {
            sInstance = new PlaylistFragment();
        }
        return sInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_main, container, false);
        // The background is stored colour entry 7 from ColorDataManager, and Color.parseColor
        // throws IllegalArgumentException if that text is not a colour string.
        listView.setBackgroundColor(Color.parseColor(ColorDataManager.getColorData(getActivity(), 7)));

        final PlayerFragment playerFragment = PlayerFragment.getInstance();
        // The first highlight is the player's index at the time the view is created.
        mPlaylistAdapter = new PlaylistAdapter(getActivity(), playerFragment.getPlaylist(),
                playerFragment.getCurrentIndex());
        listView.setAdapter(mPlaylistAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playerFragment.setCurrentIndex(position);
                playerFragment.prepareMediaPlayer();
                mPlaylistAdapter.updateCurrentIndex(position);
                // Rebinds the visible rows so that the old highlight goes and the new one shows.
                mPlaylistAdapter.notifyDataSetChanged();
            }
        });
        return listView;
    }
}
