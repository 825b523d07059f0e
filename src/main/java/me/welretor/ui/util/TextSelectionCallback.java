/*
 * Implements an ActionMode callback that turns the select-all, paste and copy items into clipboard
 * actions on one TextView; every other item is reported as not handled. The clipboard service is
 * taken from the application instance when the callback is built.
 */
package me.welretor.ui.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import me.welretor.WelreTorApplication;

public class TextSelectionCallback implements android.view.ActionMode.Callback
{

    ClipboardManager clipboard;
    TextView textView;

    public TextSelectionCallback(TextView textView)
    {
        this.textView = textView;
        clipboard = (ClipboardManager) WelreTorApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu)
    {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu)
    {
        return true;
    }

    @Override
    public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item)
    {
        switch (item.getItemId())
        {
            // Select all does not change the selection; it ends the mode and copies the whole text
            // to the clipboard.
            case android.R.id.selectAll:
                mode.finish();

                ClipData clipAll = ClipData.newPlainText("simple text", textView.getText());
                clipboard.setPrimaryClip(clipAll);
                return true;
            case android.R.id.paste:
                mode.finish();

                ClipData clipPaste = clipboard.getPrimaryClip();
                // Nothing is pasted when the clipboard holds no clip or the clip has no items.
                if (clipPaste == null || clipPaste.getItemCount() == 0)
                {
                    return true;
                }
                // Only the first clip item is used, and it replaces the TextView's whole text
                // instead of being inserted at the cursor.
                CharSequence pasteData = clipPaste.getItemAt(0).getText();
                textView.setText(pasteData);
                return true;
            case android.R.id.copy:

                // Without focus the whole text is copied.
                int min = 0;
                int max = textView.getText().length();
                if (textView.isFocused())
                {
                    final int selStart = textView.getSelectionStart();
                    final int selEnd = textView.getSelectionEnd();

                    // The selection ends may come in either order and are -1 when there is none,
                    // so they are ordered and clamped at 0; for example, start 7 and end 3 copy
                    // the range 3 to 7, and no selection copies an empty string.
                    min = Math.max(0, Math.min(selStart, selEnd));
                    max = Math.max(0, Math.max(selStart, selEnd));
                }

                mode.finish();

                ClipData clip = ClipData.newPlainText("simple text", textView.getText().subSequence(min, max));
                clipboard.setPrimaryClip(clip);
                return true;
            default:
                break;
        }
        // Returning false reports the item as not handled by this callback.
        return false;
    }

    @Override
    public void onDestroyActionMode(android.view.ActionMode mode)
    {

    }
}
