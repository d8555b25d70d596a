/*
 * Shows the saved images as a two-column grid, newest first, or an empty-state layout when there
 * are none. It reads the ".Insta/.Image" folder on external storage, keeps the files that
 * ImageFileFilter accepts, and sorts them with ImageAgeComparator. The paths go to ImageAdapter,
 * and GalleryScrollListener uses the scrolledDown field to hide and show the action bar.
 */
package app.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.gallery.ImageAdapter;

import com.dornerex.downloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ImageGalleryFragment extends Fragment {
    /**
     * Direction of the last scroll step, written and read by GalleryScrollListener.
     */
    public boolean scrolledDown;
    public File imageDir;
    public Context context;
    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;

    public ImageGalleryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("onCreateView: ", "onCreateView: " + savedInstanceState);
        View rootView = inflater.inflate(R.layout.image_recyclerview, container, false);
        context = getActivity();
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyLayout = rootView.findViewById(R.id.emptyLayout);
        // The empty layout is shown by default and is only swapped for the grid when at least one
        // image is found.
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        GridLayoutManager glm = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(glm);

        // Must match the folder ImageDownloadClickListener writes into, or saved images will not
        // appear here.
        imageDir = new File(Environment.getExternalStorageDirectory().toString() + "/.Insta/" + ".Image");
        Log.d("JORDAN", "JORDAN: " + imageDir);
        File[] imagefiles = imageDir.listFiles();

        // A missing, unreadable or empty folder gives null or an empty array here, and the default
        // empty layout stays on screen.
        if (imagefiles == null || imagefiles.length == 0) {

        } else {
            ArrayList<String> images = new ArrayList();
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            // The folder is listed again through the filter, so only accepted files take part in
            // the sort and the grid.
            imagefiles = imageDir.listFiles(new ImageFileFilter(this));
            if (imagefiles != null) {
                // Ascending age order: times 100, 300 and 200 sort to 100, 200, 300, and the
                // reverse below turns that into 300, 200, 100.
                Arrays.sort(imagefiles, new ImageAgeComparator(this));
            }

            for (File file : imagefiles) {
                images.add(file.getAbsolutePath());
            }

            // Files can exist and still all fail the filter, so emptiness is checked again on the
            // filtered list.
            if (images.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // newest first
                Collections.reverse(images);
                // The adapter also gets the grid and empty layout.
                ImageAdapter ia = new ImageAdapter(context, images, recyclerView, emptyLayout);
                recyclerView.setAdapter(ia);
                recyclerView.addOnScrollListener(new GalleryScrollListener(this));
            }


        }
        return rootView;
    }
}
