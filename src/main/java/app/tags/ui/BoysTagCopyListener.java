/*
 * On a tap, copies the text of one BoysTagAdapter row to the system clipboard under the label
 * "selected_tags" and shows a long toast. The click is logged before the copy, and the adapter's
 * context serves both the clipboard lookup and the toast.
 */
package app.tags.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.core.logging.clicks.ClickLogger;

public class BoysTagCopyListener implements View.OnClickListener
{
    public final BoysTagAdapter adapter;
    public final int position;

    /**
     * The position is fixed here, at bind time, not looked up when clicked.
     */
    public BoysTagCopyListener(BoysTagAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        ClickLogger.log("BindViewsonClick: ", view, "BindViews");
        ClipboardManager clipboard = (ClipboardManager) adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The list must still hold this index when clicked, or get throws.
        ClipData clip = ClipData.newPlainText("selected_tags", adapter.tags.get(position).text);
        // Replaces whatever clip the clipboard held before.
        clipboard.setPrimaryClip(clip);
        Toast.makeText(adapter.context, "Copied!!", Toast.LENGTH_LONG).show();
    }
}
