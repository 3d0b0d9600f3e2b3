/*
 * Lets the user gather photos for an upload, either picked from the gallery or taken with the
 * camera, and shows small thumbnails of them in a grid before moving on to the description page.
 * Each accepted photo adds a file entry to App.UploadData's file list and a thumbnail to the
 * adapter, in step, so a grid position and a list index refer to the same photo, and tapping a
 * thumbnail removes both. The buttons start the picker or the camera with startActivityForResult.
 * onActivityResult passes the result to rotateImage, which decodes a sampled thumbnail and
 * rewrites the file turned by its reported rotation. The open mode given to newInstance can start
 * one of the two flows as soon as the view is first built.
 */
package pl.welravex.android.kontakt24.fragments.addcontent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.OpenMode;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.adapters.addcontent.PhotosAdapter;
import pl.welravex.android.kontakt24.controls.ImageWithTextButton;
import pl.welravex.android.kontakt24.fragments.Page;
import pl.welravex.android.kontakt24.fragments.PageFragment;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.utils.BitmapUtils;
import pl.welravex.android.kontakt24.utils.FileCache;
import pl.welravex.android.kontakt24.utils.IntentCodes;

import timber.log.Timber;

public class PhotosFragment extends PageFragment {

    private View rootView;
    private GridView photosGrid;
    /**
     * Output file handed to the camera: set just before the capture intent starts, then read back
     * by onPhotoCaptured when the result arrives.
     */
    private File capturedPhoto;
    /**
     * Which flow to start when the view is first built; it is reset to NONE right after, so it
     * runs at most once.
     */
    private OpenMode openMode = OpenMode.NONE;
    private PhotosAdapter adapter;
    private ImageWithTextButton addPhotoButton;
    private ImageWithTextButton takePhotoButton;
    private ImageWithTextButton backButton;
    private ImageWithTextButton nextButton;

    /**
     * The mode travels as its toString text, which onCreate turns back with OpenMode.valueOf, so
     * that text must equal the constant's name; a null mode fails here.
     */
    public static final PhotosFragment newInstance(OpenMode openMode) {

        PhotosFragment f = new PhotosFragment();
        Bundle bundle = new Bundle();
        bundle.putString("openMode", openMode.toString());
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // A fragment the system creates again has already acted on its open mode.
        if (arguments != null && savedInstanceState == null) {
            openMode = OpenMode.valueOf(arguments.getString("openMode"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On return from the back stack the old view, with its thumbnails, is reused. A view still
        // attached must leave its old parent first, because a view can have only one parent.
        if (rootView != null) {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_add_content_photos, container, false);

        photosGrid = rootView.findViewById(R.id.photosGrid);
        addPhotoButton = rootView.findViewById(R.id.addPhotoButton);
        takePhotoButton = rootView.findViewById(R.id.takePhotoButton);
        backButton = rootView.findViewById(R.id.backButton);
        nextButton = rootView.findViewById(R.id.nextButton);

        ButtonClickListener buttonClickListener = new ButtonClickListener();
        addPhotoButton.setOnClickListener(buttonClickListener);
        takePhotoButton.setOnClickListener(buttonClickListener);
        backButton.setOnClickListener(buttonClickListener);
        nextButton.setOnClickListener(buttonClickListener);

        // Starts from an empty list: thumbnails come only from the addPhoto calls in the two
        // result handlers.
        adapter = new PhotosAdapter(App.getContext(), new ArrayList<>());
        photosGrid.setAdapter(adapter);

        // Removes the same position from the thumbnails and from the file list; this is right only
        // while both were appended in the same order, as the result handlers do.
        photosGrid.setOnItemClickListener((parent, view, position, id) -> {
            adapter.removePhotoAt(position);
            App.UploadData.getFiles().remove(position);
        });

        // Simulating the click reuses the button's intent setup, including the camera count check
        // and the FileProvider URI.
        if (openMode == OpenMode.CHOOSE) {
            buttonClickListener.onClick(addPhotoButton);
        } else if (openMode == OpenMode.CAPTURE) {
            buttonClickListener.onClick(takePhotoButton);
        }
        openMode = OpenMode.NONE;

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick leaves the list unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Results for other request codes are not for this page and are ignored.
        if (requestCode != IntentCodes.CHOOSE_PHOTO && requestCode != IntentCodes.CAPTURE_PHOTO) {
            return;
        }

        if (requestCode == IntentCodes.CHOOSE_PHOTO) {
            onPhotoChosenFromGallery(data);
        } else if (requestCode == IntentCodes.CAPTURE_PHOTO) {
            onPhotoCaptured();
        }
    }

    /**
     * Reads the camera output's EXIF orientation, builds a thumbnail and appends the file with its
     * name to the upload list. Any exception before that append, such as a missing file, shows the
     * generic error toast instead.
     */
    private void onPhotoCaptured() {

        try {
            FileInputStream fis = new FileInputStream(capturedPhoto);

            String capturedFileFullPath = capturedPhoto.getPath();
            // The name keeps its leading slash, because substring starts at the slash itself: for
            // "/a/b/img.jpg" lastIndexOf gives 4 and the name is "/img.jpg". With no slash the
            // index becomes 0 and the whole path is used.
            int capturedFileIndex = capturedFileFullPath.lastIndexOf("/");
            capturedFileIndex = capturedFileIndex == -1 ? 0 : capturedFileIndex;
            String capturedFileName = capturedFileFullPath.substring(capturedFileIndex);

            // Only the three plain rotations map to degrees. The normal default and the mirrored
            // orientations leave rotation at 0.
            ExifInterface exif = new ExifInterface(capturedPhoto.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotation = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The sample size is worked out from the first stream against a 256 by 256 target. The
            // decode below reads a second, fresh stream of the same file.
            options.inSampleSize = BitmapUtils.calculateInSampleSize(fis, 256, 256);
            // Set to false so the decode returns pixels rather than only the image bounds.
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;

            FileInputStream photoInputStream = new FileInputStream(capturedPhoto);
            // With a nonzero rotation, the captured file is replaced by the whole photo, rotated
            // and re-encoded as JPEG.
            Bitmap capturedPhotoBitmap = rotateImage(photoInputStream, capturedPhoto, options, rotation);
            photoInputStream.close();

            // The tuple pairs the file to upload with its display name. It is appended together
            // with the thumbnail below so that list index and grid position match.
            App.UploadData.getFiles().add(new Tuple<>(capturedPhoto, capturedFileName));
            adapter.addPhoto(capturedPhotoBitmap);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the picked image's file path and stored orientation in the media store and copies
     * that file into a new private image file. It then builds a thumbnail from the content URI and
     * appends the copy with the original's name. An empty cursor adds nothing. A null intent or
     * cursor, or any other exception, ends in the error toast.
     */
    private void onPhotoChosenFromGallery(Intent data) {

        try {
            Uri selectedImage = data.getData();

            InputStream inputStream = getActivity().getContentResolver().openInputStream(selectedImage);
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};

            Cursor selectedImageCursor = getActivity().getContentResolver().query(selectedImage, projection, null, null, null);
            if (selectedImageCursor.moveToFirst()) {

                String selectedImageFullPath = selectedImageCursor.getString(selectedImageCursor.getColumnIndex(projection[0]));
                int selectedImageIndex = selectedImageFullPath.lastIndexOf("/");
                selectedImageIndex = selectedImageIndex == -1 ? 0 : selectedImageIndex;
                String selectedImageName = selectedImageFullPath.substring(selectedImageIndex);
                // The media store's ORIENTATION column already holds degrees, such as 90, so it
                // goes straight to rotateImage without the EXIF mapping used for camera photos.
                int rotation = selectedImageCursor.getInt(selectedImageCursor.getColumnIndex(projection[1]));

                File newImageFile = FileCache.createPrivateImageFile();
                File selectedImageFile = new File(selectedImageFullPath);
                // Upload and rotation work on the private copy, so this code never writes to the
                // gallery file itself.
                copyFile(selectedImageFile, newImageFile);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // This stream serves only to pick the sample size; the decode opens the URI again.
                options.inSampleSize = BitmapUtils.calculateInSampleSize(inputStream, 256, 256);
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;

                InputStream imageStream = getActivity().getContentResolver().openInputStream(selectedImage);
                Bitmap bitmap = rotateImage(imageStream, newImageFile, options, rotation);
                imageStream.close();

                App.UploadData.getFiles().add(new Tuple<>(newImageFile, selectedImageName));
                adapter.addPhoto(bitmap);
                adapter.notifyDataSetChanged();
            }
            selectedImageCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes imageStream with options. For a nonzero rotation it rotates the bitmap and
     * overwrites imageFile with its own whole image, rotated, as JPEG at quality 100. If that
     * fails, the failure is only logged and whatever bitmap was reached is returned.
     */
    private Bitmap rotateImage(InputStream imageStream, File imageFile, BitmapFactory.Options options, int rotation) {

        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
        if (rotation != 0) {

            FileOutputStream fos = null;
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            try {
                // Rotating the sampled bitmap gives the thumbnail. For 90 or 270 degrees its width
                // and height swap, so 192 by 256 becomes 256 by 192.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                // The file keeps its full size: it is decoded again without sampling.
                Bitmap fullSize = BitmapFactory.decodeFile(imageFile.getPath());
                fullSize = Bitmap.createBitmap(fullSize, 0, 0, fullSize.getWidth(), fullSize.getHeight(), matrix, true);
                fos = new FileOutputStream(imageFile);
                // Quality 100 is the JPEG maximum. The file is written as JPEG whatever format it
                // held before.
                fullSize.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            } catch (Exception e) {
                Timber.e("Image rotation failed");
            } finally {
                // fos stays null when the failure came before the file was opened, and in that
                // case the file is left untouched.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Copies the whole file with one transferTo call of its current size. The finally block closes
     * both channels, which also closes their streams. An IOException passes up to the caller's
     * error toast.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {

        FileChannel source = null;
        FileChannel destination = null;

        try {
            FileInputStream sourceStream = new FileInputStream(sourceFile);
            source = sourceStream.getChannel();

            FileOutputStream destStream = new FileOutputStream(destFile);
            destination = destStream.getChannel();
            long size = source.size();
            source.transferTo(0, size, destination);

        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * One listener serves all four buttons, told apart by comparing the clicked view with the
     * stored fields. onCreateView also calls it directly to start the open mode's flow.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (view == backButton) {
                // Back discards every file gathered so far before leaving the page.
                App.UploadData.clearFiles();
                getFragmentManager().popBackStack();

            } else if (view == nextButton) {

                // Moving on needs at least one photo; with none, a dialog asks for one and the
                // page stays.
                if (App.UploadData.getFiles().size() == 0) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage(R.string.no_photos_prompt);
                    alert.setNeutralButton(R.string.ok, (dialog, which) -> dialog.dismiss());
                    alert.create().show();
                } else {
                    // The page change carries no argument bundle; the files reach later pages
                    // through App.UploadData.
                    Tuple<Page, Bundle> data = new Tuple<>(Page.AddContent_ContentDescription, null);
                    EventBroker.broadcastMessage(EventBroker.Message.ShowPage, data);
                }

            } else if (view == addPhotoButton) {

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // The type asks for any image, and EXTRA_MIME_TYPES narrows the request to JPEG
                // and PNG.
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
                startActivityForResult(intent, IntentCodes.CHOOSE_PHOTO);

            } else if (view == takePhotoButton) {

                // A device with no camera gets a toast and no intent.
                int cameraNo = Camera.getNumberOfCameras();
                if (cameraNo == 0) {
                    Toast.makeText(App.getContext(), R.string.no_camera, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    // The camera writes into this file through a FileProvider content URI, whose
                    // authority must match the app's declared provider. A null file starts
                    // nothing.
                    File photoFile = FileCache.createPublicImageFile(getContext());

                    if (photoFile != null) {
                        capturedPhoto = photoFile;
                        Uri photoUri = FileProvider.getUriForFile(PhotosFragment.this.getActivity(),
                                "pl.welravex.android.kontakt24.fileprovider",
                                photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(intent, IntentCodes.CAPTURE_PHOTO);
                    }

                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(App.getContext(), R.string.no_camera, Toast.LENGTH_LONG).show();
                    anfe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
