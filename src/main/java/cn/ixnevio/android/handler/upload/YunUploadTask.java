/*
 * Uploads one local file to an OSS bucket as a resumable multipart upload on a background thread,
 * then records the finished file with the server. doInBackground fetches storage credentials
 * through YunParser, builds the client in initOss and hands off to upload. upload reads the file
 * in fixed-size parts, starting from the last saved offset. After each part, the part's ETag goes
 * to DBPartDao and the progress goes to DBUploadDao, so a later task for the same job can resume
 * with the same upload id and part list. Start, pause, stop, failure and completion are reported
 * back through the UploadJob.
 */
package cn.ixnevio.android.handler.upload;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.handler.dao.DBPartDao;
import cn.ixnevio.android.handler.dao.DBUploadDao;
import cn.ixnevio.android.handler.parser.YunParser;
import cn.ixnevio.android.utils.FileUtils;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.ALiyunInfoVo;
import cn.ixnevio.android.vo.trans.PartETagVo;
import cn.ixnevio.android.vo.trans.UploadInfoVo;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;
import com.alibaba.sdk.android.oss.model.UploadPartResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class YunUploadTask extends AsyncTask<Void, Integer, Boolean> {

	private static final String TAG = "YunUploadTask";

	/**
	 * Built by initOss and used by upload, so initOss must run before upload.
	 */
	private OSS oss;
	private UploadJob mJob;
	private DBUploadDao uploadDao = null;
	private DBPartDao partDao = null;
	private PreferencesUtil pref = null;

	/**
	 * All three stores are bound to the application context rather than to a caller's context.
	 */
	public YunUploadTask(UploadJob job) {
		mJob = job;
		uploadDao = new DBUploadDao(BuApplication.getInstance());
		partDao = new DBPartDao(BuApplication.getInstance());
		pref = new PreferencesUtil(BuApplication.getInstance());
	}

	/**
	 * Runs on the UI thread before doInBackground, so the job reports its start before any request
	 * is made.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mJob.notifyUploadStart(); // 开始上传
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			 // 获取阿里云
			  YunParser parser =new YunParser();
			  // The same two preference values are read again after completion for the server
			  // record. A null result fails the job without contacting OSS.
			  ALiyunInfoVo yunInfo = parser.getAiliYunInfo(pref.getString("user_id"), pref.getString("cus_user_id"));
			if (yunInfo != null) {
				initOss(yunInfo);
				return upload(yunInfo);
			} else {
				mJob.notifyUploadFail();
				return false;
			}
		} catch (Exception e) {
			// upload catches its own errors, so this mainly covers the credential lookup and the
			// client setup in initOss.
			e.printStackTrace();
			mJob.notifyUploadFail();
		}
		return false;
	}

	/**
	 * An empty upload id means a fresh job: a multipart upload is started, and the id and file
	 * length are saved so a restart skips this step. Otherwise the saved uploaded length is the
	 * resume offset.
	 */
	private boolean upload(ALiyunInfoVo yunInfo) {

		RandomAccessFile input = null;
		try {
			// obtain data from job
			UploadInfoVo info = mJob.getUploadInfo();
			// 上传 id 获取到
			String uploadId = info.getUploadId();
			// 上传的本地文件
			final File uploadFile = new File(info.getFilePath());
			// 未上传过
			if (TextUtils.isEmpty(uploadId)) {
				// Create new multipart upload request
				InitiateMultipartUploadRequest init = new InitiateMultipartUploadRequest(
						yunInfo.getBucket(), info.getObjectKey());
				uploadId = oss.initMultipartUpload(init).getUploadId();
				info.setUploadId(uploadId);
				mJob.setTotalSize(uploadFile.length());
				uploadDao.updateUploadJob(mJob);
			}

			// 文件总大小
			long fileSize = info.getTotalSize();
			// 已上传的大小
			long uploadLength = info.getUploadedLength();


			// 设置的分块大小
			 final long partSize = 128 * 1024; // 设置为128k

			// 读取本地文件与上传路径
			input = new RandomAccessFile(uploadFile, "r");
			// Skips bytes already sent; for example, a resume with 262144 bytes uploaded starts
			// reading at the third 128 KB part.
			input.seek(uploadLength);
			// 分块的标识
			int currentIndex = 1;

			// 构造上传块集合
			List<PartETag> partETags = new ArrayList<PartETag>();

			// Rebuilds the ETag list from saved parts. currentIndex ends as the last saved part's
			// number plus one, so saved parts 1, 2 and 3 make the next part 4. With none saved,
			// numbering starts at 1.
			List<PartETagVo> list = partDao.getPartByUploadId(uploadId);

			if (list != null && list.size() > 0) {
				for (PartETagVo bean : list) {
					currentIndex = bean.getPartNumber();
					PartETag tag = new PartETag(currentIndex, bean.geteTag());
					partETags.add(tag);
				}
				currentIndex++;
			}

			while (uploadLength < fileSize) {

				// Stop resets its flag so the job can be reused and reports deletion; the
				// multipart upload is not completed.
				if (mJob.isStop()) {
					input.close();
					//重置状态
					mJob.setStop(false);
					mJob.notifyUploadDelete();
					Log.i(TAG, "停止上传");
					return false;
				}

				// Pause keeps the upload id, offset and stored parts, so the next task for this
				// job resumes from this point.
				if (mJob.isPause()) {
					input.close();
					//重置状态
					mJob.setPause(false);
					mJob.notifyUploadPause();
					Log.i(TAG, "暂停上传");
					return false;
				}

				long firstTime =  System.currentTimeMillis();
				// Only the last part is shorter: a 300000-byte file sends 131072, 131072 and then
				// 37856 bytes.
				int partLength = (int) Math.min(partSize, fileSize - uploadLength);
				byte[] partData = readStreamAsBytesArray(input, partLength);
				UploadPartRequest uploadPart = new UploadPartRequest(
						yunInfo.getBucket(), info.getObjectKey(), uploadId,
						currentIndex);
				uploadPart.setPartContent(partData);
				// The part is sent before anything is saved locally, so if the task dies in
				// between, a resume sends that part again under the same number.
				UploadPartResult uploadPartResult = oss.uploadPart(uploadPart);
				partETags.add(new PartETag(currentIndex, uploadPartResult
						.getETag()));

				uploadLength = uploadLength+ partLength;
				Log.i(TAG, "总大小 = "+fileSize+"  已上传 = "+uploadLength);
				// 保存到本地
				long secondTime =  System.currentTimeMillis();
				PartETagVo part = new PartETagVo(currentIndex, uploadPartResult.getETag(), uploadId);
				partDao.insertPartETag(part);
				long elapsed = secondTime - firstTime;
				// Bytes per second for this part alone, timed over the read and the upload; 131072
				// bytes in 500 ms give 262144. A 0 ms interval is counted as 1 ms so the division
				// cannot fail.
				long speed = elapsed > 0 ? partLength * 1000L / elapsed : partLength * 1000L;
				mJob.setSpeed(FileUtils.formetFileSize(speed)+"/s"); // 设置速度
				mJob.setUploadSize(uploadLength); // 设置已上传的大小
				// Saving after every part keeps the stored offset on a part boundary, so a resume
				// reads whole parts.
				uploadDao.updateUploadJob(mJob); // 保存到本地 更新大小
				// 进行下一块的上传

				currentIndex++;
			}
			input.close();

			// Complete multipart upload
			CompleteMultipartUploadRequest complete = new CompleteMultipartUploadRequest(
					yunInfo.getBucket(), info.getObjectKey(), uploadId,
					partETags);
			// Completion sends every collected ETag, both the restored ones and the new ones, in
			// the order they were gathered.
			CompleteMultipartUploadResult completeResult = oss
					.completeMultipartUpload(complete);
			Log.i(TAG, "上传结果    = " + completeResult.getLocation());
			// 将上传的操作的信息记录到系统中
			String ucid = pref.getString("user_id");
			String cuid = pref.getString("cus_user_id");
			// Only after the server record call succeeds are the URL stored and completion
			// reported; if it throws, the job is reported failed.
			YunParser parser = new YunParser();
			
			// put 接口 目录所有者，  文件id * 所有者，目录id ，文件空间id = 文件夹id，文件名，文件实际大小， 文件类型
			parser.putFiles(ucid, cuid, info.getFilesorgowner(), info.getDirectory(), info.getFilesowner(), info.getObjectKey(), 
							mJob.getTotalSize()+"", "file", info.getFileName(),"file");
			
			mJob.setHttpUrl(completeResult.getLocation());
			mJob.notifyUploadComplete();
			return false;

		} catch (Exception e) {
			// Any failure in the OSS calls, the file reads or the server record closes the file
			// and reports failure. The saved upload id and parts are left in place.
			e.printStackTrace();
			// 出错时也关闭本地文件
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignored) {
				}
			}
			mJob.notifyUploadFail();
		}

		return false;
	}

	/**
	 * 初始化 OSS 客户端
	 * 
	 * @param aLiyunInfo
	 */
	private void initOss(ALiyunInfoVo aLiyunInfo) {
		// AK init
		String accessKeyId = aLiyunInfo.getAccessId();
		String accessKeySecret = aLiyunInfo.getAccessKey();
		OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
				accessKeyId, accessKeySecret);

		// Both timeouts are 15 seconds, with at most 5 concurrent requests and 2 retries for a
		// failed request.
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000);
		conf.setSocketTimeout(15 * 1000);
		conf.setMaxConcurrentRequest(5);
		conf.setMaxErrorRetry(2);
		OSSLog.enableLog();
		oss = new OSSClient(BuApplication.getInstance(),
				aLiyunInfo.getEnd_point(), credentialProvider, conf);
	}

	/**
	 * Reads up to readLength bytes from the current file position in chunks of at most 2048 bytes,
	 * never past readLength; for example, 37856 bytes take 18 full chunks and one of 992. At end
	 * of file it returns fewer bytes, and a null file gives an empty array.
	 */
	public static byte[] readStreamAsBytesArray(RandomAccessFile in,
			int readLength) throws IOException {
		byte[] data = {};
		if (in != null) {
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int len = 0;
			long rsize = 0;
			while (rsize < readLength) {
				len = in.read(buffer, 0, (int)Math.min(buffer.length, readLength - rsize));

				if (len <= -1) {
					break;
				}
				outstream.write(buffer, 0, len);
				rsize += len;
			}

			outstream.flush();

			data = outstream.toByteArray();
		}
		return data;
	}
}
