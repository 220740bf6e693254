/*
 * Shows one character's transactions, newest first, and lets the user select a row and attach a
 * note or a photo to it. onCreate loads the character, clears its new-entry flag, turns the stored
 * rows into Transaction view models and preselects the row named by the launching intent. Each
 * edit method first records its target row in editTransaction. Gallery and camera results arrive
 * later in onActivityResult, which relies on that field and on fileUri; both are kept across
 * recreation through the saved state. An accepted change updates the view model, refreshes the
 * adapter and writes the stored row back.
 */
package com.briterel.touchdoh.fsd;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briterel.touchdoh.fsd.adapter.TransactionListViewAdapter;
import com.briterel.touchdoh.fsd.app.Application;
import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.TipDMDAO;
import com.briterel.touchdoh.fsd.db.dao.TransactionDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TipDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.TipDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.briterel.touchdoh.fsd.network.ApiResource;
import com.briterel.touchdoh.fsd.sound.MusicManager;
import com.briterel.touchdoh.fsd.utils.AppUtils;
import com.briterel.touchdoh.fsd.viewmodel.Transaction;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CharacterTransactionActivity extends AppCompatActivity {

	public static final String CHARACTER_NAME = "CHARACTER_NAME";
	public static final String TRANSACTION_ID = "TRANSACTION_ID";
	private static final int PICK_IMAGE_REQUEST = 1;
	private static final int CAMERA_IMAGE_REQUEST = 2;
	private static final int REQUEST_RUNTIME_PERMISSION = 123;
	private String cameraPermission = Manifest.permission.CAMERA;

	private TextView characterNameTV;
	private ListView transactionListView;

	private ImageView profilePicIV;

	private TransactionListViewAdapter adapter;

	/**
	 * Row most recently clicked or preselected. Its own selected flag tells whether it is still
	 * highlighted, so this field can be non-null while nothing is highlighted.
	 */
	private Transaction selectedTransaction;

	/**
	 * Row that the pending note dialog, gallery pick or camera shot applies to. It is set before
	 * the dialog or the outside activity opens.
	 */
	private Transaction editTransaction;

	private String characterName;
	private int transactionId;

	/**
	 * Uri the camera writes into. The camera result is applied from this field, not from the
	 * result intent.
	 */
	private Uri fileUri;

	/**
	 * While false, onPause pauses the music. onResume resets it to false.
	 */
	private boolean continueMusic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_character_transaction);
		Intent intent = getIntent();
		characterName = intent.getStringExtra(CHARACTER_NAME);
		// Defaults to 0 when the extra is absent. A value of -1 asks for the newest row, which is
		// resolved once the rows are loaded.
		transactionId = intent.getIntExtra(TRANSACTION_ID, 0);
		// A recreation while the camera was open keeps the file it writes to.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("FILE_URI");
		}
		CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
		// The first three characters of the extra are dropped before the name lookup, so the extra
		// carries a three-character prefix such as the "Mr " or "Ms " that ChooseMoodActivity
		// builds. Only the first match is used.
		final CharacterDM characterDM = (CharacterDM) characterDMDAO.readField("name",
				characterName.substring(3)).get(0);
		// Opening this screen counts as reading the diary, so the flag is cleared and saved right
		// away.
		characterDM.setNewDiaryEntry(false);
		characterDMDAO.update(characterDM);

		final View tipDialogBox = findViewById(R.id.tipDialogue);
		findViewById(R.id.closeTipDialogBoxButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialogBox.setVisibility(View.GONE);
			}
		});
		TipDMDAO tipDMDAO = new TipDMDAOImpl();
		// The tip shows only on the first visit: when no TipDM row exists for this class name, one
		// is created, and later visits find it.
		List<ModelDM> tipList = tipDMDAO.readField("activity", getClass().getSimpleName());
		if (tipList.isEmpty()) {
			tipDialogBox.setVisibility(View.VISIBLE);
			tipDMDAO.create(new TipDM(getClass().getSimpleName()));
		}


		profilePicIV = findViewById(R.id.profileImage);

		characterNameTV = findViewById(R.id.characterNameTV);

		transactionListView = findViewById(R.id.transactionListView);

		String characterNickname;
		if (characterDM.getGender() == CharacterDM.GENDER_MALE) {
			characterNickname = characterDM.getMaleNickname();
		} else {
			characterNickname = characterDM.getFemaleNickname();
		}
		characterNameTV.setText(characterNickname.toUpperCase());
		profilePicIV.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				AppUtils.getCharacterProfileRes(characterName)));

		TransactionDMDAO transactionDMDAO = new TransactionDMDAOImpl();
		final List<ModelDM> transactionModels = transactionDMDAO.readField("characterId", characterDM.getId(),
				"modifiedDateTimeStamp", " DESC");
		// The rows are sorted by modifiedDateTimeStamp descending, so index 0 is the most recently
		// modified transaction.
		if (transactionId == -1) {
			transactionId = transactionModels.get(0).getId();
		}
		int characterRes = AppUtils.getCharacterImageRes(characterName);
		Bitmap characterBitmap = BitmapFactory.decodeResource(getResources(), characterRes);

		List<Transaction> data = new ArrayList<Transaction>();
		int photoRes;
		Uri photoUri;
		// Rows are added to data in query order, so an index here matches the list position that
		// the delayed scroll below uses.
		for (ModelDM model : transactionModels) {
			TransactionDM transactionDM = (TransactionDM) model;
			photoUri = null;
			photoRes = 0;
			String userImage = transactionDM.getUserImage();
			// A purely numeric string is taken as a drawable resource id, for example "2131230890"
			// becomes photoRes. Any other non-empty string is parsed as a Uri. An empty string
			// leaves both unset, so the row has no photo.
			if (userImage.length() > 0) {
				try {
					photoRes = Integer.parseInt(userImage);
				} catch (NumberFormatException e) {
					photoUri = Uri.parse(userImage);
				}
			}
			// The stored timestamp is multiplied by 1000 in long arithmetic, so a large value does
			// not wrap; 1,500,000,000 becomes 1,500,000,000,000.
			Transaction transaction = new Transaction(model.getId(),
					model.getModifiedDateTimeStamp() * 1000L,
					transactionDM.getAmount(),
					transactionDM.getTransactionType(),
					characterBitmap,
					photoUri,
					null,
					transactionDM.getUserNote());
			transaction.setPhotoRes(photoRes);
			// Preselects the row requested by the intent so the list opens with it highlighted.
			if (transactionId == model.getId()) {
				transaction.setSelected(true);
				selectedTransaction = transaction;
			}
			// After a recreation, the row a camera or gallery photo is for is found again by id.
			if (savedInstanceState != null && savedInstanceState.getInt("EDIT_TRANSACTION_ID") == model.getId()) {
				editTransaction = transaction;
			}
			data.add(transaction);

		}
		adapter = new TransactionListViewAdapter(this, R.layout.transaction_list_item, data);
		if (data.isEmpty()) {
			findViewById(R.id.noTransactionTV).setVisibility(View.VISIBLE);
		}
		transactionListView.setAdapter(adapter);

		// Clicking row B while A is selected clears A and selects B. Clicking the same row again
		// flips its flag, so a second tap deselects it.
		transactionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				Transaction t = (Transaction) parent.getItemAtPosition(position);
				if (selectedTransaction != null && selectedTransaction != t) {
					selectedTransaction.setSelected(false);
				}
				selectedTransaction = t;
				selectedTransaction.setSelected(!selectedTransaction.isSelected());
				adapter.notifyDataSetChanged();

				// The scroll is delayed so it runs after the adapter refresh has re-laid out the
				// list.
				transactionListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						transactionListView.smoothScrollToPosition(position);
					}
				}, 200);
			}
		});

		// Scrolls to the preselected row once the list has had time to lay out its items.
		transactionListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (int i = 0;i<transactionModels.size();i++) {
					if (transactionId == transactionModels.get(i).getId()) {
						transactionListView.smoothScrollToPosition(i);
						break;
					}
				}

			}
		}, 200);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Always saved, even when null, so a camera result that arrives after recreation still
		// finds its target file.
		outState.putParcelable("FILE_URI", fileUri);
		if (editTransaction != null) {
			outState.putInt("EDIT_TRANSACTION_ID", editTransaction.getId());
		}
	}

	@Override
	public void onBackPressed() {
		goBack(null);
	}

	/**
	 * The first press clears an active selection and the second press leaves the screen. The
	 * button's View argument is unused, so onBackPressed passes null.
	 */
	public void goBack(View view) {
		if (selectedTransaction != null && selectedTransaction.isSelected()) {
			selectedTransaction.setSelected(false);
			adapter.notifyDataSetChanged();
		} else {
			finish();
		}
	}

	/**
	 * Opens a dialog prefilled with the row's current note. On OK a non-empty note is saved
	 * locally and sent to the server.
	 */
	public void editNote(Transaction transaction) {
		editTransaction = transaction;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_edit_note, null);
		final EditText noteEditText = view.findViewById(R.id.note);
		noteEditText.setText(editTransaction.getNote());
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				//hide soft input
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
				dialog.dismiss();
				String editedNote = noteEditText.getText().toString();
				// Blank input keeps the old note rather than clearing it.
				if (!editedNote.isEmpty()) {
					editTransaction.setNote(editedNote);
					adapter.notifyDataSetChanged();
					TransactionDM transactionDM = new TransactionDM();
					transactionDM.setId(editTransaction.getId());
					TransactionDMDAO dao = new TransactionDMDAOImpl();
					// The full row is loaded first, so only userNote changes and the other columns
					// are written back unchanged.
					dao.read(transactionDM);
					transactionDM.setUserNote(editTransaction.getNote());
					dao.update(transactionDM);
					ApiResource apiResource = ApiResource.getInstance(Application.getInstance().getApplicationContext());
					apiResource.createOrUpdateTransaction(transactionDM);
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				//hide soft input
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
		noteEditText.requestFocus();
		//show soft input
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// A forced show is used because the keyboard does not appear by itself for the freshly
		// shown dialog's field.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public void pickImageFromGallery(Transaction transaction) {
		editTransaction = transaction;
		Intent intent;
		// Below KitKat a plain get-content pick is used. From KitKat on, open-document is used,
		// whose grant can be persisted in onActivityResult.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
		}
		// Start the Intent
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
	}

	public void takeCameraImage(Transaction transaction) {
		editTransaction = transaction;
		//make sure we have permission to access the camera
		if (!AppUtils.CheckPermission(this, cameraPermission)) {
			AppUtils.RequestPermission(this,
					cameraPermission, REQUEST_RUNTIME_PERMISSION);
		} else {
			launchCamera();
		}
	}

	/**
	 * All three photo sources are cleared, and the stored image becomes "", which the loader in
	 * onCreate reads as no photo.
	 */
	public void removeTransactionImage(Transaction transaction) {
		transaction.setPhotoUri(null);
		transaction.setPhotoRes(0);
		transaction.setPhoto(null);
		adapter.notifyDataSetChanged();

		int id = transaction.getId();
		TransactionDM transactionDM = new TransactionDM();
		transactionDM.setId(id);
		TransactionDMDAO dao = new TransactionDMDAOImpl();
		dao.read(transactionDM);
		transactionDM.setUserImage("");
		dao.update(transactionDM);
	}

	private void launchCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			// If the file cannot be created, the exception is swallowed and photoFile stays null,
			// so the camera is not started.
			try {
				photoFile = getOutputMediaFile();
			} catch (IOException ex) {

			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The file is handed over as a content Uri from the FileProvider; the authority
				// must match the provider the app declares.
				fileUri = FileProvider.getUriForFile(this,
						"com.touchdoh.fsd.android.fileprovider",
						photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(takePictureIntent, CAMERA_IMAGE_REQUEST);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int permsRequestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {

		switch (permsRequestCode) {
			case REQUEST_RUNTIME_PERMISSION:
				// An empty grant array, which can occur when the request is interrupted, is
				// treated as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					launchCamera();
				} else {

					Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
				}

				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks and shots fall through both branches and change nothing.
		if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
			if (data != null && data.getData() != null) {
				// The open-document grant ends with the process unless it is persisted, and the Uri
				// is stored to be read on later visits.
				getContentResolver().takePersistableUriPermission(data.getData(),
						Intent.FLAG_GRANT_READ_URI_PERMISSION);
				setUriBitmap(data.getData());
			}
		} else if (requestCode == CAMERA_IMAGE_REQUEST && resultCode == RESULT_OK) {
			setUriBitmap(fileUri);
		}
	}

	/**
	 * The decoded photo is cleared so the row shows the new Uri instead of an old bitmap. The Uri
	 * string is stored as userImage, which onCreate parses back into a Uri because it is not
	 * numeric.
	 */
	private void setUriBitmap(Uri uri) {
		editTransaction.setPhoto(null);
		editTransaction.setPhotoUri(uri);
		adapter.notifyDataSetChanged();
		TransactionDM transactionDM = new TransactionDM();
		transactionDM.setId(editTransaction.getId());
		TransactionDMDAO dao = new TransactionDMDAOImpl();
		dao.read(transactionDM);
		transactionDM.setUserImage(uri.toString());
		dao.update(transactionDM);
	}

	/**
	 * createTempFile adds a unique random part between the "JPEG_<timestamp>_" prefix and ".jpg",
	 * so two shots in the same second do not collide. The file lives in the app's own external
	 * pictures directory.
	 */
	private File getOutputMediaFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);
		return image;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Music keeps playing across this pause only when continueMusic has been set since the
		// last onResume.
		if (!continueMusic) {
			MusicManager.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		continueMusic = false;
		MusicManager.start(this, 0);
		MusicManager.updateVolume(0.1f);
	}

}
