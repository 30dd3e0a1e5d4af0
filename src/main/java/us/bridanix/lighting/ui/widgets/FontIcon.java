/*
 * A text view that draws its text in the BridanixIcons font from the app assets, so icon glyph
 * characters in its text show as icons. Each constructor first calls the matching superclass
 * constructor, then loads the font and applies it. Nothing is cached, so every instance builds its
 * own Typeface.
 */
package us.bridanix.lighting.ui.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public final class FontIcon extends AppCompatTextView {

    public FontIcon(Context context) {
        super(context);
        Context context1 = this.getContext();
        AssetManager assetManager = context1.getAssets();
        // The path is relative to the assets root, and Typeface.createFromAsset throws if the file
        // is missing, so the font must ship under assets/fonts.
        Typeface font = Typeface.createFromAsset(assetManager, "fonts/BridanixIcons.ttf");
        this.setTypeface(font);
    }

    public FontIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context context1 = this.getContext();
        AssetManager assetManager = context1.getAssets();
        Typeface font = Typeface.createFromAsset(assetManager, "fonts/BridanixIcons.ttf");
        this.setTypeface(font);
    }

    public FontIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Context context1 = this.getContext();
        AssetManager assetManager = context1.getAssets();
        Typeface font = Typeface.createFromAsset(assetManager, "fonts/BridanixIcons.ttf");
        this.setTypeface(font);
    }
}
