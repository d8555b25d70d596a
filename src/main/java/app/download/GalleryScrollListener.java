/*
 * Hides the host activity's action bar after a downward scroll and shows it after any other
 * scroll, for the image gallery's list. onScrolled records the last direction in the fragment's
 * shared scrolledDown flag, and onScrollStateChanged acts on it. The host must be a HomeActivity,
 * or the cast fails.
 */
package app.download;

import androidx.recyclerview.widget.RecyclerView;

import com.dornerex.downloader.HomeActivity;

public class GalleryScrollListener extends RecyclerView.OnScrollListener {

    public final ImageGalleryFragment fragment;

    public GalleryScrollListener(ImageGalleryFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Uses the direction of the last scroll step; a step of dy 0 counts as not down, so the
        // bar is shown.
        if (fragment.scrolledDown) {
            ((HomeActivity) fragment.getActivity()).getSupportActionBar().hide();
        } else {
            ((HomeActivity) fragment.getActivity()).getSupportActionBar().show();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Positive dy means the content moved up under a downward swipe; for dy 12 the flag
        // becomes true, for dy -5 or 0 it becomes false.
        if (dy > 0) {
            fragment.scrolledDown = true;
        } else {
            fragment.scrolledDown = false;
        }
    }
}
