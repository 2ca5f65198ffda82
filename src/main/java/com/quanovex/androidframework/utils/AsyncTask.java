package com.quanovex.androidframework.utils;

/**
 * 异步处理的封装，可以绑定一个对象
 *
 * @param <T>
 */
public class AsyncTask<T> extends android.os.AsyncTask<Object, Object, Object> {
    /**
     * 异步处理接口，带有泛型，可以绑定一个对象
     *
     * @param <T>
     * @param <Params>
     * @param <Progress>
     * @param <Result>
     */
    public interface AsyncTaskHandler<T, Params, Progress, Result> {
        /**
         * 异步执行的业务逻辑写在doInBackground里面，支持带泛型的业务对象，必须实现
         *
         * @param target
         * @param asyncTask
         * @param params
         * @return
         */
        public Result doInBackground(T target, AsyncTask asyncTask, Params... params);

        /**
         * 进度更新事件处理，可以从此处获得进度，必须实现
         *
         * @param target
         * @param values
         */
        public void onProgressUpdate(T target, Progress... values);

        /**
         * 异步任务结束以后的处理
         *
         * @param target
         * @param result
         */
        public void onPostExecute(T target, Result result);
    }

    T target;
    AsyncTaskHandler handler;

    /**
     * 执行异步任务，默认采用THREAD_POOL_EXECUTOR
     *
     * @param args
     */
    public void run(Object... args) {
        this.executeOnExecutor(THREAD_POOL_EXECUTOR, args);
    }

    /**
     * 主动通知进度
     *
     * @param progresses
     */
    public void notifyPublishProgress(Object... progresses) {
        this.publishProgress(progresses);
    }

    public AsyncTask(Object target, AsyncTaskHandler handler) {
        this.handler = handler;
        this.target = (T) target;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return this.handler.doInBackground(target, this, params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.handler.onPostExecute(target, result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        this.handler.onProgressUpdate(this.target, values);
    }
}
