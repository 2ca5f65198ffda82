/*
 * Uploads travel notes that were saved locally but not yet sent, handling one note per pass. Each
 * start command runs a pass in doInBackground when the network is connected. A pass claims the
 * first pending note not already in runIds and resolves its cover and content images. Local image
 * files with no stored server URL are uploaded; if none remain, the note is posted with its images
 * rewritten to server URLs. Every request result goes through httpClientSuccess or httpClientError
 * into removeRunId, which releases the claim and, after a good result, sends a new start command
 * for the next pass. The service stops itself only when runIds is empty.
 */
package com.quanovex.cloudtour2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.AsyncTask;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.ImageUtils;
import com.quanovex.androidframework.utils.JsonUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.NetUtils;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.dao.PublishDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;

public class PublishTravelService extends Service implements AsyncTask.AsyncTaskHandler, HttpClient.HttpClientHandler{
    private final String TAG = "PublishTravelService";
    private final boolean debug = true;
    /**
     * Keys are the travel ids claimed by a pass. The value is null while the note itself is being
     * posted, or a counter of images still outstanding. The service only stops itself when this
     * map is empty. Each call on it takes its lock, which the claim holds across its check and put.
     */
    private Map<String, AtomicInteger> runIds;

    final private int GET_RUN_INFO = 1001;
    /**
     * Id of the most recent start command. Every stopSelf call passes it, and Android's
     * stopSelf(int) does nothing if a newer start has arrived since.
     */
    private int startId;

    private void debug(String info){
        if(debug){
            Log.i(TAG, info);
        }
    }

    /**
     * Sends a new start command to this service, which runs another pass that picks the next
     * pending note. After a failed request no pass is started: the service stops once no note is
     * claimed, and the unsent note waits for the next start (app start or a new publish).
     */
    private void startService(boolean ok){
        if(!ok){
            synchronized(runIds){
                if(runIds.isEmpty()){
                    stopSelf(startId);
                }
            }
            return;
        }
        Intent run = new Intent(this, PublishTravelService.class);
        startService(run);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each single map call is synchronized by the wrapper, but check-then-act steps such as
        // the claim loop still lock on the map itself.
        runIds = Collections.synchronizedMap(new HashMap<String, AtomicInteger>());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is driven only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        debug("PublishTravelService onStartCommand");
        // Stored before the pass runs, so every later stopSelf refers to this command.
        this.startId = startId;
        // Without a connection no pass runs and the service stops at once. With START_NOT_STICKY
        // the system does not restart it after killing it, so pending notes wait for an explicit
        // start.
        if(NetUtils.isNetworkConnected(this)){
            AsyncTask<Integer> run = new AsyncTask<Integer>(GET_RUN_INFO, this);
            run.run();
        }else{
            stopSelf(startId);
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        debug("PublishTravelService onDestroy");
        super.onDestroy();
    }

    @Override
    public Object doInBackground(Object target, AsyncTask asyncTask, Object[] values) {
        // A true result lets onPostExecute stop the service if nothing is claimed. A null result
        // (every break) leaves stopping to whoever releases the remaining claims.
        switch((Integer)target){
            case GET_RUN_INFO:
                // Each row's "id" is the travel id used as the claim key in runIds.
                List<Map> list = PublishDao.getInstance().findTravelUpload(this, 0L);
                if(list != null && !list.isEmpty()){
                    int i;
                    Map one = null;
                    String travelId;
                    // The check and the put share one lock, so two passes cannot claim the same
                    // note. The first unclaimed row wins and gets a null value, marking the note
                    // itself as in progress.
                    synchronized(runIds){
                        for(Map map : list){
                            travelId = MapUtils.getString(map, "id");
                            if(!runIds.containsKey(travelId)){
                                one = map;
                                runIds.put(travelId, null);
                                break;
                            }
                        }
                    }
                    // Every pending note is already claimed by another pass, so this pass returns
                    // null and leaves the service running.
                    if(one == null){
                        debug("no more upload travel info");
                        break;
                    }
                    travelId = MapUtils.getString(one, "id");//开始上传该游记
                    String json = PublishDao.getInstance().getPublishUpload(this, travelId);
                    // The claim is released and the note's stored image URL mappings are deleted.
                    // Returning true lets onPostExecute stop the service if nothing else is
                    // claimed.
                    if(StringUtils.isBlank(json)){
                        //已经没有上传数据
                        debug("upload travel data is removed");
                        runIds.remove(travelId);
                        PublishDao.getInstance().deleteImageUri(this, travelId);
                        return true;
                    }else{
                        Map map = JsonUtils.parseJson(json, HashMap.class);
                        List<Map> days = MapUtils.get(map, "days");
                        List<String> dataUri = new ArrayList<>();//尚待上传的本地图片
                        List<String> imageUri = new ArrayList<>();
                        Map<String, String> originNewUri = new HashMap<>();//以前的地址和新地址映射
                        // Cover rules: a remote URL is kept as is, and a local path with a stored
                        // mapping uses that server URL. An unmapped local file that exists is
                        // queued for upload. An unmapped path whose file is gone is dropped, which
                        // leaves finalCover null.
                        String image = MapUtils.getString(map, "coverImg");
                        String finalCover = null;
                        if(image.startsWith("http://") || image.startsWith("https://")){
                            finalCover = image;
                        }else{
                            String uri = PublishDao.getInstance().findImageUri(this, travelId, image);
                            if(StringUtils.isBlank(uri)){
                                File file = new File(image);
                                if(file.exists()){
                                    dataUri.add(image);
                                }
                            }else{
                                finalCover = uri;
                            }
                        }

                        // Content images are resolved the same way. originNewUri maps each
                        // uploaded local path to its server URL, and each remote URL to itself, for
                        // the rewrite below.
                        for(Map day : days){
                            List<Map> contentJsons = (List<Map>)day.get("contentJson");
                            for(Map contentJson : contentJsons){
                                image = MapUtils.getString(contentJson, "image");
                                if(image.startsWith("http://") || image.startsWith("https://")){
                                    originNewUri.put(image, image);
                                    imageUri.add(image);
                                }else{
                                    String uri = PublishDao.getInstance().findImageUri(this, travelId, image);
                                    if(StringUtils.isBlank(uri)){
                                        File file = new File(image);
                                        if(file.exists()){
                                            dataUri.add(image);
                                        }
                                    }else{
                                        originNewUri.put(image, uri);
                                        imageUri.add(uri);
                                    }
                                }
                            }
                        }
                        // Reached only when every image is remote or already mapped. A local image
                        // whose file no longer exists is never queued, so it does not hold back
                        // the publish.
                        if(dataUri.isEmpty()){
                            debug(String.format("upload travel data[%s]", json));
                            //输入的足迹已经获得全部上传数据
                            map.put("coverImg", finalCover);
                            List<Map> daysList= MapUtils.getList(map, "days");
                            // Each content item is rewritten in place. Its "image" becomes the
                            // value from originNewUri, and its "text" moves to the "content" key.
                            // Example: {image: P, text: T}, with P mapped to server URL U, becomes
                            // {image: U, content: T}.
                            for(int ii = 0; ii < daysList.size(); ii++){
                                List<Map> contentJson = (List<Map>)daysList.get(ii).get("contentJson");
                                for(int j = 0; j < contentJson.size(); j++){
                                    Map contentItem = contentJson.get(j);
                                    if(contentJson.get(j).get("image") != null){
                                        contentJson.get(j).put("image", MapUtils.getString(originNewUri, MapUtils.getString(contentJson.get(j), "image")));
                                    }
                                    if(contentJson.get(j).get("text") != null){
                                        contentJson.get(j).put("content", MapUtils.getString(contentItem, "text"));
                                        contentJson.get(j).remove("text");
                                    }
                                }
                            }
                            // Target 1501 routes the result to the publish branches of
                            // httpClientSuccess and removeRunId.
                            HttpWrapper t = new HttpWrapper();
                            t.target = 1501;
                            t.runId = travelId;
                            // The request runs synchronously inside the pass, and its result is
                            // handed to the same handlers used for HttpClient callbacks.
                            HttpResult result = HttpService.travelPublish(map);
                            if(result.isOk()){
                                httpClientSuccess(t, result);
                            }else{
                                httpClientError(t, result);
                            }
                        }else{
                            // The counter starts at the number of images and drops by one for
                            // every image result, success or failure. Example: three images count
                            // 3, 2, 1, 0, and at zero the note is released and, after a good last result, a new pass starts.
                            AtomicInteger counter = new AtomicInteger();
                            counter.set(dataUri.size());
                            // Replaces the null claim marker before any upload starts, so each
                            // image result in removeRunId finds the counter and counts down.
                            runIds.put(travelId, counter);
                            HttpWrapper t;
                            String file;

                            for(i = 0; i < dataUri.size(); i++){
                                file = dataUri.get(i);
                                t = new HttpWrapper();
                                t.runId = travelId;
                                t.target = 700;
                                t.file = file;
                                // A compressed copy is uploaded rather than the original. The
                                // handlers delete the copy, and the original path t.file is the
                                // key stored with the returned URL.
                                t.tmpFile = ImageUtils.getInstance(this).compressImage(file, 1024, 768, 500);
                                debug(String.format("upload footprint image[index:%s,count:%s]  to server", i, dataUri.size()));
                                HttpResult result = HttpService.imageUpload(t.tmpFile);
                                if(result.isOk()){
                                    httpClientSuccess(t, result);
                                }else{
                                    httpClientError(t, result);
                                }
                                // Checked after every image. If the note's upload record has been
                                // deleted meanwhile, the claim is dropped and the remaining images
                                // are skipped.
                                if(!PublishDao.getInstance().existUploadInfo(this, travelId)){
                                    //删除旧信息，已经不需要上传了
                                    synchronized(runIds){
                                        runIds.remove(travelId);
                                        return true;
                                    }
                                }
                            }
                            // Returns null so the service keeps running. The result of the last
                            // image starts the next pass, which finds the stored URLs and
                            // publishes the note.
                            break;
                        }
                    }
                }else{
                    debug("no upload travel info");
                    return true;
                }
        }
        return null;
    }

    @Override
    public void onProgressUpdate(Object target, Object[] values) {

    }

    @Override
    public void onPostExecute(Object target, Object result) {
        // Only a true result (or a failed request, in startService) stops the service, and only while
        // no note is still claimed.
        Boolean rs = (Boolean)result;
        // A null result (from every break) is taken as keep running.
        if(rs != null && rs){
            synchronized(runIds){
                if(runIds.isEmpty()){
                    stopSelf(startId);
                }
            }
        }
    }

    @Override
    public <T> void httpClientSuccess(T t, HttpResult<T> httpResult) {
        // Both handlers expect the HttpWrapper built in doInBackground.
        HttpWrapper target = (HttpWrapper)t;
        JsonResult json = (JsonResult)httpResult.getResult();
        // A missing or unsuccessful JSON body counts as a failure. The claim or counter is still
        // updated, but with ok false, so no new pass starts.
        if(json == null){
            removeRunId(target, false);
            return;
        }
        if(!json.isSuccess()){
            removeRunId(target, false);
            return;
        }
        switch(target.target){
            case 700:
                // The server URL from data "url" is stored against the original local path.
                // findImageUri returns it for this note in later passes.
                String uri = MapUtils.getString((Map)json.getData(), "url");
                PublishDao.getInstance().insertImageUri(this, target.runId, target.file, uri);
                if(target.tmpFile != null){
                    target.tmpFile.delete();
                }
                removeRunId(target, true);
                break;
            case 1501:
                // Once the server accepts the note, its saved upload data and its image mappings
                // are both deleted.
                PublishDao.getInstance().deletePublishUpload(this, target.runId);
                PublishDao.getInstance().deleteImageUri(this, target.runId);
                removeRunId(target, true);
                break;
        }
    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> httpResult) {
        HttpWrapper target = (HttpWrapper)t;
        // Same bookkeeping as an unsuccessful response, after which the compressed temporary file
        // is removed.
        removeRunId(target, false);
        if(target.tmpFile != null){
            target.tmpFile.delete();
        }
    }

    /**
     * Every finished request ends here. For an image, the counter is decremented and at zero the
     * claim is released. A publish result, successful or not, releases the claim at once. Either
     * path starts another pass only after a good result, so a failed note is not tried again
     * right away.
     */
    private void removeRunId(HttpWrapper target, boolean ok){
        String runId = target.runId;
        AtomicInteger counter;
        int count;
        switch(target.target){
            case 700:
                // No counter is stored for this note, as when its claim was already released at
                // the existence check. A good result then starts a pass directly.
                counter = runIds.get(runId);
                if(counter == null){
                    startService(ok);
                    break;
                }
                // decrementAndGet is atomic, so only the result that reaches exactly zero releases
                // the claim. Example: two images count 1, then 0.
                count = counter.decrementAndGet();
                if(count == 0){
                    runIds.remove(runId);
                    startService(ok);
                }
                break;
            case 1501:
                runIds.remove(runId);
                startService(ok);
                break;
        }
    }

    /**
     * Per-request context. runId is the travel id and target is 700 for an image or 1501 for a
     * publish. file is the original local path and tmpFile is the compressed copy to delete.
     */
    class HttpWrapper{
        public String runId;
        public int target;
        public String file;
        public File tmpFile;
    }
}
