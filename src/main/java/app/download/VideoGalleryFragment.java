/*
 * Shows the saved videos as a two-column grid, newest first, or an empty-state layout when there
 * are none. It reads the ".Insta/.Video" folder on external storage, keeps ".3gp" and ".mp4"
 * files, and sorts them by age. Each file is wrapped in a MediaFile before the list goes to
 * VideoAdapter. An inline scroll listener hides and shows the action bar the way
 * GalleryScrollListener does, using this fragment's own scrolledDown flag.
 */
package app.download;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.MediaFile;
import app.media.gallery.VideoAdapter;

import com.dornerex.downloader.HomeActivity;
import com.dornerex.downloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class VideoGalleryFragment extends Fragment {
    /**
     * Direction of the last scroll step, set by the inline listener's onScrolled and read when the
     * scroll state changes.
     */
    public boolean scrolledDown;
    public File videoDir;

    public VideoGalleryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("onCreateView: ", "onCreateView: " + savedInstanceState);
        View rootView = inflater.inflate(R.layout.video_recyclerview, container, false);
        FragmentActivity context = getActivity();
        ArrayList<MediaFile> videos = new ArrayList();
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view_video);
        LinearLayout emptyLayout = rootView.findViewById(R.id.emptyLayout);
        // The empty layout is the default and is replaced by the grid only when at least one video
        // passes the filter.
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        // Must match the folder VideoDownloadClickListener writes into, or downloads will not
        // appear in this grid.
        videoDir = new File(Environment.getExternalStorageDirectory().toString() + "/.Insta/" + ".Video");
        Log.d("JORDAN", "JORDAN: " + videoDir);
        File[] videofiles = videoDir.listFiles();

        // A missing, unreadable or empty folder gives null or an empty array, so the empty layout
        // stays.
        if (videofiles == null || videofiles.length == 0) {
        } else {
            if (!videoDir.exists()) {
                videoDir.mkdirs();
            }
            // Listing again through the filter drops files not ending in ".3gp" or ".mp4" before
            // the sort.
            videofiles = videoDir.listFiles(new VideoFileFilter(this));
            if (videofiles != null) {
                // Ascending age order, so the reverse below puts the most recently modified video
                // first.
                Arrays.sort(videofiles, new VideoAgeComparator(this));
            }
            for (File video : videofiles) {
                // Each video gets its own MediaFile with only the file set.
                MediaFile videoFile = new MediaFile();
                videoFile.file = video;

                videos.add(videoFile);
            }
            Log.e("df", "Hello");

            // All files can be filtered out, leaving this list empty even though the folder had
            // entries.
            if (videos.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // newest first
                Collections.reverse(videos);
                VideoAdapter mediaAdapter = new VideoAdapter(context, videos, recyclerView, emptyLayout);
                recyclerView.setAdapter(mediaAdapter);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // The host must be a HomeActivity; the bar hides only when the last step
                        // went down.
                        if (scrolledDown) {
                            ((HomeActivity) getActivity()).getSupportActionBar().hide();
                        } else {
                            ((HomeActivity) getActivity()).getSupportActionBar().show();
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // dy 8 marks the scroll as downward; dy 0 or negative clears it, so the
                        // bar comes back.
                        if (dy > 0) {
                            scrolledDown = true;
                        } else {
                            scrolledDown = false;
                        }
                    }
                });
            }
        }
        return rootView;
    }
}
