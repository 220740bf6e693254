/*
 * Carries one diary row's display state. The constructor fixes the transaction facts and the image
 * data. The list then changes the mutable fields through setters: the photo source and note, and
 * the flags for selection, hiding the action bar and a photo load in progress.
 */
package com.briterel.touchdoh.fsd.viewmodel;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A diary row for one TransactionDM: date in milliseconds, transactionType 0 = spend,
 * 1 = receive, 2 = reallocate. The photo is a resource id (photoRes), a content uri read later
 * into photo, or none.
 */
public class Transaction {
    /**
     * Indexed by transactionType, so the order must match the type codes: index 0 spend, 1
     * receive, 2 reallocate.
     */
    private static final String[] TRANSACTION_TYPE_NAMES = {"SPENT", "RECEIVED", "REALLOCATED"};

    private int id;
    private long date;
    private float amount;
    private int transactionType;
    private Bitmap characterImage;
    private Uri photoUri;
    private Bitmap photo;
    private int photoRes;
    private String note;
    private boolean selected;
    private boolean hideActionBar;
    /**
     * Changed only through setFetchingPhoto; nothing in this class starts or ends a photo load
     * itself.
     */
    private boolean fetchingPhoto;

    /**
     * photoRes is not an argument and stays 0 until setPhotoRes is called; selected, hideActionBar
     * and fetchingPhoto start false.
     */
    public Transaction(int id, long date, float amount, int transactionType, Bitmap characterImage, Uri photoUri, Bitmap photo, String note) {
        this.id = id;
        this.date = date;
        this.amount = amount;
        this.transactionType = transactionType;
        this.characterImage = characterImage;
        this.photoUri = photoUri;
        this.photo = photo;
        this.note = note;
    }

    public int getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public float getAmount() {
        return amount;
    }

    public int getTransactionType() {
        return transactionType;
    }

    /**
     * The row label for the type; an unknown type gives an empty label.
     */
    public String getTransactionTypeName() {
        // Checks both ends of the range, so a type such as 3 or -1 gives an empty label instead of
        // throwing ArrayIndexOutOfBoundsException.
        if (transactionType < 0 || transactionType >= TRANSACTION_TYPE_NAMES.length) return "";
        return TRANSACTION_TYPE_NAMES[transactionType];
    }

    public Bitmap getCharacterImage() {
        return characterImage;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public int getPhotoRes() {
        return photoRes;
    }

    public void setPhotoRes(int photoRes) {
        this.photoRes = photoRes;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHideActionBar() {
        return hideActionBar;
    }

    public void setHideActionBar(boolean hideActionBar) {
        this.hideActionBar = hideActionBar;
    }

    public boolean isFetchingPhoto() {
        return fetchingPhoto;
    }

    public void setFetchingPhoto(boolean fetchingPhoto) {
        this.fetchingPhoto = fetchingPhoto;
    }
}
