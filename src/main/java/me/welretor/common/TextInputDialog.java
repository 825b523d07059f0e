/*
 * Shows an AlertDialog that holds a two-line text field and passes the entered text to the
 * onTextEntered hook when the positive button is pressed. Subclasses override onTextEntered to act
 * on the text. The negative button only hides the keyboard.
 */
package me.welretor.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class TextInputDialog {

    private Context context;

    public TextInputDialog(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void show(int title, int okLabel, int cancelLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getString(title));

        // Set up the input
        final EditText editText = new EditText(this.context);
        // Multi-line text with sentence capitalization and auto-correct
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        // Shows two visible rows; setSingleLine(false) keeps the field multi-line.
        editText.setLines(2);
        editText.setSingleLine(false);
        builder.setView(editText);

        builder.setPositiveButton(this.context.getString(okLabel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The keyboard is hidden through the field's window token before the hook runs.
                // HIDE_NOT_ALWAYS leaves it open if the user opened it explicitly.
                InputMethodManager inputManager = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                // The text is passed exactly as typed and may be empty; nothing trims it here.
                onTextEntered(editText.getEditableText().toString());
            }
        });
        builder.setNegativeButton(this.context.getString(cancelLabel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager inputManager = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // The dialog is created before the focus listener is attached so that the listener can
        // reach its window.
        final AlertDialog dialog = builder.create();
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // Makes the soft keyboard appear as soon as the field gains focus.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.show();
    }

    /**
     * Does nothing by default; the positive button always calls it.
     */
    protected void onTextEntered(String text) {

    }
}
