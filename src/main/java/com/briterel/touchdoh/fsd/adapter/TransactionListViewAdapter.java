/*
 * Binds Transaction items to list rows for CharacterTransactionActivity. Each getView call
 * inflates a row, fills its date, amount, type, note and images, colours its panels by money
 * direction, and wires the edit, gallery, camera and remove-picture buttons back to the activity.
 * A photo known only by URI is loaded off the main thread by ReadPhotoTask, which stores the
 * bitmap on the Transaction and calls notifyDataSetChanged so the row is drawn again with it. The
 * Transaction's fetching flag is the shared state that stops a second load from starting while one
 * is running. The adapter's context must be a CharacterTransactionActivity, because every click
 * handler casts to it.
 */
package com.briterel.touchdoh.fsd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.CharacterTransactionActivity;
import com.briterel.touchdoh.fsd.R;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.briterel.touchdoh.fsd.viewmodel.Transaction;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TransactionListViewAdapter extends ArrayAdapter<Transaction> {

    /**
     * Layout resource inflated for every row; both constructors set it.
     */
    int layoutResourceId;

    public TransactionListViewAdapter(Context context, int layoutResourceId, Transaction[] transactions) {
        super(context, layoutResourceId, transactions);
        this.layoutResourceId = layoutResourceId;
    }

    public TransactionListViewAdapter(Context context, int layoutResourceId, List<Transaction> transactions) {
        super(context, layoutResourceId, transactions);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {

        final Transaction transaction = super.getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a new row, so each visibility and listener below is set from
        // scratch. With a null root, the layout's root layout params are not applied.
        View view = inflater.inflate(layoutResourceId, null, false);

        // Only odd positions (1, 3, 5, …) get the dark background, which stripes the list; even
        // rows keep the layout's own colour.
        if (position % 2 != 0) {
            view.setBackgroundColor(Color.rgb(74, 28, 77));
        }

        TextView dayTV = view.findViewById(R.id.dayTV);
        TextView monthTV = view.findViewById(R.id.monthTV);
        TextView amountTV = view.findViewById(R.id.amountTV);
        TextView txTypeTV = view.findViewById(R.id.transactionTypeTV);
        TextView noteTV = view.findViewById(R.id.noteTV);
        ImageView diaryButton = view.findViewById(R.id.diaryButton);
        ImageView characterIV = view.findViewById(R.id.characterIV);
        ImageView picPreview = view.findViewById(R.id.picPreview);
        ImageView photoIV = view.findViewById(R.id.picIV);
        ImageView speechTailIV = view.findViewById(R.id.speechTailIV);
        View leftPanel = view.findViewById(R.id.leftPanel);
        View centerPanel = view.findViewById(R.id.centerPanel);
        View detailsPanel = view.findViewById(R.id.detailsPanel);
        View actionPanel = view.findViewById(R.id.actionPanel);
        View editBt = view.findViewById(R.id.editLL);
        final View removePicBt = view.findViewById(R.id.removePic);
        // The cast makes a click throw ClassCastException if the adapter was built with any other
        // kind of context.
        editBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CharacterTransactionActivity) getContext()).editNote(transaction);
            }
        });
        View galleryBt = view.findViewById(R.id.galleryLL);
        galleryBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CharacterTransactionActivity) getContext()).pickImageFromGallery(transaction);
            }
        });
        View cameraBt = view.findViewById(R.id.cameraLL);
        cameraBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CharacterTransactionActivity) getContext()).takeCameraImage(transaction);
            }
        });

        // Consumes clicks on the details panel so they don't reach the list row
        detailsPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The millisecond date is read in the device's default time zone for the day and month
        // shown below.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(transaction.getDate());
        characterIV.setImageBitmap(transaction.getCharacterImage());
        photoIV.setImageBitmap(transaction.getPhoto());
        picPreview.setImageBitmap(transaction.getPhoto());
        // The photo view is hidden only when there is neither a bitmap nor a positive resource id.
        // A URI-only photo stays hidden until the task stores the bitmap and getView runs again.
        if (transaction.getPhoto() == null && transaction.getPhotoRes() <= 0) {
            photoIV.setVisibility(View.GONE);
        } else {
            photoIV.setVisibility(View.VISIBLE);
        }
        // A load starts only when none is running, no bitmap exists yet and a URI is set. The flag
        // is set before execute so that getView calls made while the task runs do not start
        // another load.
        if (!transaction.isFetchingPhoto() && transaction.getPhoto() == null && transaction.getPhotoUri() != null) {
            transaction.setFetchingPhoto(true);
            new ReadPhotoTask(transaction).execute();
        } else {
            // In every other case a positive resource id replaces whatever bitmap was set on the
            // two image views above.
            if (transaction.getPhotoRes() > 0) {
                photoIV.setImageResource(transaction.getPhotoRes());
                picPreview.setImageResource(transaction.getPhotoRes());
            }
        }
        // The remove button shows only when the action bar is not hidden and some picture exists.
        // Otherwise its listener is cleared, so a hidden button holds no stale transaction.
        if (!transaction.isHideActionBar() && (transaction.getPhoto() != null || transaction.getPhotoRes() > 0)) {
            removePicBt.setVisibility(View.VISIBLE);
            removePicBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CharacterTransactionActivity) getContext()).removeTransactionImage(transaction);
                }
            });
        } else {
            removePicBt.setVisibility(View.GONE);
            removePicBt.setOnClickListener(null);
        }
        // Day of month as a plain number, e.g. 5 rather than 05.
        dayTV.setText(c.get(Calendar.DATE) + "");
        // Short month name in the default locale, upper-cased, e.g. "JAN".
        monthTV.setText(new SimpleDateFormat("MMM").format(c.getTime()).toUpperCase());
        // The sign is dropped here; direction is shown by the colours below. For example, -1500 is
        // shown as "KES 1,500".
        amountTV.setText("KES " + formatAmount(Math.abs(transaction.getAmount())));
        txTypeTV.setText(transaction.getTransactionTypeName());
        noteTV.setText(transaction.getNote());

        // The receive palette is used for RECEIVE transactions and for REALLOCATE with a positive
        // amount. Every other case, including a reallocation of zero or less, gets the spend
        // palette and the other speech tail.
        if ((transaction.getTransactionType() == TransactionDM.TRANSACTION_TYPE_RECEIVE) || (transaction.getTransactionType() == TransactionDM.TRANSACTION_TYPE_REALLOCATE && transaction.getAmount() > 0)) {
            leftPanel.setBackgroundColor(getContext().getResources().getColor(R.color.colorReceiveDate));
            detailsPanel.setBackgroundColor(getContext().getResources().getColor(R.color.colorReceiveDate));
            centerPanel.setBackgroundColor(getContext().getResources().getColor(R.color.colorReceiveAmount));
            actionPanel.setBackgroundColor(getContext().getResources().getColor(R.color.colorReceiveAction));
            noteTV.setBackgroundColor(getContext().getResources().getColor(R.color.colorReceiveAction));
            speechTailIV.setImageResource(R.mipmap.speech_tail_2);
        } else {
            leftPanel.setBackgroundColor(getContext().getResources().getColor(R.color.colorSpendDate));
            detailsPanel.setBackgroundColor(getContext().getResources().getColor(R.color.colorSpendDate));
            centerPanel.setBackgroundColor(getContext().getResources().getColor(R.color.colorSpendAmount));
            actionPanel.setBackgroundColor(getContext().getResources().getColor(R.color.colorSpentAction));
            noteTV.setBackgroundColor(getContext().getResources().getColor(R.color.colorSpentAction));
            speechTailIV.setImageResource(R.mipmap.speech_tail_3);
        }


        // Selecting a row expands it. The action panel also depends on the hide flag. The preview
        // becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
        detailsPanel.setVisibility((transaction.isSelected()) ? View.VISIBLE : View.GONE);
        actionPanel.setVisibility((transaction.isSelected() && !transaction.isHideActionBar()) ? View.VISIBLE : View.GONE);
        picPreview.setVisibility(transaction.isSelected() ? View.INVISIBLE:View.VISIBLE);


        return view;
    }

    /**
     * DecimalFormat groups by threes and prints no fraction digits, rounding half-even. For
     * example, 1234567.8 gives "1,234,568" and 1234.5 gives "1,234".
     */
    String formatAmount(float amountF) {
        DecimalFormat format = new DecimalFormat("#,###,###");
        return format.format(amountF);
    }

    /**
     * Reads a transaction's photo from its content URI on a background thread and hands the result
     * back on the main thread.
     */
    private class ReadPhotoTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Held so onPostExecute updates the same Transaction object that the adapter holds.
         */
        Transaction transaction;

        public ReadPhotoTask(Transaction transaction) {
            this.transaction = transaction;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Decodes at full size with no sampling. A missing file or undecodable data leaves the
            // result null. An IOException on close still returns the bitmap already decoded.
            Bitmap image = null;
            try {
                ParcelFileDescriptor parcelFileDescriptor = getContext().getContentResolver().openFileDescriptor(transaction.getPhotoUri(), "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                parcelFileDescriptor.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
            return image;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread. The flag is cleared even when the bitmap is null; a URI
            // that gave no photo is dropped from the row so getView doesn't read it again.
            transaction.setPhoto(bitmap);
            if (bitmap == null) transaction.setPhotoUri(null);
            transaction.setFetchingPhoto(false);
            // Redraws the list so getView picks up the new bitmap, or the cleared URI.
            notifyDataSetChanged();
        }
    }
}
