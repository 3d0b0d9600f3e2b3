/*
 * Carries out the upload protocol for one UploadModel in three phases. First, for each file it
 * fetches upload parameters (prepareUpload), then posts the file as multipart (uploadFile),
 * keeping the parameters with the returned cookie. Second, it posts a check for each upload
 * (checkUpload) to collect server file ids. Third, it submits those ids with the model's details
 * through ServerDataProxy. Progress goes to the owning FileUploadService: the file phase fills
 * 0–98%, with EntityWriteListener adding the written fraction of the current file, and processing
 * is reported at 98. The fields carry state across phases, so an instance serves a single start()
 * call.
 */
package pl.welravex.android.kontakt24.services.fileupload;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;
import ch.boye.httpclientandroidlib.impl.client.HttpClients;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.models.UploadModel;
import pl.welravex.android.kontakt24.proxydata.FileUploadCheck;
import pl.welravex.android.kontakt24.proxydata.FileUploadInit;
import pl.welravex.android.kontakt24.services.ServerDataProxy;
import pl.welravex.android.kontakt24.utils.Utils;

import timber.log.Timber;

public class UploadTask
{
    private FileUploadService owner;
    private int uploadId;
    private UploadModel uploadData;
    /**
     * Pending files, with the first file of the model on top.
     */
    private Stack<Tuple<File, String>> files;
    private int filesTotal;
    private int filesUploaded = 0;
    private int progressTotal = 0;
    /**
     * Share of the 98% progress range given to each file.
     */
    private double oneFileProgress;
    /**
     * Init data paired with the cookie from each successful upload, consumed in upload order by
     * the check phase.
     */
    private ArrayList<Tuple<FileUploadInit, String>> uploadResult = new ArrayList<>();
    private ArrayList<Long> fileIds = new ArrayList<>();

    public UploadTask(FileUploadService owner, int uploadId, UploadModel uploadData) {
        this.owner = owner;
        this.uploadId = uploadId;
        this.uploadData = uploadData;
        files = new Stack<>();
        // Pushing from the last index leaves the first file on top, e.g. [a, b, c] is pushed c, b,
        // a and peek returns a.
        for(int i = uploadData.getFiles().size() - 1; i >= 0; i--) {
            // zapisz pliki w odwrotnej kolejności dla ułatwienia działania funkcji pop()
            files.push(uploadData.getFiles().get(i));
        }
        // E.g. 4 files give 24.5 each. With no files the value is infinity, but the upload loop
        // never runs. A PHOTOS submission then gets an empty id list, and a VIDEO submission fails
        // at fileIds.get(0).
        oneFileProgress = 1.0 / files.size() * 98.0;
        filesTotal = files.size();
    }

    public boolean start() {
        try {
            Timber.d("Starting upload");
            while(!files.empty()) {
                // Peek rather than pop, so a file leaves the stack only after its upload
                // succeeded.
                Tuple<File, String> upload = files.peek();
                FileUploadInit initData = prepareUpload(upload.getValue2());
                String cookies = uploadFile(upload, initData);
                uploadResult.add(new Tuple<>(initData, cookies));
                files.pop();
                Timber.d("File uploaded. Remaining files: " + files.size());
                filesUploaded++;
                // E.g. 4 files, 3 done: (int)(3 * 24.5) = 73.
                progressTotal = (int)(filesUploaded * oneFileProgress);
                owner.broadcastUploadProgress(uploadId, filesUploaded, filesTotal, progressTotal);
            }

            Timber.d("All files uploaded. Waiting for server to accept the files");
            // The file phase ends at filesTotal * oneFileProgress = 98, so processing starts
            // there.
            owner.broadcastProcessing(uploadId, 98);

            while(!uploadResult.isEmpty()) {
                // remove(0) takes results first-in first-out, so fileIds keeps the files' order.
                Tuple<FileUploadInit, String> el = uploadResult.remove(0);
                FileUploadCheck checkData = checkUpload(el.getValue1(), el.getValue2());
                fileIds.add(checkData.id);
            }

            Timber.d("All files have been uploaded and accepted by server. Adding a new submission");

            // A type other than PHOTOS or VIDEO skips the submission but still reports completion.
            if(uploadData.getType() == UploadModel.ContentType.PHOTOS) {
                // Without a user id the submission carries nick, email and phone; otherwise it
                // carries the user id and token.
                if(uploadData.getUserId() == null) {
                    ServerDataProxy.uploadImagesAnonymous(fileIds, uploadData.getTitle(), uploadData.getNick(), uploadData.getEmail(), uploadData.getContent(), uploadData.getPhone(), uploadData.getHotTopicId());
                } else {
                    ServerDataProxy.uploadImages(fileIds, uploadData.getTitle(), uploadData.getUserId(), uploadData.getUserToken(), uploadData.getContent(), uploadData.getHotTopicId());
                }
            }
            else if(uploadData.getType() == UploadModel.ContentType.VIDEO) {
                if(uploadData.getUserId() == null) {
                    // Only the first file id is submitted for a video.
                    ServerDataProxy.uploadVideoAnonymous(String.valueOf(fileIds.get(0)), uploadData.getTitle(), uploadData.getNick(), uploadData.getEmail(), uploadData.getContent(), uploadData.getPhone(), uploadData.getHotTopicId());
                } else {
                    ServerDataProxy.uploadVideo(String.valueOf(fileIds.get(0)), uploadData.getTitle(), uploadData.getUserId(), uploadData.getUserToken(), uploadData.getContent(), uploadData.getHotTopicId());
                }
            }

            Timber.d("Submission was added.");
            owner.broadcastCompletion();
            return true;
        } catch(Exception e) {
            Timber.e(e.getMessage());

            owner.broadcastFailure(uploadId, e);
            return false;
        }
    }

    private FileUploadInit prepareUpload(String fileName) throws IOException {
        // The extension is the text after the last dot, e.g. "photo.JPG" gives "JPG", which
        // matches case-insensitively as an image. A name without a dot yields the whole name,
        // which is rejected.
        String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
        String type;
        if(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png")) {
            type = "image";
        } else if(ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("flv") || ext.equalsIgnoreCase("wmv")) {
            type = "video";
        } else {
            throw new IOException("Extension not supported");
        }

        String url = App.getContext().getString(R.string.server_url) + "api/uploadData?fileType="+ type +"&extension=" + ext + "&authKey=YOUR_AUTH_KEY&format=json";
        HttpGet getRequest = new HttpGet(url);
        CloseableHttpClient httpClient = HttpClients.custom().build();
        HttpResponse response = httpClient.execute(getRequest);
        HttpEntity entity = response.getEntity();
        InputStream responseStream = entity.getContent();

        ObjectMapper mapper = new ObjectMapper();
        // The JSON response is mapped straight from the stream into FileUploadInit.
        FileUploadInit initData = mapper.readValue(responseStream, FileUploadInit.class);

        responseStream.close();

        return initData;
    }

    private String uploadFile(Tuple<File, String> upload, FileUploadInit initData) throws Exception {
        // The original name supplies only the extension. The uploaded name is generated by
        // createProperFilename.
        int pos = upload.getValue2().lastIndexOf(".");
        final String ext = upload.getValue2().substring(pos + 1);
        // The boundary is built from a hash of the current time in microseconds.
        final String boundary = "---ANDROIDHTTPCLIENT-"
                + Utils.hashString(String.valueOf(System.nanoTime() / 1000L));

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setBoundary(boundary);
        builder.addBinaryBody(
            "file_upload",
            upload.getValue1(),
            ContentType.APPLICATION_OCTET_STREAM,
            createProperFilename() + "." + ext
        );
        builder.addTextBody("token", initData.token);
        builder.addTextBody("hash", initData.hash);
        builder.addTextBody("MAX_FILE_SIZE", String.valueOf(initData.maxFileSize));
        builder.addTextBody("wait_until_ready", String.valueOf(initData.waitUntilReady));
        builder.addTextBody("portal_id", String.valueOf(initData.portalId));
        builder.addTextBody("file_type", String.valueOf(initData.fileType));
        builder.addTextBody("listener", String.valueOf(initData.listener));

        HttpPost post = new HttpPost(initData.uploadUriProd);
        // Set by hand with the same boundary the builder uses, so the header matches the body.
        post.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The wrapper reports bytes written while the request streams, which drives the in-file
        // progress.
        ObservableHttpEntity entity = new ObservableHttpEntity(builder.build());
        entity.setOnWriteListener(new EntityWriteListener());
        post.setEntity(entity);
        CloseableHttpClient httpClient = HttpClients.custom().build();
        HttpResponse response = httpClient.execute(post);

        Timber.d("Response :" + response.getStatusLine());

        // Only a 200 response carrying Set-Cookie counts as success. That cookie is passed to
        // checkUpload. Any other outcome throws an exception without a message.
        if(response.getStatusLine().getStatusCode() == 200) {
            Header header = response.getFirstHeader("Set-Cookie");
            if(header != null) {
                return header.getValue();
            } else {
                throw new Exception();
            }
        }

        throw new Exception();
    }

    public FileUploadCheck checkUpload(FileUploadInit initData, String cookies) throws Exception {
        final String boundary = "---ANDROIDHTTPCLIENT-"
                + Utils.hashString(String.valueOf(System.nanoTime() / 1000L));

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setBoundary(boundary);
        builder.addTextBody("token", initData.token);

        HttpPost post = new HttpPost(initData.checkUriProd);
        post.setEntity(builder.build());
        // The cookie from uploadFile links this check to that upload.
        post.setHeader("Cookie", cookies);
        CloseableHttpClient httpClient = HttpClients.custom().build();
        HttpResponse response = httpClient.execute(post);
        HttpEntity entity = response.getEntity();
        InputStream responseStream = entity.getContent();

        BufferedReader r = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            total.append(line);
        }
        responseStream.close();
        String json = total.toString();
        // Keeps the text between the first "(" and the last ")", e.g. cb({"id":5}) becomes
        // {"id":5}. If ")" is missing, lastIndexOf returns -1 and substring throws.
        json = json.substring(json.indexOf("(") + 1, json.lastIndexOf(")"));

        return new ObjectMapper().readValue(json, FileUploadCheck.class);
    }

    private String createProperFilename() {
        // Builds prefix, a yyyyMMddHHmmss timestamp, "_", and the first 12 characters of a
        // time-based hash.
        return "Kontakt24v2_upload" +
                new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()))
                + "_"
                + Utils.hashString("KONTAKT24V2" + String.valueOf(System.nanoTime() / 1000L)).substring(0, 12);
    }

    private class EntityWriteListener implements ObservableHttpEntity.OnWriteListener
    {
        /**
         * Runs on the upload thread while execute writes the entity, and updates the shared
         * progressTotal field.
         */
        @Override
        public void onWrite(long totalWritten, long totalSize) {
            // Skips zero-byte callbacks, which would add no progress.
            if(totalWritten == 0) {
                return;
            }

            // E.g. 4 files, 1 done, half of the current file written: (int)(24.5 + 0.5 * 24.5) =
            // 36.
            progressTotal = (int)(filesUploaded * oneFileProgress +
                    (double) totalWritten / (double)totalSize * oneFileProgress);
            owner.broadcastUploadProgress(uploadId, filesUploaded, filesTotal, progressTotal);
        }
    }
}
