package app.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import app.main.iab.billing.ConsumeCallback;
import app.main.iab.billing.consume.ConsumeManager;
import lib.ui.dialog.MessageDialog;

/**
 * Copies a holder's text to the clipboard only after the consume dialog reports success. Any other
 * result copies nothing and leaves the counter unchanged.
 */
public class CopyClickListener implements View.OnClickListener {
    public final CoinWallet owner;
    public final CoinWallet.Holder item;
    public final Context context;

    public CopyClickListener(CoinWallet owner, CoinWallet.Holder item, Context context) {
        this.owner = owner;
        this.item = item;
        this.context = context;
    }

    @Override
    public void onClick(final View view) {

        ConsumeManager.INSTANCE.showConsumeDialog(owner.context, new ConsumeCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The text is read when the result arrives, so that is the text that gets
                    // copied.
                    ClipData clip = ClipData.newPlainText("label", item.textView.getText());
                    clipboard.setPrimaryClip(clip);

                    // The in-memory count is bumped first so COPIED_NUMBER always stores the same
                    // value. apply() writes asynchronously.
                    owner.copiedNumber = 1 + owner.copiedNumber;
                    SharedPreferences settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("COPIED_NUMBER", owner.copiedNumber);
                    editor.apply();

                    MessageDialog.Builder builder = new MessageDialog.Builder(context);
                    final MessageDialog dialog = builder.create();

                    dialog.setTitle(item.textView.getText());
                    // mMessageView may still be null before show, so the text is also kept in
                    // mMessage.
                    dialog.controller.mMessage = "Copied! You can paste it anywhere.";
                    TextView textView = dialog.controller.mMessageView;
                    if (textView != null) {
                        textView.setText("Copied! You can paste it anywhere.");
                    }
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };
                    dialog.controller.setButton(DialogInterface.BUTTON_POSITIVE, "OK", onClickListener, null, null);

                    dialog.show();
                }
            }

        });



    }
}
