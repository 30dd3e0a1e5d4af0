/*
 * A button whose label is drawn in the BridanixIcons asset font, so icon glyph characters become
 * button icons. Each of the three constructors chains to the matching AppCompatButton constructor,
 * then loads and sets the typeface. Every instance loads the font again instead of sharing one
 * Typeface.
 */
package us.bridanix.lighting.ui.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public final class FontIconButton extends AppCompatButton {

    public FontIconButton(Context context) {
        super(context);
        Context context1 = this.getContext();
        AssetManager assetManager = context1.getAssets();
        // createFromAsset reads from the assets folder and throws when the font file is absent.
        Typeface font = Typeface.createFromAsset(assetManager, "fonts/BridanixIcons.ttf");
        this.setTypeface(font);
    }

    public FontIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context context1 = this.getContext();
        AssetManager assetManager = context1.getAssets();
        Typeface font = Typeface.createFromAsset(assetManager, "fonts/BridanixIcons.ttf");
        this.setTypeface(font);
    }

    public FontIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Context context1 = this.getContext();
        AssetManager assetManager = context1.getAssets();
        Typeface font = Typeface.createFromAsset(assetManager, "fonts/BridanixIcons.ttf");
        this.setTypeface(font);
    }
}
