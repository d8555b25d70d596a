/*
 * Copies one row's caption text to the system clipboard when its view is tapped, then shows a long
 * toast. The adapter's context and tags list are read only at click time, and the row is chosen by
 * the position given when the listener was made.
 */
package app.tags.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.core.logging.clicks.ClickLogger;

public class BothTagCopyListener implements View.OnClickListener
{
    public final BothTagAdapter adapter;
    /**
     * Set once at construction and never changed; inserting or removing rows later does not update
     * it.
     */
    public final int position;

    public BothTagCopyListener(BothTagAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        // Logs first, so the click is recorded even if the copy below throws.
        ClickLogger.log("BindewronClick: ", view, "Bindewr");
        ClipboardManager clipboard = (ClipboardManager) adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is read at click time using the index fixed at bind; the list must still hold
        // that position.
        ClipData clip = ClipData.newPlainText("selected_tags", adapter.tags.get(position).text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(adapter.context, "Copied!!", Toast.LENGTH_LONG).show();
    }
}
