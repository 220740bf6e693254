/*
 * Draws overlays on top of a zoomable, tiled street image: piles of money with amount labels,
 * three thug figures around the main pile, and character sprites with their amounts, shadows,
 * selection marks and notification bubbles. Callers set amounts, a pile mode and draw flags
 * through setters, then onDraw turns source-image positions into view pixels with
 * sourceToViewCoord and getScale on each pass, so the overlays follow panning and zooming. The
 * overlay bitmaps are decoded on a background task started by the constructor, and nothing is
 * overlaid until both the image and the bitmaps are ready. Three animations share one listener and
 * one stored value, which is read as a pile offset, a bubble lift or a thug alpha depending on
 * what is drawn. Taps are hit-tested against the same rectangles used for drawing and passed to
 * the host activity.
 */
package com.briterel.touchdoh.fsd;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.briterel.touchdoh.fsd.utils.AppUtils;

import java.text.DecimalFormat;

/**
 * Implements the animator listener so the join, bubble and thug animations all report through
 * onAnimationUpdate, which only stores the value and redraws.
 */
public class StreetView extends SubsamplingScaleImageView implements ValueAnimator.AnimatorUpdateListener{

    private Sprite[] sprites;
    private boolean drawCharacterEnabled;
    private boolean drawDialoguesEnabled;
    private boolean drawMoneyPileEnabled;
    private volatile boolean bitmapsDecoded;

    /**
     * Both arrays are filled on the background task; moneyPile holds five pile sizes indexed by
     * getCurrentAmountPileIndex, and dialogues holds the blue and red bubbles.
     */
    private Bitmap[] moneyPile, dialogues;
    private Bitmap infoIcon, selectedHover, shadow;
    private Bitmap thug1Bmp,thug2Bmp,thug3Bmp;
    /**
     * currentMoneyPile is the moneyPile index for the main pile, 0..4. currentDrawMoneyPile
     * selects which amount the main pile shows: 0 for pocket, 1 for mpesa, any other value for
     * their sum. mAnimatorVal is the latest value of whichever animation ran last. moneyPileAlpha
     * is the main pile's paint alpha, 0..255.
     */
    private int currentMoneyPile = 0, currentDrawMoneyPile, mAnimatorVal, moneyPileAlpha = 255;

    private float pocketMoneyAmount, mpesaMoneyAmount;

    /**
     * Position of the last ACTION_DOWN in view pixels, used on ACTION_UP to tell a tap from a
     * drag.
     */
    private float startX, startY;

    /**
     * View-coordinate centre of the main pile, refreshed on each draw of the pile; null until the
     * first such draw.
     */
    private PointF moneyPileCenterLoc;
    /**
     * Bounds of the total-amount pile in view pixels, recorded only when its label is drawn and
     * hit-tested for onboarding taps.
     */
    private RectF totalMoneyPileRectF;

    private ValueAnimator mValueAnimator;

    private boolean drawMpesaMoneyPileLabel;
    private boolean drawPocketMoneyPileLabel;
    private boolean onboardingStreetScene;
    private boolean drawThugs;
    /**
     * True while the two onboarding piles slide toward each other; onDraw clears it once they
     * meet.
     */
    private boolean animateMoney;
    private int animateMoneyDx;
    /**
     * Slide distance for the join animation, computed in onDraw, so it holds the value from the
     * last mode-1 onboarding draw.
     */
    private int animateJoinMoneyEndX;

    public float getPocketMoneyAmount() {
        return pocketMoneyAmount;
    }

    public void setPocketMoneyAmount(float pocketMoneyAmount) {
        this.pocketMoneyAmount = pocketMoneyAmount;
    }

    public float getMpesaMoneyAmount() {
        return mpesaMoneyAmount;
    }

    public void setMpesaMoneyAmount(float mpesaMoneyAmount) {
        this.mpesaMoneyAmount = mpesaMoneyAmount;
    }

    public void setDrawPocketMoneyPileLabel(boolean drawPocketMoneyPileLabel){
        this.drawPocketMoneyPileLabel = drawPocketMoneyPileLabel;
    }

    public void setDrawMpesaMoneyPileLabel(boolean drawMpesaMoneyPileLabel){
        this.drawMpesaMoneyPileLabel = drawMpesaMoneyPileLabel;
    }

    public void setOnboardingStreetScene(boolean onboardingStreetScene){
        this.onboardingStreetScene = onboardingStreetScene;
    }

    public boolean isOnboardingStreetScene(){
        return this.onboardingStreetScene;
    }

    public StreetView(Context context) {
        this(context, null);
    }

    public StreetView(Context context, AttributeSet attr) {
        super(context, attr);
        initialise();
    }

    /**
     * Gets the resources on the UI thread, then decodes and scales every overlay bitmap on an
     * AsyncTask started at construction.
     */
    private void initialise() {
        final Resources r = getResources();

        AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // Bitmaps are decoded off the UI thread. bitmapsDecoded is only set true after all
                // of them exist, and onDraw overlays nothing before, so no pass reads a null pile,
                // shadow, hover or icon bitmap; being volatile, it also hands them to the UI thread.
                shadow = BitmapFactory.decodeResource(r, R.mipmap.street_character_shadow);

                // Bubbles are scaled to a fixed 152x180 pixels; the zoom scale is applied on top
                // of that at draw time.
                dialogues = new Bitmap[2];
                dialogues[0] = BitmapFactory.decodeResource(r, R.drawable.dialogue_blue);
                dialogues[1] = BitmapFactory.decodeResource(r, R.drawable.dialogue_red);

                for (int i = 0; i < dialogues.length; i++) {
                    dialogues[i] = Bitmap.createScaledBitmap(dialogues[i], 152, 180, false);
                }

                Bitmap mIcon = BitmapFactory.decodeResource(r, R.drawable.character_info_icon);
                infoIcon = Bitmap.createScaledBitmap(mIcon, 150, 150, false);

                // All five piles are scaled to the same 750x400, so position math gives the same
                // result whichever index it reads the width from.
                moneyPile = new Bitmap[5];
                moneyPile[0] = BitmapFactory.decodeResource(r, R.drawable.money_pile_1);
                moneyPile[1] = BitmapFactory.decodeResource(r, R.drawable.money_pile_2);
                moneyPile[2] = BitmapFactory.decodeResource(r, R.drawable.money_pile_3);
                moneyPile[3] = BitmapFactory.decodeResource(r, R.drawable.money_pile_4);
                moneyPile[4] = BitmapFactory.decodeResource(r, R.drawable.money_pile_5);

                for (int i = 0; i < moneyPile.length; i++) {
                    moneyPile[i] = Bitmap.createScaledBitmap(moneyPile[i], 750, 400, false);
                }

                Bitmap tempT1 = BitmapFactory.decodeResource(r,R.drawable.thug1);
                thug1Bmp = Bitmap.createScaledBitmap(tempT1,181, 300, false);

                Bitmap tempT2 = BitmapFactory.decodeResource(r,R.drawable.thug2);
                thug2Bmp = Bitmap.createScaledBitmap(tempT2,166, 300, false);

                Bitmap tempT3 = BitmapFactory.decodeResource(r,R.drawable.thug3);
                thug3Bmp = Bitmap.createScaledBitmap(tempT3,200, 300, false);

                selectedHover = BitmapFactory.decodeResource(r, R.mipmap.character_hover);

                // Set once decoding finishes, so sprites become drawable and tappable from then
                // on, even if setDrawCharacterEnabled(false) ran earlier.
                drawCharacterEnabled = true;
                bitmapsDecoded = true;
                return null;
            }
        };

        mTask.execute();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the image tiles first so every overlay lands on top of them.
        super.onDraw(canvas);

        // sourceToViewCoord and getScale need a loaded image, and the overlays the decoded bitmaps,
        // so nothing is overlaid before both.
        if (!isReady() || !bitmapsDecoded) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (drawMoneyPileEnabled) {
            paint.setAlpha(moneyPileAlpha);

            // Default spot for the main pile in source coordinates: x is left of centre by 0.6 of
            // the pile width, and y is fixed at 1280. With a 2000-wide source, x = 1000 - 0.6*750
            // = 550.
            PointF moneyPileLoc = sourceToViewCoord(
                    (getSWidth() / 2 - moneyPile[currentMoneyPile].getWidth() * 0.6f),
                    1280.0f);

            PointF moneyPileLocCash = null;

            // In onboarding, a single pile (modes 0 and 2, or mode 1 with no pocket money) is
            // placed at half the source height.
            if (onboardingStreetScene && (currentDrawMoneyPile == 0 || currentDrawMoneyPile == 2 ||
                    (currentDrawMoneyPile == 1 && pocketMoneyAmount == 0))){
                moneyPileLoc = sourceToViewCoord(
                        (getSWidth() / 2 - moneyPile[currentMoneyPile].getWidth() * 0.6f),
                        getSHeight() / 2);
            }else if (onboardingStreetScene && currentDrawMoneyPile == 1) {
                // Mode 1 with pocket money shows two piles. The main pile's left edge is 100 units
                // right of centre and the cash pile's right edge is 100 units left of centre,
                // which leaves a 200-unit gap.
                moneyPileLoc = sourceToViewCoord(
                        (getSWidth() / 2 + 100),
                        getSHeight() / 2);

                moneyPileLocCash = sourceToViewCoord(
                        (getSWidth() / 2 - 100 - moneyPile[getCurrentAmountPileIndex(pocketMoneyAmount)].getWidth()),
                        getSHeight() / 2);

                // Distance the join animation runs: the main pile's x minus the x that would
                // centre a pile on the source. With a source width of 2000 and a pile width of
                // 750, this is 1100 - 625 = 475.
                animateJoinMoneyEndX = (getSWidth()/2 + 100) -  (((getSWidth() - moneyPile[getCurrentAmountPileIndex(pocketMoneyAmount)].getWidth()))/2);

                // While joining, both piles move toward each other by the same animated value.
                // Once the main pile's x is no longer right of the cash pile's x, animateMoney
                // turns false and stays false until doMoneyAnim sets it again.
                if(animateMoney){
                    moneyPileLoc.x -= mAnimatorVal;
                    moneyPileLocCash.x += mAnimatorVal;
                    animateMoney = ((int)moneyPileLoc.x) > ((int) moneyPileLocCash.x);
                }
            }

            // The cash pile is drawn before the main pile, so the main one covers it where they
            // overlap; its size follows the zoom through getScale.
            if(onboardingStreetScene && currentDrawMoneyPile == 1 && pocketMoneyAmount > 0){
                int mCashCurrentMoneyPile = getCurrentAmountPileIndex(pocketMoneyAmount);
                int mWidth = moneyPile[mCashCurrentMoneyPile].getWidth();
                int mHeight = moneyPile[mCashCurrentMoneyPile].getHeight();
                Rect mCashWhatToDraw = new Rect(0,0,mWidth,mHeight);
                float left = moneyPileLocCash.x;
                float top = moneyPileLocCash.y;
                float right = moneyPileLocCash.x+(mWidth*getScale());
                float bottom = moneyPileLocCash.y+(mHeight*getScale());
                RectF mCashWhereToDraw = new RectF(left, top, right, bottom);
                canvas.drawBitmap(moneyPile[mCashCurrentMoneyPile], mCashWhatToDraw, mCashWhereToDraw, paint);
            }

            if (drawPocketMoneyPileLabel){

                RectF tempPMPRectF;

                // The label sits over the single pile in modes 0 and 2, or when there is no pocket
                // money. Otherwise it sits over the cash pile, whose location comes from the
                // mode-1 onboarding branch above.
                if(currentDrawMoneyPile == 0 || currentDrawMoneyPile == 2 || pocketMoneyAmount == 0){

                    int tempCurrentMoneyPile = currentMoneyPile;
                    int tempWidth = moneyPile[tempCurrentMoneyPile].getWidth();
                    int tempHeight = moneyPile[tempCurrentMoneyPile].getHeight();
                    float tempLeft = moneyPileLoc.x;
                    float tempTop = moneyPileLoc.y;
                    float tempRight = moneyPileLoc.x + (tempWidth * getScale());
                    float tempBottom = moneyPileLoc.y + (tempHeight * getScale());

                    tempPMPRectF = new RectF(tempLeft, tempTop, tempRight, tempBottom);
                }else{
                    int tempCurrentMoneyPile = getCurrentAmountPileIndex(pocketMoneyAmount);
                    int tempWidth = moneyPile[tempCurrentMoneyPile].getWidth();
                    int tempHeight = moneyPile[tempCurrentMoneyPile].getHeight();
                    float tempLeft = moneyPileLocCash.x;
                    float tempTop = moneyPileLocCash.y;
                    float tempRight = moneyPileLocCash.x + (tempWidth * getScale());
                    float tempBottom = moneyPileLocCash.y + (tempHeight * getScale());

                    tempPMPRectF = new RectF(tempLeft, tempTop, tempRight, tempBottom);
                }

                // The label is anchored at the horizontal centre and top edge of its pile.
                float x = tempPMPRectF.centerX();
                float y = tempPMPRectF.top;

                int amountBoxRes = R.mipmap.amount_red_small;

                Bitmap amountBox = BitmapFactory.decodeResource(getResources(),amountBoxRes);
                // The box's bottom edge sits 10 px above the pile top; the two text lines at 0.75
                // and 0.45 of the box height above the pile top fall within the box's span.
                canvas.drawBitmap(amountBox, x - (0.5f*amountBox.getWidth()), y - amountBox.getHeight() - 10, paint);

                // Setting opaque white also resets the paint alpha to 255, so from here on text
                // and later label boxes are drawn opaque whatever moneyPileAlpha is.
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.street_amount_font_size));

                paint.setTypeface(Typeface.DEFAULT_BOLD);
                canvas.drawText(getResources().getString(R.string.your_cash), x, y - (0.75f * amountBox.getHeight()), paint);
                paint.setTypeface(Typeface.DEFAULT);

                canvas.drawText(formatAmount(pocketMoneyAmount), x, y - (0.45f * amountBox.getHeight()), paint);
            }

            // Draws either the mpesa label, or, in mode 2, the total label when either amount is
            // positive; the green box goes with the mpesa label and the red box with the total.
            if (drawMpesaMoneyPileLabel || (currentDrawMoneyPile == 2 && (pocketMoneyAmount > 0 || mpesaMoneyAmount > 0))) {

                int tempCurrentMoneyPile = currentMoneyPile;
                int tempWidth = moneyPile[tempCurrentMoneyPile].getWidth();
                int tempHeight = moneyPile[tempCurrentMoneyPile].getHeight();
                float tempLeft = moneyPileLoc.x;
                float tempTop = moneyPileLoc.y;
                float tempRight = moneyPileLoc.x + (tempWidth * getScale());
                float tempBottom = moneyPileLoc.y + (tempHeight * getScale());

                RectF tempMPRectF = new RectF(tempLeft, tempTop, tempRight, tempBottom);

                // Only the total label records its pile bounds, which onTouchEvent tests for
                // onboarding taps.
                if(!drawMpesaMoneyPileLabel) {
                    totalMoneyPileRectF = tempMPRectF;
                }

                float x = tempMPRectF.centerX();
                float y = tempMPRectF.top;

                int amountBoxRes = drawMpesaMoneyPileLabel ? R.mipmap.amount_green_small : R.mipmap.amount_red_small;

                Bitmap amountBox = BitmapFactory.decodeResource(getResources(), amountBoxRes);
                // Gap above the pile: 10 px for the mpesa label. For the total label it is 450 or
                // 100 depending on drawThugs, times getScale, because the multiply binds inside
                // the false branch. At scale 0.5 with thugs, the gap is 225 px.
                float amountBoxY = y - amountBox.getHeight() - (drawMpesaMoneyPileLabel ? 10 : (drawThugs ? 450 : 100) * getScale());
                canvas.drawBitmap(amountBox, x - (0.5f * amountBox.getWidth()), amountBoxY, paint);

                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.street_amount_font_size));

                paint.setTypeface(Typeface.DEFAULT_BOLD);
                // The text lines sit at 0.35 and 0.65 of the box height below its top.
                canvas.drawText(drawMpesaMoneyPileLabel ? getResources().getString(R.string.your_mpesa) : getResources().getString(R.string.your_doh), x, amountBoxY + (0.35f * amountBox.getHeight()), paint);
                paint.setTypeface(Typeface.DEFAULT);

                // The mpesa label shows that amount alone; the total label shows the sum of both
                // amounts.
                canvas.drawText(formatAmount(drawMpesaMoneyPileLabel ? mpesaMoneyAmount : mpesaMoneyAmount + pocketMoneyAmount), x, amountBoxY + (0.65f * amountBox.getHeight()), paint);
            }

            // Main pile rectangle in view pixels: the bitmap size scaled by zoom, starting from
            // moneyPileLoc. The thugs are positioned against this rectangle.
            int width = moneyPile[currentMoneyPile].getWidth();
            int height = moneyPile[currentMoneyPile].getHeight();
            Rect whatToDraw = new Rect(0, 0, width, height);
            float left = moneyPileLoc.x;
            float top = moneyPileLoc.y;
            float right = moneyPileLoc.x + (width * getScale());
            float bottom = moneyPileLoc.y + (height * getScale());
            RectF whereToDraw = new RectF(left, top, right, bottom);

            // Thugs appear outside onboarding whenever drawThugs is set, and in onboarding only in
            // mode 2. Their alpha is mAnimatorVal, which animateThugs ramps from 0 to 255 over
            // three seconds.
            if(drawThugs && (!isOnboardingStreetScene() || (isOnboardingStreetScene() && currentDrawMoneyPile == 2))) {
                paint.setAlpha(mAnimatorVal);

                int thug1Width = thug1Bmp.getWidth();
                int thug1Height = thug1Bmp.getHeight();
                Rect thug1WhatToDraw = new Rect(0, 0, thug1Width, thug1Height);

                int thug2Width = thug2Bmp.getWidth();
                int thug2Height = thug2Bmp.getHeight();
                Rect thug2WhatToDraw = new Rect(0, 0, thug2Width, thug2Height);

                int thug3Width = thug3Bmp.getWidth();
                int thug3Height = thug3Bmp.getHeight();
                Rect thug3WhatToDraw = new Rect(0, 0, thug3Width, thug3Height);

                // Anchor points: thug 1 is centred on the pile, a quarter of the pile height above
                // its top. Thug 2 ends at the pile's left edge and thug 3 starts at its right
                // edge, both at the pile top.
                float[][] thug = new float[][] {
                        new float[]{
                                whereToDraw.centerX() - (0.5f * thug1Bmp.getWidth() * getScale()) ,
                                whereToDraw.top - (0.25f * whereToDraw.height())},

                        new float[]{
                                whereToDraw.left - (thug2Bmp.getWidth() * getScale()) ,
                                whereToDraw.top},

                        new float[]{
                                whereToDraw.right,
                                whereToDraw.top},
                };

                // Thugs follow the zoom and are drawn 5% larger in onboarding.
                float rT = getScale() * (onboardingStreetScene ? 1.05f : 1f);

                float[][]size = new float[][] {
                        new float[]{thug1WhatToDraw.width() * rT, thug1WhatToDraw.height() * rT},
                        new float[]{thug2WhatToDraw.width() * rT, thug2WhatToDraw.height() * rT},
                        new float[]{thug3WhatToDraw.width() * rT, thug3WhatToDraw.height() * rT}
                };

                // In onboarding each thug is raised by its own height; thug 1 is drawn 1.5 times
                // as wide, thug 3 twice as wide, and thug 2 is extended leftward by its own width.
                float thug1Left = thug[0][0] ;
                float thug1Top = thug[0][1] - (onboardingStreetScene ? size[0][1] : 0);
                float thug1Right = thug[0][0] + (size[0][0] * (onboardingStreetScene ? 1.5f : 1f));
                float thug1Bottom = thug[0][1] + (size[0][1]);
                RectF thug1WhereToDraw = new RectF(thug1Left, thug1Top, thug1Right, thug1Bottom);

                float thug2Left = thug[1][0] - (onboardingStreetScene ? size[1][0] : 0);
                float thug2Top = thug[1][1] - (onboardingStreetScene ? size[1][1] : 0);
                float thug2Right = thug[1][0] + (size[1][0]);
                float thug2Bottom = thug[1][1] + (size[1][1]);
                RectF thug2WhereToDraw = new RectF(thug2Left, thug2Top, thug2Right, thug2Bottom);

                float thug3Left = thug[2][0];
                float thug3Top = thug[2][1] - (onboardingStreetScene ? size[2][1] : 0);
                float thug3Right = thug[2][0] + (size[2][0] * (onboardingStreetScene ? 2 : 1));
                float thug3Bottom = thug[2][1] + (size[2][1]);
                RectF thug3WhereToDraw = new RectF(thug3Left, thug3Top, thug3Right, thug3Bottom);

                // Thugs are drawn before the pile, so the pile covers them where they overlap.
                canvas.drawBitmap(thug1Bmp, thug1WhatToDraw, thug1WhereToDraw, paint);
                canvas.drawBitmap(thug2Bmp, thug2WhatToDraw, thug2WhereToDraw, paint);
                canvas.drawBitmap(thug3Bmp, thug3WhatToDraw, thug3WhereToDraw, paint);
            }

                // Restores the pile's own alpha after the thug fade, so the pile is never drawn with
                // the thug alpha.
                paint.setAlpha(moneyPileAlpha);
                canvas.drawBitmap(moneyPile[currentMoneyPile], whatToDraw, whereToDraw, paint);

            float centerX = whereToDraw.centerX();
            float centerY = whereToDraw.centerY();
            // Stored for getMoneyPileCenterLoc.
            moneyPileCenterLoc = new PointF(centerX, centerY);

            paint.setAlpha(255);
            paint.setTypeface(Typeface.DEFAULT);

            // Called on every onboarding pile draw in which animateMoney is false, which includes
            // draws before any join animation and every redraw after one.
            if(onboardingStreetScene && !animateMoney){
                OnboardingStreetActivity mOnboardingActivity = (OnboardingStreetActivity) getContext();
                mOnboardingActivity.moneyAnimationDone();
            }
        }

        // Sprites are drawn in two passes, all amounts first and then all images, so any sprite
        // image covers amount text lying under it.
        if(sprites != null) {
            if(drawCharacterEnabled) {
                for (int i = 0; i < sprites.length; i++) {
                    Sprite sprite = sprites[i];
                    paint.setAlpha(255);
                    paint.setColor(Color.WHITE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.street_amount_font_size));

                    RectF whereToDraw = getWhereToDrawViewRect(sprite);
                    String amount = formatAmount(sprite.getAmount());
                    // Amount text is centred 18 dp below the sprite's bottom edge.
                    canvas.drawText(amount, whereToDraw.centerX(), whereToDraw.bottom + convertDpToPixel(18), paint);
                }

                for (int i = 0; i < sprites.length; i++) {
                    Sprite sprite = sprites[i];

                    RectF s = getWhereToDrawViewRect(sprite);

                    // The selection hover is drawn behind the sprite. Its height is the sprite
                    // height plus 100 px, its width keeps the hover's aspect ratio, and it is
                    // centred 50 px above the sprite top. A 200-px sprite with a 150x300 hover
                    // gives height 300, ratio 1, width 150.
                    if (sprite.isSelected()) {
                        float height = s.height() + 100;
                        float mRatio = height / selectedHover.getHeight();
                        float width = selectedHover.getWidth() * mRatio;
                        Bitmap scaledHover = Bitmap.createScaledBitmap(selectedHover, (int) width, (int) height, false);
                        canvas.drawBitmap(scaledHover, s.left + ((s.width() - width) / 2), s.top - 50, paint);
                    }
                    // The shadow is drawn at alpha 77 of 255, about 30%.
                    paint.setAlpha(77);

                    // The shadow is 25 px wider than the sprite, with its height keeping its
                    // aspect ratio. It is centred on the sprite's bottom edge and shifted by
                    // per-name dp offsets from AppUtils.getStreetShift.
                    int sWidth = ((int) s.width()) + 25;
                    int sHeight = (int) (shadow.getHeight() * ((float) sWidth / shadow.getWidth()));

                    int[] shift = AppUtils.getStreetShift(sprite.getName());
                    Bitmap scaledShadow = Bitmap.createScaledBitmap(shadow, sWidth, sHeight, false);
                    canvas.drawBitmap(scaledShadow,
                            (s.centerX() - (0.5f * sWidth)) + convertDpToPixel(shift[0]),
                            (s.bottom - (0.5f * sHeight)) + convertDpToPixel(shift[1]), paint);
                    paint.setAlpha(255);

                    // Draws only the current frame region of the sprite sheet into the view
                    // rectangle.
                    canvas.drawBitmap(sprite.getBitmap(), sprite.getCurrentFrame(), s, paint);

                    // The info icon's width is half the hover width computed above, with its
                    // aspect ratio kept. Since the icon was scaled square, it stays square, and it
                    // is centred with its bottom on the sprite's bottom.
                    if (sprite.isSelected()) {
                        float height = s.height() + 100;
                        float mRatio = height / selectedHover.getHeight();
                        float width = selectedHover.getWidth() * mRatio;
                        float scale = (width * 0.5f) / infoIcon.getWidth();
                        width = infoIcon.getWidth() * scale;
                        height = infoIcon.getHeight() * scale;
                        Bitmap scaledInfoIcon = Bitmap.createScaledBitmap(infoIcon, (int) width, (int) height, false);
                        canvas.drawBitmap(scaledInfoIcon, s.left + ((s.width() - width) / 2), s.bottom - height, paint);
                    }

                    // Bubble colour follows the sprite's newest transaction, read by characterId
                    // in descending modifiedDateTimeStamp order. It is blue for a receive or for a
                    // reallocate with a positive amount, and red for anything else.
                    if (drawDialoguesEnabled && sprite.isDiaryNotification()) {

                        TransactionDM lastTransactionDM = (TransactionDM) (new TransactionDMDAOImpl()).readField(
                                "characterId",
                                sprite.getId(),
                                "modifiedDateTimeStamp",
                                " DESC").get(0);

                        Bitmap d;

                        if((lastTransactionDM.getTransactionType() == TransactionDM.TRANSACTION_TYPE_RECEIVE) ||
                                (lastTransactionDM.getTransactionType() == TransactionDM.TRANSACTION_TYPE_REALLOCATE && lastTransactionDM.getAmount() > 0)){
                            d = dialogues[0];
                        }else {
                            d = dialogues[1];
                        }

                        // The bubble follows the zoom, is centred above the sprite and is lifted
                        // by mAnimatorVal, which animateNotif moves from 0 to 30 and back.
                        d = Bitmap.createScaledBitmap(d, (int) (d.getWidth() * getScale()), (int) (d.getHeight() * getScale()), false);
                        canvas.drawBitmap(d, s.left + (0.5f * (s.width() - d.getWidth())), (s.top - d.getHeight()) - mAnimatorVal, paint);
                    }
                }
            }
        }
    }

    /**
     * Sets animateMoney before starting, so onDraw applies the animated offset to both piles.
     */
    public void doMoneyAnim(){
        animateMoney = true;
        animateJoinMoney();
    }

    /**
     * Runs from 0 to animateJoinMoneyEndX over 1.2 s. AnticipateInterpolator first dips below 0,
     * so the piles briefly move apart before joining.
     */
    public void animateJoinMoney(){
        mValueAnimator = ValueAnimator.ofInt(0, animateJoinMoneyEndX);
        mValueAnimator.setDuration(1200);
        mValueAnimator.setInterpolator(new AnticipateInterpolator());
        mValueAnimator.addUpdateListener(this);
        mValueAnimator.start();
    }

    /**
     * Runs from 0 to 30 and back over one second; the value is used as the bubble lift.
     */
    public void animateNotif(){
        mValueAnimator = ValueAnimator.ofInt(0, 30, 0);
        mValueAnimator.setDuration(1000);
        mValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mValueAnimator.addUpdateListener(this);
        mValueAnimator.start();
    }

    /**
     * Runs from 0 to 255 over three seconds; the value is used as the thug alpha.
     */
    public void animateThugs(){
        mValueAnimator = ValueAnimator.ofInt(0, 255);
        mValueAnimator.setDuration(3000);
        mValueAnimator.addUpdateListener(this);
        mValueAnimator.start();
    }

    /**
     * Each frame stores the animated int and redraws. Because the value is shared, the animation
     * started last decides what onDraw reads.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mAnimatorVal = (int) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * Converts dp to pixels as dp times densityDpi over 160, rounded: 18 dp at 480 dpi gives 54
     * px. Display metrics are read through the host context as a StreetActivity.
     */
    private float convertDpToPixel(float dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((StreetActivity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    public PointF getMoneyPileCenterLoc(){
        return moneyPileCenterLoc;
    }

    /**
     * Maps the sprite's source position to view pixels and sizes it as frame size times zoom.
     * Drawing and tap hit-testing both use this rectangle, so taps match what is drawn.
     */
    private RectF getWhereToDrawViewRect(Sprite sprite){
        float scale = getScale();
        PointF sLoc = new PointF(sprite.getX(), sprite.getY());
        PointF vLoc = sourceToViewCoord(sLoc);
        RectF whereToDraw = new RectF(
                vLoc.x,
                vLoc.y,
                vLoc.x + (sprite.getFrameWidth() * scale),
                vLoc.y + (sprite.getFrameHeight() * scale));
        return whereToDraw;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        boolean consumed = false;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = motionEvent.getX();
                startY = motionEvent.getY();
                break;

            case MotionEvent.ACTION_UP:
                float dx = Math.abs(motionEvent.getX() - startX);
                float dy = Math.abs(motionEvent.getY() - startY);
                // A tap is a release within 15 px of the press on both axes; any larger movement
                // counts as a pan and triggers nothing.
                boolean hasMoved = dx > 15 || dy > 15;

                if(!hasMoved && drawCharacterEnabled) {
                    if (sprites != null) {
                        // Sprites are tested in array order; the first one whose rectangle holds
                        // the tap opens its info and ends the search.
                        for (Sprite sprite : sprites) {
                            RectF whereToDraw = getWhereToDrawViewRect(sprite);
                            if (whereToDraw.contains(motionEvent.getX(), motionEvent.getY())) {
                                StreetActivity activity = (StreetActivity) getContext();
                                activity.showCharacterInfo(sprite);
                                break;
                            }else if(sprite.isDiaryNotification()){
                                Bitmap d = dialogues[0];
                                float left = whereToDraw.left + (0.5f * (whereToDraw.width() - d.getWidth()));
                                float top =  whereToDraw.top - (d.getHeight());
                                float right = left + d.getWidth();
                                float bottom = top + d.getHeight();
                                RectF diaryRectF = new RectF(left, top, right, bottom);
                                if(diaryRectF.contains(motionEvent.getX(), motionEvent.getY())){
                                    MainActivity mActivity = (MainActivity) getContext();
                                    mActivity.spriteNotificationTapped(sprite);
                                }
                            }
                        }
                    }
                }

                // An onboarding tap on the total pile counts only in mode 2, and only after a draw
                // has recorded the pile's bounds.
                if(!hasMoved && onboardingStreetScene){
                    if(currentDrawMoneyPile == 2 && totalMoneyPileRectF != null && totalMoneyPileRectF.contains(motionEvent.getX(), motionEvent.getY())){
                        OnboardingStreetActivity mActivity = (OnboardingStreetActivity) getContext();
                        mActivity.moneyTapped();
                    }
                }

                // Every ACTION_UP is consumed, so the base view never receives it; down and move
                // events still reach it for panning and zooming.
                consumed = true;
                break;
        }
        return consumed || super.onTouchEvent(motionEvent);
    }

    public void setSprites(Sprite[] sprites) {
        this.sprites = sprites;
    }

    public void setDrawDialoguesEnabled(boolean drawDialoguesEnabled) {
        this.drawDialoguesEnabled = drawDialoguesEnabled;
    }

    public void setDrawCharacterEnabled(boolean drawCharacterEnabled) {
        this.drawCharacterEnabled = drawCharacterEnabled;
    }

    /**
     * The only setter here that redraws; the others take effect on the next redraw.
     */
    public void setDrawMoneyPileEnabled(boolean drawMoneyPileEnabled) {
        this.drawMoneyPileEnabled =  drawMoneyPileEnabled;
        invalidate();
    }

    public void setDrawThugs(boolean drawThugs) {
        this.drawThugs = drawThugs;
    }

    /**
     * Recomputes the main pile index from the amount this mode shows (mode 0 pocket, 1 mpesa, any
     * other the sum), so the amounts should be set before this is called.
     */
    public void setCurrentDrawMoneyPile(int currentDrawMoneyPile) {
        this.currentDrawMoneyPile = currentDrawMoneyPile;
        float amount;
        if (currentDrawMoneyPile == 0) {
            amount = pocketMoneyAmount;
        } else if (currentDrawMoneyPile == 1) {
            amount = mpesaMoneyAmount;
        } else {
            amount = pocketMoneyAmount + mpesaMoneyAmount;
        }
        currentMoneyPile = getCurrentAmountPileIndex(amount);
    }

    /**
     * Stores the amount in the field for the current mode (pocket for 0, mpesa for 1, neither
     * otherwise) and resizes the main pile from it.
     */
    public void setCurrentMoneyPile(float amount) {
        if(currentDrawMoneyPile == 0){
            pocketMoneyAmount = amount;
        }else if(currentDrawMoneyPile == 1){
            mpesaMoneyAmount = amount;
        }
        currentMoneyPile = getCurrentAmountPileIndex(amount);
    }

    /**
     * One size step per 50, truncated and capped at the largest: 0 to 49.99 gives 0, 120 gives 2,
     * and 200 and up give 4. For amounts of 0 or more the result is always 0..4.
     */
    private int getCurrentAmountPileIndex(float amount){
        int n = ((int) amount) / 50;
        if (n > 4) {
            n = 4;
        }
        return n;
    }

    /**
     * Returns a uniform integer between min and max inclusive: for 3..5 the range is 3, giving 3,
     * 4 or 5.
     */
    private int randomWithRange(int min, int max) {
        int range = (max - min) + 1;
        return (int) (Math.random() * range) + min;
    }

    /**
     * Groups thousands and shows no fraction digits, rounding the value: 1234.6 becomes 1,235. The
     * grouping mark follows the default locale.
     */
    private String formatAmount(float amount){

        DecimalFormat format = new DecimalFormat("#,###,###");
        return (format.format(amount) + " KSH");
    }

    /**
     * Alpha for the pile bitmaps, 0..255; it takes effect on the next redraw.
     */
    public void setMoneyPileAlpha(int moneyPileAlpha) {
        this.moneyPileAlpha = moneyPileAlpha;
    }
}
