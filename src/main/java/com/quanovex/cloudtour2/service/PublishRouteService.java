/*
 * Publishes locally saved route records with the same claim-and-restart cycle as
 * PublishFootService. Here a record holds a cover image and a list of days whose content items
 * each carry an image. A pass claims one record, collects every local image without a cached URL,
 * and uploads them one at a time, counting the answers in runIds. Once nothing is left to upload,
 * it puts URLs in place of local paths, renames each item's text key to content, and posts the
 * record with target 1515. A good answer deletes the record and restarts the service, while a
 * failure waits for the next start.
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

/**
 * 上传轨迹信息
 */
public class PublishRouteService extends Service implements AsyncTask.AsyncTaskHandler,
		HttpClient.HttpClientHandler {
	private final String TAG = PublishRouteService.class.getSimpleName();
	private final boolean debug = true;
	private final int GET_RUN_INFO = 1001;// 获取待发布信息
	/**
	 * This is the latest start id and is passed to stopSelf, so a stop only takes effect if no
	 * newer start request has arrived since.
	 */
	private int startId;// 服务开始执行的id

	/**
	 * A present key means the record is claimed. The value stays null until images are queued,
	 * then counts the image uploads not yet answered. Each call on it takes its lock, which the
	 * claim below holds across its check and put.
	 */
	private Map<String, AtomicInteger> runIds;// 正在发布的信息ID

	private void debug(String msg) {
		if (!debug) {
			return;
		}
		Log.i(TAG, msg);
	}

	/**
	 * 开启服务：成功后开始下一轮；失败后不再立即重试，没有占用的记录时停止服务，
	 * 未发布的记录等下次启动服务（应用启动或新的发布）时再发
	 */
	private void startService(boolean ok) {
		if (!ok) {
			// The emptiness check and the stop share the lock, so they cannot interleave with a
			// claim being made in doInBackground.
			synchronized (runIds) {
				if (runIds.isEmpty()) {
					stopSelf(startId);
				}
			}
			return;
		}
		Intent routePublishIntent = new Intent(this, PublishRouteService.class);
		// This resolves to Context.startService, which delivers a new onStartCommand with a fresh
		// startId and begins the next pass.
		startService(routePublishIntent);
	}

	private void removeRunId(HttpWrapper wrapper, boolean ok) {
		String runId = wrapper.runId;
		// Every upload result, good or bad, ends here, so the claim is released; a good one starts
		// another pass, a bad one ends the work until the service is started again.
		switch (wrapper.target) {
			case 700:
				// 判断所有图片是否上传完毕
				AtomicInteger imgCount = runIds.get(runId);
				if (imgCount == null) {
					startService(ok);
					return;
				}
				// With two images queued, the counter goes 2, 1, 0, and failed uploads count down
				// too. Only the answer that reaches zero releases the claim and, by its own ok,
				// decides whether a new pass starts.
				int count = imgCount.decrementAndGet();
				if (count == 0) {
					runIds.remove(runId);
					startService(ok);
				}
				break;
			// The route post gets a single answer, so the claim is released at once.
			case 1515:
				runIds.remove(runId);
				startService(ok);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		runIds = Collections.synchronizedMap(new HashMap<String, AtomicInteger>());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		debug("PublishTravelService onStartCommand");
		this.startId = startId;
		boolean netWorkIsConnect = NetUtils.isNetworkConnected(this);// 判断是否无网
		if (netWorkIsConnect) {// 联网状态
			AsyncTask asyncTask = new AsyncTask(GET_RUN_INFO, this);// 获取待发布信息任务
			// The handler for this target is doInBackground below.
			asyncTask.run();
		} else {// 没联网，直接退出
			stopSelf(startId);
		}
		// With START_NOT_STICKY, the service is not recreated after being killed, so pending
		// records wait for the next explicit start.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		debug("PublishTravelService onDestroy");
		super.onDestroy();
	}

	@Override
	public Object doInBackground(Object target, AsyncTask task, Object[] params) {
		switch ((Integer) target) {
			case GET_RUN_INFO:
				List<Map> uploadList = PublishDao.getInstance()
						.findRouteUpload(this, 0L);
				if (uploadList == null || uploadList.isEmpty()) {
					debug("no upload travel info");
					// Nothing is pending, so returning true lets onPostExecute stop the service
					// once no record is claimed.
					return true;
				}
				Map doMap = null;
				// 过滤正在发布的信息
				synchronized (runIds) {
					// Checking and claiming under one lock means two passes can never take the
					// same id. The first unclaimed record in list order wins.
					for (Map map : uploadList) {
						String id = MapUtils.getString(map, "id");
						if (runIds.containsKey(id)) {
							continue;
						}
						doMap = map;
						runIds.put(id, null);
						break;
					}
				}
				// Every pending record is already claimed. Returning null leaves stopping to the
				// work in flight.
				if (doMap == null) {
					debug("no more upload travel info");
					return null;
				}
				String id = MapUtils.getString(doMap, "id");
				String json = PublishDao.getInstance().getPublishUpload(this, id);
				// The record's data is gone, so its claim and cached image URIs are dropped and
				// the pass reports finished.
				if (StringUtils.isBlank(json)) {
					debug("upload route data is removed");
					runIds.remove(id);
					PublishDao.getInstance().deleteImageUri(this, id);
					return true;
				}
				Map uploadData = JsonUtils.parseJson(json, HashMap.class);
				List<Map> days = MapUtils.get(uploadData, "days");
				List<String> willUploadImg = new ArrayList<String>();
				List<String> imgUrlList = new ArrayList<String>();
				// Maps each content item's original image value to the URL that the post will use
				// in its place.
				Map imgUrlMap = new HashMap<String,String>();//图片路径和url映射
				String coverImg = MapUtils.getString(uploadData, "coverImg");
				String coverImgUrl = null;
				//添加封面
				if(!(coverImg.startsWith("http://") || coverImg.startsWith("https://"))){
					// A local cover reuses its cached URL when one exists; otherwise the file is
					// queued if it is still on disk. The cover is kept apart from imgUrlMap.
					String coverUri = PublishDao.getInstance().findImageUri(this, id, coverImg);
					if(StringUtils.isBlank(coverUri)){
						File file = new File(coverImg);
						if (file.exists()) {
							willUploadImg.add(coverImg);
						}
					}else{
						coverImgUrl = coverUri;
					}
				}else{
					// A remote cover is used as it is.
					coverImgUrl = coverImg;
				}
				//添加图片
				for(Map day:days){//遍历天
					List<Map> contentJson = (List<Map>) day.get("contentJson");
					for(Map content:contentJson){//遍历内容
						String contentImg = MapUtils.getString(content, "image");
						// Remote images map to themselves, so the later lookup leaves them
						// unchanged.
						if(contentImg.startsWith("http://")||contentImg.startsWith("https://")){//网络图片
							imgUrlMap.put(contentImg,contentImg);
							imgUrlList.add(contentImg);
						}else{
							// A cached URI means an earlier pass uploaded this file. A local file
							// that no longer exists gets no map entry and is not queued.
							String imgUri = PublishDao.getInstance().findImageUri(this,id,contentImg);
							if(StringUtils.isBlank(imgUri)){//本地图片没有上传过
								File file = new File(contentImg);
								if (file.exists()) {
									willUploadImg.add(contentImg);

								}
							}else{
								imgUrlMap.put(contentImg,imgUri);
								imgUrlList.add(imgUri);
							}
						}
					}
				}

				// The record is posted only when nothing is queued. Otherwise the last upload
				// answer starts a new pass, which finds the cached URLs and posts then.
				if (willUploadImg.isEmpty()) {
					debug(String.format("upload travel data[%s]", json));
					uploadData.put("coverImg", coverImgUrl);

					List<Map> daysList = MapUtils.getList(uploadData,
							"days");
					// Each content item is rewritten in place. For example, {image: p, text: t}
					// becomes {image: URL mapped for p, content: t}. Items with no image or no
					// text keep those keys as they are.
					for (int i = 0; i < daysList.size(); i++) {
						List<Map> contentJson = (List<Map>) daysList.get(i).get(
								"contentJson");
						for (int m = 0; m < contentJson.size(); m++) {
							Map map = contentJson.get(m);
							if (contentJson.get(m).get(
									"image") != null) {
								contentJson.get(m).put(
										"image",
										MapUtils.getString(imgUrlMap, MapUtils
												.getString(contentJson.get(m),
														"image")));
							}
							if (contentJson.get(m).get(
									"text") != null) {
								contentJson.get(m)
										.put("content",
												MapUtils.getString(map,
														"text"));
								contentJson.get(m).remove(
										"text");
							}
						}
					}
					HttpWrapper wrapper = new HttpWrapper();
					wrapper.target = 1515;
					wrapper.runId = id;
					// The post runs inline and its answer goes straight to the matching callback,
					// which releases the claim.
					HttpResult routeResult = HttpService.routePublish(uploadData);
					if (routeResult.isOk()) {
						httpClientSuccess(wrapper, routeResult);
					} else {
						httpClientError(wrapper, routeResult);
					}
					return null;
				}
				// The counter replaces the null claim value before any upload, so removeRunId can
				// count the answers down to zero.
				AtomicInteger uploadCount = new AtomicInteger();
				uploadCount.set(willUploadImg.size());
				// 上传未上过的图片
				runIds.put(id, uploadCount);
				for (int i = 0; i < willUploadImg.size(); i++) {
					String file = willUploadImg.get(i);
					HttpWrapper wrapper = new HttpWrapper();
					wrapper.runId = id;
					wrapper.target = 700;
					wrapper.file = file;
					// The compressed copy is what gets uploaded, and both callbacks delete it
					// after the answer.
					wrapper.tmpFile = ImageUtils.getInstance(this).compressImage(file, 1024, 768, 500);

					debug(String
							.format("upload footprint image[index:%s,count:%s]  to server",
									i, willUploadImg.size()));
					HttpResult imgResult = HttpService.imageUpload(wrapper.tmpFile);
					if (imgResult.isOk()) {
						httpClientSuccess(wrapper, imgResult);
					} else {
						httpClientError(wrapper, imgResult);
					}
					// 判断本条发布轨迹是否存在
					if (PublishDao.getInstance().existUploadInfo(this, id)) {
						continue;
					} else {
						// The record was deleted meanwhile, so the claim is released and the pass
						// reports finished, skipping the remaining images.
						synchronized (runIds) {
							runIds.remove(id);
						}
						return true;
					}
				}
				// This is reached after the last image, when every answer has counted down and the
				// claim is already released.
				break;

		}
		return null;
	}

	@Override
	public void onProgressUpdate(Object target, Object[] values) {

	}

	@Override
	public void onPostExecute(Object target, Object o) {
		// Stops only when a pass reports finished and no record is claimed. A null result keeps
		// the service running for the restart that follows a good result (a bad one stops it in
		// startService).
		Boolean isFinish = (Boolean) o;
		if (isFinish != null && isFinish) {
			synchronized (runIds) {
				if (runIds.isEmpty()) {
					stopSelf(startId);
				}
			}
		}
	}

	@Override
	public <T> void httpClientSuccess(T target, HttpResult<T> result) {
		HttpWrapper wrapper = (HttpWrapper) target;
		// A missing body or a failure reported by the server counts as a failed upload.
		JsonResult json = (JsonResult) result.getResult();
		if (json == null) {
			removeRunId(wrapper, false);
			return;
		}
		if (!json.isSuccess()) {
			removeRunId(wrapper, false);
			return;
		}
		switch (wrapper.target) {
			case 700:
				// 同步图片上传路径和本地路径
				String uri = MapUtils.getString((Map) json.getData(), "url");
				// Caching the URL lets the next pass find it through findImageUri and stop queuing
				// this file.
				PublishDao.getInstance().insertImageUri(this, wrapper.runId,
						wrapper.file, uri);
				if (wrapper.tmpFile != null)
					wrapper.tmpFile.delete();
				removeRunId(wrapper, true);
				break;
			case 1515:
				// The record and its cached URIs are deleted before the claim is released, so the
				// restarted pass will not find this record again.
				PublishDao.getInstance()
						.deletePublishUpload(this, wrapper.runId);
				PublishDao.getInstance().deleteImageUri(this, wrapper.runId);
				removeRunId(wrapper, true);
				break;
		}
	}

	@Override
	public <T> void httpClientError(T target, HttpResult<T> result) {
		HttpWrapper wrapper = (HttpWrapper) target;
		// The claim is released, then any compressed copy is removed. The record stays stored for
		// a later start.
		removeRunId(wrapper, false);

		if (wrapper.tmpFile != null) {
			wrapper.tmpFile.delete();
		}
	}

	/**
	 * Target 700 marks an image upload and 1515 the route post. Both removeRunId and
	 * httpClientSuccess switch on it.
	 */
	class HttpWrapper {
		public int target;// 服务接口
		public String file;// 图片路径
		public String runId;// 操作id
		public File tmpFile;// 本地图片临时文件
	}
}
