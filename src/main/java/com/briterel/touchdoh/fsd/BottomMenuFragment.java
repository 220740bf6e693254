/*
 * Drives an animated bottom menu: four rows open other screens through the hosting MainActivity or
 * start BalanceGraphActivity, a coin button slides the menu up and a close button slides it back
 * down. The height of the buttons layout, read once after the first layout pass, sets how far the
 * whole fragment view travels, so the open, close and slide-in animations all depend on that pass
 * having run. The bottomMenuOpen flag makes opening and closing alternate. A tip appears only
 * after the first completed opening.
 */
package com.briterel.touchdoh.fsd;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.briterel.touchdoh.fsd.db.dao.TipDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.TipDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.TipDM;

import java.util.List;

public class BottomMenuFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; the open, close and slide-in animations move it as one
     * piece through translationY.
     */
    private View fragmentView;
    /**
     * Set when an opening starts and cleared when a closing starts; the coin and close listeners
     * check it so each animation runs only from the opposite state.
     */
    private boolean bottomMenuOpen;
    /**
     * Measured height in pixels of the buttons layout; it stays 0 until the first global layout,
     * so an animation started before then moves the view by 0.
     */
    private int buttonsLayoutHeight;
    private ImageButton coinButton;
    private ImageButton closeButton;
    private View tipDialogBox;
    private ImageView bottomCurveIV;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bottom_menu, container, false);
        fragmentView = rootView;
        bottomCurveIV = rootView.findViewById(R.id.bottom_curve);

        View receiveRL = rootView.findViewById(R.id.receiveRL);
        receiveRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showReceiveFragment(null);
            }
        });

        View spendRL = rootView.findViewById(R.id.spendRL);
        spendRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showSpendFragment(null);
            }
        });

        View reallocateRL = rootView.findViewById(R.id.reallocateRL);
        reallocateRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showReAllocateDohFragment();
            }
        });

        View activityRL = rootView.findViewById(R.id.activityRL);
        activityRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), BalanceGraphActivity.class));
            }
        });

        tipDialogBox = rootView.findViewById(R.id.tipDialogue);
        final View button = rootView.findViewById(R.id.closeTipDialogBoxButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the dialog; the TipDM row written when it was shown keeps it from
                // appearing again.
                tipDialogBox.setVisibility(View.GONE);
            }
        });

        coinButton = rootView.findViewById(R.id.coin_button);
        coinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bottomMenuOpen) {
                    animateBottomMenuOpen();
                }
            }
        });
        closeButton = rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomMenuOpen) {
                    animateBottomMenuClose();
                }
            }
        });

        final View bottomMenuButtonsLayout = rootView.findViewById(R.id.bottom_menu_buttons_layout);
        bottomMenuButtonsLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Read inside the layout callback because getHeight returns 0 before the
                        // view has been measured.
                        buttonsLayoutHeight = bottomMenuButtonsLayout.getHeight();
                        //this removes the listener so that this onGlobalLayout method doesn't get triggered again
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            bottomMenuButtonsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        else {
                            //noinspection deprecation
                            bottomMenuButtonsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
        return rootView;
    }

    /**
     * Raises the fragment view from an offset of buttonsLayoutHeight to 0 over 400 ms, while the
     * coin button drops 50 px and shrinks to half size and the close button fades in. MainActivity
     * is told in the same call so its street view moves along with the menu.
     */
    public void animateBottomMenuOpen() {
        bottomMenuOpen = true;
        // Made visible before the animation starts so the alpha change from 0 to 1 can be seen.
        closeButton.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(Glider.glide(Skill.QuadEaseIn, 400, ObjectAnimator.ofFloat(fragmentView, "translationY", buttonsLayoutHeight, 0)),
                Glider.glide(Skill.QuadEaseIn, 400, ObjectAnimator.ofFloat(coinButton, "translationY", 0, 50)),
                Glider.glide(Skill.QuadEaseIn, 400, ObjectAnimator.ofFloat(coinButton, "scaleX", 1, 0.5f)),
                Glider.glide(Skill.QuadEaseIn, 400, ObjectAnimator.ofFloat(coinButton, "scaleY", 1, 0.5f)),
                Glider.glide(Skill.QuadEaseIn, 400, ObjectAnimator.ofFloat(closeButton, "alpha", 0, 1))
        );
        // Runs after all five animators finish. The tip shows only when no TipDM row has this
        // class's simple name in its activity field, and a row is written at once so later
        // openings skip it.
        animatorSet.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                TipDMDAO tipDMDAO = new TipDMDAOImpl();
                List<ModelDM> tips = tipDMDAO.readField("activity", BottomMenuFragment.class.getSimpleName());
                if (tips.isEmpty()) {
                    tipDialogBox.setVisibility(View.VISIBLE);
                    TipDM tipDM = new TipDM(BottomMenuFragment.class.getSimpleName());
                    tipDMDAO.create(tipDM);
                }
            }
        });
        animatorSet.start();
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.bottomMenuOpenTranslateStreetView();
    }

    /**
     * Reverses the opening: the tip and the close button are hidden at once with no fade. The view
     * is then lowered by buttonsLayoutHeight, the coin returns to full size and position, and
     * MainActivity moves its street view back.
     */
    public void animateBottomMenuClose() {
        tipDialogBox.setVisibility(View.GONE);
        bottomMenuOpen = false;
        closeButton.setVisibility(View.GONE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(Glider.glide(Skill.QuadEaseIn, 400, ObjectAnimator.ofFloat(fragmentView, "translationY", 0, buttonsLayoutHeight)),
                Glider.glide(Skill.QuadEaseIn, 400, ObjectAnimator.ofFloat(coinButton, "translationY", 50, 0)),
                Glider.glide(Skill.QuadEaseIn, 400, ObjectAnimator.ofFloat(coinButton, "scaleX", 0.5f, 1)),
                Glider.glide(Skill.QuadEaseIn, 400, ObjectAnimator.ofFloat(coinButton, "scaleY", 0.5f, 1))
        );
        animatorSet.start();
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.bottomMenuCloseTranslateStreetView();
    }

    /**
     * Entry animation: the view rises from twice the buttons height to one buttons height, so the
     * buttons stay hidden in the closed position that animateBottomMenuOpen starts from. Then the
     * bottom curve stretches to 1.4 times its height and back. For example, with a 300 px buttons
     * layout the view moves from 600 to 300. The three sets start together: the coin rises from
     * 600 px below, and its 140 px bounce begins 280 ms in.
     */
    public void slideIn() {
        AnimatorSet animatorSetButtonsLayout = new AnimatorSet();
        animatorSetButtonsLayout.playSequentially(
                Glider.glide(Skill.QuadEaseIn, 400, ObjectAnimator.ofFloat(fragmentView, "translationY", buttonsLayoutHeight * 2, buttonsLayoutHeight)),
                Glider.glide(Skill.QuadEaseOut, 400, ObjectAnimator.ofFloat(bottomCurveIV, "scaleY", 1, 1.4f)),
                Glider.glide(Skill.QuadEaseIn, 400, ObjectAnimator.ofFloat(bottomCurveIV, "scaleY", 1.4f, 1))
        );
        animatorSetButtonsLayout.start();

        AnimatorSet animatorSetCoinButtonInitial = new AnimatorSet();
        animatorSetCoinButtonInitial.playSequentially(
                Glider.glide(Skill.QuadEaseIn, 400, ObjectAnimator.ofFloat(coinButton, "translationY", 600, 0))
        );
        animatorSetCoinButtonInitial.start();

        AnimatorSet animatorSetCoinButtonBounce = new AnimatorSet();
        animatorSetCoinButtonBounce.playSequentially(
                Glider.glide(Skill.QuadEaseOut, 400, ObjectAnimator.ofFloat(coinButton, "translationY", 0, -140)),
                Glider.glide(Skill.QuadEaseIn, 400, ObjectAnimator.ofFloat(coinButton, "translationY", -140, 0))
        );
        animatorSetCoinButtonBounce.setStartDelay(280);
        animatorSetCoinButtonBounce.start();
    }

    /**
     * Reports the flag that the open and close animations set when they start.
     */
    public boolean isBottomMenuOpen() {
        return bottomMenuOpen;
    }

}
