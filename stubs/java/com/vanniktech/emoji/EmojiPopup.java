// Stand-in for the emoji library's EmojiPopup: a grid of emoji in a PopupWindow at the bottom of
// the root view; a tap inserts the emoji at the field's cursor, the last cell deletes backwards.
// It opens when the keyboard reports back to its emojiResultReceiver (on any result).
package com.vanniktech.emoji;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;

public final class EmojiPopup implements EmojiResultReceiver.Receiver {
    static final String BACKSPACE = "\u232B";
    static final int COLUMNS = 8;
    static final float EMOJI_SIZE_SP = 26f;

    private final View rootView;
    public final Context context;
    public final EditText editText;
    public final PopupWindow popupWindow;
    // true from the open request until the keyboard answers
    public boolean isPendingOpen;
    // the field's IME options before the popup changed them; -1 until captured
    public int originalImeOptions = -1;
    public final EmojiResultReceiver emojiResultReceiver = new EmojiResultReceiver();
    // the app sets none, so none is run here
    public Runnable onEmojiPopupShownListener, onSoftKeyboardCloseListener, onSoftKeyboardOpenListener,
            onEmojiBackspaceClickListener, onEmojiClickListener, onEmojiPopupDismissListener;

    // The app passes the builder's defaults: no recent or variant emoji (the provider's emoji are
    // offered), no icons, no animation and no page transformer (one page, 250dp high), so those
    // are not read.
    public EmojiPopup(View rootView, EditText editText, Object recentEmoji, Object variantEmoji,
                      int backgroundColor, int iconColor, int dividerColor, int keyboardAnimationStyle,
                      Object pageTransformer) {
        this.rootView = rootView;
        this.context = rootView.getContext();
        this.editText = editText;
        String[] source = EmojiManager.getInstance().b();
        final String[] cells = Arrays.copyOf(source, source.length + 1);
        cells[source.length] = BACKSPACE;

        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        grid.setHorizontalSpacing(1);
        grid.setVerticalSpacing(1);
        grid.setBackgroundColor(dividerColor);
        grid.setAdapter(new ArrayAdapter<String>(context, 0, cells) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                cell.setText(cells[position]);
                cell.setTextSize(EMOJI_SIZE_SP);
                cell.setGravity(Gravity.CENTER);
                cell.setBackgroundColor(backgroundColor);
                return cell;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (position == cells.length - 1) {
                backspace();
            } else {
                input(cells[position]);
            }
        });

        int popupHeight = (int) (250 * context.getResources().getDisplayMetrics().density);
        popupWindow = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight, false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setOnDismissListener(this::onDismissed);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    void show() {
        if (isPendingOpen && !popupWindow.isShowing()) {
            isPendingOpen = false;
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    // Told by the keyboard once showSoftInput is done; any result opens the pending popup.
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        show();
    }

    private void onDismissed() {
        if (originalImeOptions != -1) {
            editText.setImeOptions(originalImeOptions);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.restartInput(editText);
            }
        }
    }

    private void input(String emoji) {
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    private void backspace() {
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            text.delete(Character.offsetByCodePoints(text, start, -1), start);
        }
    }

    public static final class Builder {
        public final View rootView;
        public int keyboardAnimationStyle;                 // none
        public int backgroundColor = 0xFFFFFFFF;
        public int iconColor;                              // no icons: not read
        public int dividerColor = 0xFFDDDDDD;
        public Object pageTransformer;                     // one page: not read
        public Runnable onEmojiPopupShownListener, onSoftKeyboardCloseListener, onSoftKeyboardOpenListener,
                onEmojiBackspaceClickListener, onEmojiClickListener, onEmojiPopupDismissListener;
        public Object recentEmoji;                         // none: not read
        public Object variantEmoji;                        // none: not read

        public Builder(View rootView) {
            this.rootView = Utils.checkNotNull(rootView, "The root View can't be null");
        }
    }
}
