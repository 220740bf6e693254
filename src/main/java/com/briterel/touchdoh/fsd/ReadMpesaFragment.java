/*
 * Shows the newest M-PESA text messages from the inbox, scrolls them away while a progress bar
 * fills, then lets the user confirm the balance read from the latest one. onCreateView loads at
 * most five messages plus one blank padding item into the adapter. It starts the progress and
 * scroll animations after a short delay and enables the OK button only when the progress animation
 * ends, or at once when there are no messages. The OK handler parses the amount after "balance is
 * ", pops this fragment and passes the amount to the host, which must be an
 * OnboardingStreetActivity because attach, detach and OK all cast to it.
 */
package com.briterel.touchdoh.fsd;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.briterel.touchdoh.fsd.adapter.SmsInboxListAdapter;
import com.briterel.touchdoh.fsd.sms.SmsHelper;
import com.briterel.touchdoh.fsd.viewmodel.Sms;

import java.util.List;

public class ReadMpesaFragment extends Fragment {

    private SmsInboxListAdapter adapter;
    private View okButton;
    private ProgressBar pb;
    private MyListView smsListView;
    /**
     * Gates the OK handler: false until the progress animation finishes, so earlier taps do
     * nothing.
     */
    private boolean okEnabled = false;
    /**
     * Kept so onDestroyView can cancel the endless pulse started by doOkButtonAnim.
     */
    private android.animation.ObjectAnimator okButtonAnim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read_mpesa, container, false);
        this.pb = view.findViewById(R.id.pb);
        this.smsListView = view.findViewById(R.id.smsListView);

        this.okEnabled = false;
        List<Sms> inboxSmsList = SmsHelper.readSmsInbox(new String[]{"MPESA"});

        int listSize = inboxSmsList.size();
        // Keeps only the final five entries of the returned list; for example, 8 messages gives
        // subList(3, 8).
        if (listSize > 5) {
            inboxSmsList = inboxSmsList.subList(listSize - 5, listSize);
        }

        //adds an empty sms item (view height) at position, so last sms moves out of view to viewport's top
        if (!inboxSmsList.isEmpty()) inboxSmsList.add(new Sms());

        adapter = new SmsInboxListAdapter(getActivity(), R.layout.sms_inbox_list_item, inboxSmsList);
        smsListView.setAdapter(adapter);

        this.okButton = view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okEnabled) {
                    float amount = 0F;
                    // A non-empty adapter holds the real messages plus the blank padding item, so
                    // the count is at least 2 and count - 2 is the last real message. With no
                    // messages the amount stays 0.
                    if (adapter.getCount() > 0) {
                        Sms latestSms = (Sms) adapter.getItem(adapter.getCount() - 2);
                        String smsContent = latestSms.getContent();
                        String s = "balance is ";
                        // Requires the text to contain "balance is ". The end is the first "."
                        // after the amount starts, so "balance is Ksh1,234.50." yields "ksh1,234",
                        // then "1234" once "ksh" and commas are removed, giving 1234.0 with the
                        // decimals dropped.
                        int amountStart = smsContent.indexOf(s) + s.length();
                        int amountEnd = smsContent.indexOf(".", smsContent.indexOf(".", amountStart));
                        String amountStr = smsContent.substring(amountStart, amountEnd).toLowerCase().trim();
                        amountStr = amountStr.replace("ksh", "").replace(",", "");
                        amount = Float.parseFloat(amountStr);
                    }
                    // popBackStack is asynchronous, so getActivity() on the next line still
                    // returns the host.
                    getActivity().getSupportFragmentManager().popBackStack();
                    ((OnboardingStreetActivity) getActivity()).setMpesaAmount(amount);
                }
            }
        });
        okButton.setAlpha(0.3F);

        if (adapter.isEmpty()) {
            okButton.setAlpha(1F);
            okEnabled = true;
            doOkButtonAnim();
            pb.setProgress(100);
            view.findViewById(R.id.noSmsTV).setVisibility(View.VISIBLE);
        } else {
            // Waits 200 ms, then fills the bar and scrolls to the end over 1200 ms each; the -100
            // offset lets the blank padding item push the last message up past the top.
            smsListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator pbAnim = ObjectAnimator.ofInt(pb, "progress", 100);
                    pbAnim.setDuration(1200);
                    pbAnim.addListener(new DefaultAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            okButton.setAlpha(1F);
                            okEnabled = true;
                            doOkButtonAnim();
                        }
                    });
                    pbAnim.start();
                    smsListView.smoothScrollToPositionFromTop(adapter.getCount(), -100, 1200);
                }
            }, 200);
        }

        return view;
    }

    /**
     * Pulses the OK button between full size and 0.9 scale, 310 ms each way, reversing until
     * onDestroyView cancels it.
     */
    private void doOkButtonAnim() {
        PropertyValuesHolder pvScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.9f);
        PropertyValuesHolder pvScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.9f);
        final android.animation.ObjectAnimator animation = android.animation.ObjectAnimator.ofPropertyValuesHolder(okButton, pvScaleX, pvScaleY);
        animation.setDuration(310);
        animation.setRepeatCount(android.animation.ValueAnimator.INFINITE);
        animation.setRepeatMode(android.animation.ValueAnimator.REVERSE);
        animation.start();
        okButtonAnim = animation;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pulse repeats forever, so it ends with the view it runs on.
        if (okButtonAnim != null) okButtonAnim.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Calls showDjb(false) on the host while this fragment is attached; onDetach passes true to
     * undo it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((OnboardingStreetActivity)getActivity()).showDjb(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((OnboardingStreetActivity)getActivity()).showDjb(true);
    }

}
