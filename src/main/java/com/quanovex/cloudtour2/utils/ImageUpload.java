/*
 * Uploads a list of media files one at a time on AsyncTask's worker thread, posting each as
 * multipart form data to one URL. Each item's start, success or failure, and the end of the whole
 * batch are reported to a Listener on the UI thread. Execute arguments are added as extra form
 * fields, read as key and value pairs.
 */
package com.quanovex.cloudtour2.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageUpload extends AsyncTask<String, ImageUpload.MediaDoInfo, Void> {
    /**
     * Supplies the file for an item. A null media, a null file, a missing file or a directory
     * makes that item an error, and no request is sent.
     */
    public static interface Media{
        public File getUploadFile();
    }

    private Context context;
    private Listener listener;
    private List<Media> mediaList;
    private String url;

    public ImageUpload(Context context, Listener listener, List<Media> mediaList, String url){
        this.context = context;
        this.listener = listener;
        this.mediaList = mediaList;
        this.url = url;
    }

    @Override
    protected Void doInBackground(String... params) {
        // With no items nothing is sent and no item callback fires, but onPostExecute still calls
        // uploadComplete.
        if(mediaList == null || mediaList.isEmpty()){
            return null;
        }
        for(int i = 0; i < mediaList.size(); i++){
            Media media = mediaList.get(i);
            // The result state for this item. Its flags are set only after the request finishes.
            MediaDoInfo doInfo = new MediaDoInfo(media, i);
            if(media == null || media.getUploadFile() == null || !media.getUploadFile().exists() || media.getUploadFile().isDirectory()){
                doInfo.setIsError(true);
                doInfo.setMsg("媒体资源不存在，无法上传");
                publishProgress(doInfo);
            } else{
                Map<String, Object> data = new HashMap<>();
                // The file is sent under the "image" form field. A param with that same key would
                // replace it.
                data.put("image", media.getUploadFile());
                // Params are read in pairs; an odd count drops them all. Example: ("type", "1",
                // "id", "9") adds type=1 and id=9.
                if(params != null && params.length % 2 == 0){
                    for(int j = 0; j < params.length; j += 2){
                        data.put(params[j].toString(), params[j + 1].toString());
                    }
                }
                // A state of its own with neither flag set is published before the request, so the
                // listener's uploadProgress means this item is starting, even if the UI thread
                // handles it after the result has been set on doInfo.
                publishProgress(new MediaDoInfo(media, i));
                HttpClient.Wrapper w = HttpClient.getInstance().new Wrapper<JsonResult>();
                // A synchronous request on the worker thread, with the body parsed as JsonResult.
                HttpResult<JsonResult> result = w.setResultType(JsonResult.class).setBodySendMultipartFormData(data).post().request(url);
                // Three failures are reported the same way: a transport error, a body that could
                // not be parsed, and a server-reported failure. Each publishes an error with its
                // own message.
                if(!result.isOk()){
                    doInfo.setIsError(true);
                    doInfo.setMsg(result.getError());
                    publishProgress(doInfo);
                } else{
                    JsonResult json = result.getResult();
                    if(json == null){
                        doInfo.setIsError(true);
                        doInfo.setMsg("服务器返回数据格式错误");
                        publishProgress(doInfo);
                    } else if(!json.isSuccess()){
                        doInfo.setIsError(true);
                        doInfo.setMsg(json.getMsg());
                        publishProgress(doInfo);
                    } else{
                        // The data from the response is passed unchanged to uploadItemComplete.
                        doInfo.setReturnData(json.getData());
                        doInfo.setIsComplete(true);
                        publishProgress(doInfo);
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(MediaDoInfo... values) {
        if(listener != null){
            MediaDoInfo doInfo = values[0];
            if(doInfo.isError()){
                listener.uploadItemError(doInfo.getMedia(), doInfo.getIndex(), doInfo.getMsg());
            } else if(doInfo.isComplete){
                listener.uploadItemComplete(doInfo.getMedia(), doInfo.getIndex(), doInfo.getReturnData());
            } else{
                listener.uploadProgress(doInfo.getMedia(), doInfo.getIndex());
            }
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if(listener != null){
            listener.uploadComplete();
        }
    }

    /**
     * Inner class holding an item's index, media, outcome flags, returned data and error message.
     */
    public class MediaDoInfo{
        private boolean isError;
        private boolean isComplete;
        private int index;
        private Media media;
        private Object returnData;
        private String msg;

        public MediaDoInfo(Media media, int index){
            this.media = media;
            this.index = index;
        }

        public Media getMedia() {
            return media;
        }

        public void setMedia(Media media) {
            this.media = media;
        }

        public boolean isComplete() {
            return isComplete;
        }

        public void setIsComplete(boolean isComplete) {
            this.isComplete = isComplete;
        }

        public boolean isError() {
            return isError;
        }

        public void setIsError(boolean isError) {
            this.isError = isError;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public Object getReturnData() {
            return returnData;
        }

        public void setReturnData(Object returnData) {
            this.returnData = returnData;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    public static interface Listener {
        void uploadItemComplete(Media media, int index, Object returnData);
		void uploadItemError(Media media, int index, String msg);
		void uploadProgress(Media media, int index);
		void uploadComplete();
	}
}
