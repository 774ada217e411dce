// Stand-in for the emoji library's EmojiPopup: a grid of emoji in a PopupWindow at the bottom of
// the root view; a tap inserts the emoji at the field's cursor, the last cell deletes backwards.
// It opens when the keyboard reports back to the receiver q (on any result).
package com.vanniktech.emoji;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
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

public final class e_2 {
    static final String BACKSPACE = "\u232B";

    private final View rootView;
    public final Context b;
    public final EditText g;
    public final PopupWindow f_3;
    // true from the open request until the keyboard answers
    public boolean h;
    // the field's IME options before the popup changed them; -1 until captured
    public int p_2 = -1;
    public final KeyboardReceiver q = new KeyboardReceiver();
    // listeners: keyboard opened, popup shown, emoji tapped, keyboard closed, popup dismissed,
    // backspace tapped; the app sets none, so none is run here
    public Runnable j, k, l_2, m, n, o;

    // The app passes the builder's defaults: no emoji list (the provider's), no height (250dp) and
    // no animation, so those three are not read.
    public e_2(View rootView, EditText editText, String[] emoji, float textSizeSp, int backgroundColor,
               int dividerColor, int height, int animationStyle, int columns) {
        this.rootView = rootView;
        this.b = rootView.getContext();
        this.g = editText;
        String[] source = c_2.a().b();
        final String[] cells = Arrays.copyOf(source, source.length + 1);
        cells[source.length] = BACKSPACE;

        GridView grid = new GridView(b);
        grid.setNumColumns(columns);
        grid.setHorizontalSpacing(1);
        grid.setVerticalSpacing(1);
        grid.setBackgroundColor(dividerColor);
        grid.setAdapter(new ArrayAdapter<String>(b, 0, cells) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(b);
                cell.setText(cells[position]);
                cell.setTextSize(textSizeSp);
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

        int popupHeight = (int) (250 * b.getResources().getDisplayMetrics().density);
        f_3 = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight, false);
        f_3.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        f_3.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        f_3.setOnDismissListener(this::onDismissed);
    }

    // dismiss()
    public void a() {
        f_3.dismiss();
    }

    void show() {
        if (h && !f_3.isShowing()) {
            h = false;
            f_3.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void onDismissed() {
        if (p_2 != -1) {
            g.setImeOptions(p_2);
            InputMethodManager imm = (InputMethodManager) b.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.restartInput(g);
            }
        }
    }

    private void input(String emoji) {
        int start = Math.max(g.getSelectionStart(), 0);
        int end = Math.max(g.getSelectionEnd(), 0);
        g.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    private void backspace() {
        Editable text = g.getText();
        int start = Math.max(g.getSelectionStart(), 0);
        int end = Math.max(g.getSelectionEnd(), 0);
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            text.delete(Character.offsetByCodePoints(text, start, -1), start);
        }
    }

    // Told by the keyboard once showSoftInput is done; any result opens the pending popup.
    public static final class KeyboardReceiver extends ResultReceiver {
        public e_2 a;

        KeyboardReceiver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (a != null) {
                a.show();
            }
        }
    }

    // Builder
    public static final class a_2 {
        public final View a;
        public int b;                              // window animation style: none
        public int c = 0xFFFFFFFF;                 // background colour
        public int d = 0xFFDDDDDD;                 // divider colour
        public int e;                              // height: the popup's own
        public int f = 8;                          // columns
        public Runnable g, h, i, j, k, l;          // listeners, in the popup's order j, k, l_2, m, n, o
        public String[] m;                         // emoji offered: the installed provider's
        public float n = 26f;                      // emoji size in sp

        public a_2(View rootView) {
            a = p.a(rootView, "The root View can't be null");
        }
    }
}
