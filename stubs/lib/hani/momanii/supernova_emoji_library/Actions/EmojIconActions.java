// Stand-in for the supernova emoji library's EmojIconActions (not served by any registry): it has no
// emoji panel; the emoji button only toggles its icon between the smiley and the keyboard.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {

    private final ImageView emojiButton;
    private int keyboardIcon;
    private int smileyIcon;
    /**
     * True while the (absent) emoji panel would be shown: the button then offers the keyboard.
     */
    private boolean showing = false;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.emojiButton = emojiButton;
    }

    /**
     * Takes over the button's click listener.
     */
    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showing = !showing;
                emojiButton.setImageResource(showing ? keyboardIcon : smileyIcon);
            }
        });
    }

    public void setIconsIds(int keyboardIcon, int smileyIcon) {
        this.keyboardIcon = keyboardIcon;
        this.smileyIcon = smileyIcon;
    }
}
