package com.briterel.touchdoh.fsd;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the two screens that show the street: the main street scene and the onboarding
 * walkthrough. The fragments and StreetView reach the street through it, whichever screen hosts
 * them. The bottom menu exists only on the main street; it is null in onboarding.
 */
public abstract class StreetActivity extends AppCompatActivity {

    protected StreetView streetView;
    protected Sprite[] sprites;
    protected BottomMenuFragment bottomMenuFragment;

    public StreetView getStreetView() {
        return streetView;
    }

    public Sprite[] getSprites() {
        return sprites;
    }

    public BottomMenuFragment getBottomMenuFragment() {
        return bottomMenuFragment;
    }

    /**
     * A tapped sprite. The onboarding street has no info box, so nothing is shown there.
     */
    public void showCharacterInfo(Sprite sprite) {
    }

    /**
     * Only the main street has a top bar.
     */
    public void showTopBar() {
    }

    public void hideTopBar() {
    }

    /**
     * Only the main street has a bottom menu to make room for.
     */
    public void bottomMenuCloseTranslateStreetView() {
    }

    public abstract void showAllocateReceiveFragment(int mpesaId, float amount);

    public abstract void setTransactionScreenOpen(boolean open);
}
