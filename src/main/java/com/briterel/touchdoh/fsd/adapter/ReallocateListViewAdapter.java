/*
 * Lets the user move amounts between characters and a shared unallocated pool. Each row shows a
 * CharacterAllocation with add and subtract buttons that repeat while held. A press starts an
 * AsyncTask whose background loop publishes ticks at shrinking intervals. Each tick runs on the
 * main thread, moves one unit between the allocation and the fragment's pool, then calls
 * notifyDataSetChanged to redraw. Release or cancel sets the task's stop flag and ends the loop.
 * Rows are recycled through a ViewHolder whose allocation is reassigned on every bind.
 */
package com.briterel.touchdoh.fsd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.R;
import com.briterel.touchdoh.fsd.ReAllocateDohFragment;
import com.briterel.touchdoh.fsd.viewmodel.CharacterAllocation;

import java.text.DecimalFormat;
import java.util.List;

public class ReallocateListViewAdapter extends ArrayAdapter<CharacterAllocation> {

    private int layoutResourceId;
    /**
     * Holds the unallocated pool the tasks read and change; its activity is the adapter's context.
     */
    private ReAllocateDohFragment fragment;
    /**
     * Tasks from the most recent press. A new press replaces the reference, and the release
     * handler stops whichever task it holds.
     */
    private AddTask addTask;
    private SubtractTask subtractTask;

    public ReallocateListViewAdapter(ReAllocateDohFragment fragment, int layoutResourceId, CharacterAllocation[] data) {
        super(fragment.getActivity(), layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.fragment = fragment;
    }

    public ReallocateListViewAdapter(ReAllocateDohFragment fragment, int layoutResourceId, List<CharacterAllocation> data) {
        super(fragment.getActivity(), layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final CharacterAllocation allocation = super.getItem(position);
        float allocationAmt = allocation.getAllocation();

        // Unlike the other adapters in this package, this one reuses convertView. Listeners are
        // therefore attached only when a row is first inflated.
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against parent with attachToRoot false applies the list's layout params
            // without adding the row to the list.
            row = inflater.inflate(layoutResourceId, parent,false);

            holder = new ViewHolder();
            holder.avatarIV      = row.findViewById(R.id.avatarIV);
            holder.nameTV         = row.findViewById(R.id.nameTV);
            holder.allocatedTV    = row.findViewById(R.id.allocatedTV);
            holder.addButton        = row.findViewById(R.id.addButton);
            // holding the button keeps adding until released
            holder.addButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        // Each press starts a new task. ACTION_UP or ACTION_CANCEL stops the task
                        // from the latest press.
                        addTask = new AddTask(holder.allocation);
                        addTask.execute();
                    }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                        addTask.stop();
                    }
                    // Returning false passes the event on, so the button's own touch handling,
                    // such as its pressed state, still runs.
                    return false;
                }
            });

            holder.subtractButton   = row.findViewById(R.id.subtractButton);
            // holding the button keeps subtracting until released
            holder.subtractButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        subtractTask = new SubtractTask(holder.allocation);
                        subtractTask.execute();
                    }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                        subtractTask.stop();
                    }

                    // Returning true consumes the event, so the subtract button's own touch
                    // handling does not run.
                    return true;
                }
            });

            // Storing the holder as the tag lets a recycled row get its views back without new
            // lookups.
            row.setTag(holder);
        }else{
            holder = (ViewHolder) row.getTag();
        }

        // A recycled row may have been bound to another position, so the allocation its buttons
        // change and its shading are set on every bind.
        holder.allocation = allocation;
        // shade odd rows
        row.setBackgroundColor(position % 2 != 0 ? Color.rgb(74,28,77) : Color.TRANSPARENT);
        holder.avatarIV.setImageBitmap(allocation.getPhoto());
        // This row shows getName, not the upper-cased nickname.
        holder.nameTV.setText(allocation.getName());
        holder.allocatedTV.setText((allocationAmt > 0 ? "+" : "") + formatAmount(allocationAmt));
        holder.allocatedTV.setTextColor(allocationAmt == 0f ? Color.WHITE : getContext().getResources().getColor(allocationAmt < 0 ? R.color.colorCoolRed : R.color.colorCoolBlue));

        return row;
    }

    String formatAmount(float amount){
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        return formatter.format(amount);
    }

    /**
     * Repeats a one-unit decrease for as long as its button is held. It ends only after stop() is
     * called.
     */
    private class SubtractTask extends AsyncTask<Void, Void, Void> {

        private CharacterAllocation characterAllocation;
        /**
         * Set by stop() on the main thread and read by the background loop on each pass.
         */
        private boolean stop;

        SubtractTask(CharacterAllocation characterAllocation) {
            this.characterAllocation = characterAllocation;
        }

        @Override
        protected Void doInBackground(Void... params) {
            long startTime = System.currentTimeMillis();
            // The first tick fires at once and is followed by a 100 ms wait. After that the wait
            // is 25 ms until two seconds have passed since the press, then 1 ms.
            int sleep = 100;

            // speeds up the longer the button is held
            while (!this.stop) {
                publishProgress();
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Elapsed time is measured from the start of the loop, not from the last tick.
                sleep = System.currentTimeMillis() - startTime < 2000 ? 25 : 1;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Subtracts only while the allocation is above zero. Each unit taken here goes back to
            // the fragment's pool, keeping the two in step.
            if(characterAllocation.getAllocation() > 0) {
                characterAllocation.setAllocation(characterAllocation.getAllocation() - 1);
                fragment.increaseUnallocatedAmount();
                // Makes the list rebind its rows so the new amount shows.
                notifyDataSetChanged();
            }
        }

        void stop() {
            this.stop = true;
        }
    }

    /**
     * Mirrors SubtractTask with the same tick timing, but moves one unit per tick from the pool
     * into the allocation.
     */
    private class AddTask extends AsyncTask<Void, Void, Void> {

        private CharacterAllocation characterAllocation;
        private boolean stop;

        AddTask(CharacterAllocation characterAllocation) {
            this.characterAllocation = characterAllocation;
        }

        @Override
        protected Void doInBackground(Void... params) {
            long startTime = System.currentTimeMillis();
            int sleep = 100;

            // speeds up the longer the button is held
            while (!this.stop) {
                publishProgress();
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                sleep = System.currentTimeMillis() - startTime < 2000 ? 25 : 1;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Adding is bounded by the pool: it runs only while the fragment reports more than
            // zero unallocated.
            if(fragment.getUnallocatedAmount() > 0) {
                characterAllocation.setAllocation(characterAllocation.getAllocation() + 1);
                fragment.decreaseUnallocatedAmount();
                notifyDataSetChanged();
            }
        }

        void stop() {
            this.stop = true;
        }
    }

    /**
     * Caches a row's views together with the allocation currently bound. The button listeners read
     * allocation at press time, not when they were created.
     */
    static class ViewHolder {
        ImageView avatarIV;
        TextView nameTV, allocatedTV;
        ImageButton addButton, subtractButton;
        CharacterAllocation allocation;
    }
}
