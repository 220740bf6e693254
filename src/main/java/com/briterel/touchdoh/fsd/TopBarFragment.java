package com.briterel.touchdoh.fsd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.DecimalFormat;

/**
 * Top bar of the street: the total balance of the active characters and the way to the settings.
 * MainActivity shows and hides it around the transaction screens.
 */
public class TopBarFragment extends Fragment {
    private View fragmentView;
    private TextView balanceTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_top_bar, container, false);
        balanceTV = fragmentView.findViewById(R.id.balanceTV);
        fragmentView.findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });
        return fragmentView;
    }

    /**
     * Drops the bar in from above the screen, together with the bottom menu's entrance.
     */
    public void slideIn() {
        Glider.glide(Skill.QuadEaseOut, 400,
                ObjectAnimator.ofFloat(fragmentView, "translationY", -fragmentView.getHeight(), 0))
                .start();
    }

    public void setBalance(float total) {
        balanceTV.setText(new DecimalFormat("#,###,###").format(total) + " KSH");
    }
}
