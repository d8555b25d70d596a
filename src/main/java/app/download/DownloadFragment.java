/*
 * Lets the user paste or type a post link, spends coins through a consume dialog, checks storage
 * permission and then looks the post up over the network. startDownload checks the text against
 * the configured post address and connectivity, then sends one Volley request to the link's
 * "?__a=1" form. UrlResponseListener and UrlErrorListener get this fragment and the spinner
 * dialog. The response listener fills imageUrl and videoUrl and shows the matching option, whose
 * click listeners read those fields and urlInput back from this fragment.
 */
package app.download;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.main.iab.billing.CoinWallet;
import app.main.iab.billing.CoinWallet.ConsumeCallback;

import com.dornerex.downloader.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import common.util.JsonUtils;

import java.io.File;
import java.util.regex.Pattern;

/**
 * The public view fields and URL fields are the state shared with the listener classes, so they
 * must be set in onCreateView before any lookup answers.
 */
public class DownloadFragment extends Fragment {
    /**
     * Media addresses from the last successful lookup; they are null until a response arrives and
     * are reset before each new lookup.
     */
    public String imageUrl, videoUrl;
    public EditText urlInput;
    public RelativeLayout progressLayout;
    public LinearLayout videoLayout, imageLayout;
    public ImageView videoIcon, imageIcon;

    /**
     * Both URLs start as null, so no download option has anything to fetch before a lookup
     * succeeds.
     */
    public DownloadFragment() {
        imageUrl = null;
        videoUrl = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("onCreateView: ", "onCreateView: " + savedInstanceState);
        View rootView = inflater.inflate(R.layout.download_fragment, container, false);
        urlInput = rootView.findViewById(R.id.urlInput);
        TextView pasteButton = rootView.findViewById(R.id.pasteButton);
        TextView downloadButton = rootView.findViewById(R.id.downloadButton);
        videoIcon = rootView.findViewById(R.id.vdn);
        imageIcon = rootView.findViewById(R.id.imgn);
        progressLayout = rootView.findViewById(R.id.progressLayout);
        videoLayout = rootView.findViewById(R.id.videoLayout);
        imageLayout = rootView.findViewById(R.id.imageLayout);
        urlInput.setText("");
        // The progress layout stays hidden until UrlResponseListener finds media and makes it
        // visible.
        progressLayout.setVisibility(View.INVISIBLE);
        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is used without a null check, so this listener relies on the
                // fragment still being attached when the button is tapped.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                if (clipboard != null && clipboard.getText() != null) {
                    String clipText = clipboard.getText().toString();
                    // Only clipboard text that is not blank replaces the field; an empty or
                    // whitespace clip leaves the current input alone.
                    if (!clipText.trim().isEmpty()) {
                        urlInput.setText("");
                        urlInput.setText(clipText);
                    }
                }

            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Everything after this waits for the coin dialog's answer; nothing is hidden,
                // checked or downloaded unless the callback reports grant as true.
                CoinWallet.CoinWalletHolder.instance.showConsumeDialog(getActivity(), new ConsumeCallback() {

                    @Override
                    public void onResult(boolean grant) {
                        if (grant) {

                            // To Hide Keyboard
                            View view = getActivity().getCurrentFocus();
                            if (view != null) {
                                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (inputManager != null)
                                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                            }

                            // Below Android M, storage permission is granted at install, so the
                            // download starts at once.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                startDownload();
                            } else {
                                // On M and later, startDownload runs here only when write access
                                // is already held; otherwise permission is requested with request
                                // code 1 and the download is not started from this method.
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        ActivityCompat.requestPermissions(
                                                getActivity(),
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                1);
                                    } else {
                                        ActivityCompat.requestPermissions(
                                                getActivity(),
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                1);
                                    }
                                } else {
                                    startDownload();
                                }
                            }
                        }
                    }
                });

            }
        });
        return rootView;
    }


    /**
     * Validates the input, then builds the lookup address and starts the request; it only shows
     * toasts, and the actual file download happens later from the option click listeners.
     */
    public final void startDownload() {
        String url = urlInput.getText().toString().trim();
        // The post address is a setting; without one it is Instagram's.
        String postUrl = (String) JsonUtils.getParam(getActivity(), "post_url", "https://www.instagram.com/p/");
        // The input was trimmed, so text of only spaces counts as empty here.
        if (url.length() == 0) {
            Toast toast = Toast.makeText(getActivity(), "Enter Instagram Video or Photo URL", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (!url.contains(postUrl)) {
            Toast toast = Toast.makeText(getActivity(), "Enter valid Instagram Video or Photo URL", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // A missing active network or one that is not connected both count as offline, and
            // then no request is made.
            boolean connected;
            Context context = getActivity();
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            connected = activeNetwork != null && activeNetwork.isConnected();
            if (!connected) {
                Toast.makeText(
                        context,
                        "You are not connected to internet..!!",
                        Toast.LENGTH_SHORT).show();

            }
            if (connected) {
                // Pattern.quote makes the '?' literal, so everything from "?utm_source" onward is
                // dropped; for ".../p/ABC/?utm_source=x" link[0] is ".../p/ABC/".
                String[] link = url.split(Pattern.quote("?utm_source"));

                // An empty part before the marker gets the same invalid-URL toast as a link that
                // lacks the post address.
                if (link[0] != null && !link[0].isEmpty()) {
                    // Any other query is cut at the first '?', then "?__a=1" is appended:
                    // ".../p/ABC/?igshid=y" becomes ".../p/ABC/?__a=1".
                    String lookupUrl = link[0].split("\\?")[0].concat("?__a=1");
                    final ProgressDialog progressDialog;
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Checking URL");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // The spinner cannot be cancelled by the user; only the response or error
                    // listener dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Clearing both URLs first keeps an earlier post's media from being offered if
                    // this lookup fails.
                    videoUrl = null;
                    imageUrl = null;


                    // Both listeners get this fragment and the dialog so they can dismiss the
                    // spinner and update the views.
                    Request<String> stringRequest = new StringRequest(
                            Request.Method.GET,
                            lookupUrl,
                            new UrlResponseListener(this, progressDialog),
                            new UrlErrorListener(this, progressDialog));
                    Context context1 = getContext();
                    // A fresh queue is built for each lookup, caching under the app cache's
                    // "volley" folder and using HttpURLConnection through HurlStack.
                    BasicNetwork network = new BasicNetwork(new HurlStack());
                    File cacheDir = new File(context1.getCacheDir(), "volley");
                    RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
                    // start() launches the queue's dispatcher threads; without it the added
                    // request would never run.
                    queue.start();
                    // The queue serves this one lookup: it stops once the request has finished.
                    queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                        @Override
                        public void onRequestFinished(Request<Object> request) {
                            queue.stop();
                        }
                    });
                    // The finish listener is registered before the request is added, so the queue
                    // cannot finish the request before the listener exists.
                    queue.add(stringRequest);
                } else {
                    Toast toast = Toast.makeText(getActivity(), "Enter valid Instagram Video or Photo URL", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }
}
