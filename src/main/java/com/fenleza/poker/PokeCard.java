/*
 * A card view holding a face ImageView that fills the card and a hidden overlay View above it,
 * with style, number, value and image id kept as plain fields. All sizes are static, scaled once
 * when the class loads, and each card carries its own cardParams, starting at full card size and
 * defaultTopMargin.
 */
package com.fenleza.poker;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenleza.ui.personal.ScreenUtil;

/**
 * One card: the face image and, above it, an overlay shown while a finger sweeps over the card.
 */
public class PokeCard extends RelativeLayout {
    // sizes of the 800 x 480 design; raised cards sit at topMargin 0
    public static int cardWidth = ScreenUtil.scaleWidth(70);
    public static int cardHeight = ScreenUtil.scaleHeight(96);
    public static int smallCardWidth = ScreenUtil.scaleWidth(40);
    public static int smallCardHeight = ScreenUtil.scaleHeight(54);
    public static int defaultTopMargin = ScreenUtil.scaleHeight(20);
    // the landlord tip on the hand's last card, lowered / raised
    public static int tipTopMargin = defaultTopMargin + ScreenUtil.scaleHeight(4);
    /**
     * On the 800 x 480 design the lowered tip sits at 24 and the raised one at 4, four units below
     * its card's top in both cases.
     */
    public static int tipRaisedTopMargin = ScreenUtil.scaleHeight(4);

    public boolean raised;
    public RelativeLayout.LayoutParams cardParams;
    private int style;
    private int number;
    private int value;
    private int bitpamResID;
    private ImageView pokeImage;
    private View innerLayout;

    public PokeCard(Context context) {
        super(context);
        pokeImage = new ImageView(context);
        pokeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added first so that the overlay, added next, draws on top of the face.
        addView(pokeImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        innerLayout = new View(context);
        // Starts hidden; clearTouch hides it again after a sweep.
        innerLayout.setVisibility(View.GONE);
        addView(innerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // These params are built here but not set on the card by this class; whoever adds the card
        // to a layout uses them.
        cardParams = new LayoutParams(cardWidth, cardHeight);
        cardParams.topMargin = defaultTopMargin;
    }

    public ImageView getPokeImage() {
        return pokeImage;
    }

    public View getInnerLayout() {
        return innerLayout;
    }

    public void clearTouch() {
        innerLayout.setVisibility(View.GONE);
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getBitpamResID() {
        return bitpamResID;
    }

    public void setBitpamResID(int bitpamResID) {
        this.bitpamResID = bitpamResID;
    }

    public boolean isJoker() {
        // Values 16 and 17 count as jokers, the two ranks CardGrouper pairs as the rocket.
        return value >= 16;
    }
}
