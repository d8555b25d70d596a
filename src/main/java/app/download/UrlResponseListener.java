/*
 * Takes a successful lookup's JSON and turns it into a download choice on the DownloadFragment. It
 * stores the image address, and the video address for videos, in the fragment's fields. It shows
 * only the video or only the image option, attaching click listeners that read those fields later.
 * Any missing or mistyped key ends in a "nothing found" toast instead.
 */
package app.download;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlResponseListener implements Response.Listener<String> {

    public final DownloadFragment fragment;
    public final ProgressDialog dialog;

    public UrlResponseListener(DownloadFragment fragment, ProgressDialog progressDialog) {
        this.fragment = fragment;
        this.dialog = progressDialog;
    }

    /**
     * Reads the post from graphql.shortcode_media and offers its video, or else its image, for
     * download.
     */
    @Override
    public void onResponse(String response) {
        // The spinner is dismissed before parsing, so it closes whether or not the JSON holds
        // media.
        dialog.dismiss();
        try {
            JSONObject media = new JSONObject(response).getJSONObject("graphql").getJSONObject("shortcode_media");
            boolean isVideo = media.getBoolean("is_video");
            // display_url is stored for every post, videos included, while video_url is read only
            // when is_video is true and is null otherwise.
            fragment.imageUrl = media.getString("display_url");
            fragment.videoUrl = isVideo ? media.getString("video_url") : null;
            fragment.videoLayout.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            fragment.imageLayout.setVisibility(isVideo ? View.GONE : View.VISIBLE);
            fragment.videoLayout.setOnClickListener(new VideoDownloadClickListener(fragment));
            fragment.imageLayout.setOnClickListener(new ImageDownloadClickListener(fragment));
            // Revealing the progress layout is the last step, so it shows only when every key
            // above was read without a JSONException.
            fragment.progressLayout.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            Toast.makeText(fragment.getActivity(), "No Video or Photo found in this URL", Toast.LENGTH_SHORT).show();
        }
    }
}
