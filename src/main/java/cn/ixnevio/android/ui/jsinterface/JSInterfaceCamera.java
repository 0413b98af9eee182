/*
 * Lets the web page ask for an image from the gallery, a new camera photo, a camera-or-gallery
 * chooser screen, or a preview of given image URLs. Every request is posted through the Handler.
 * All but preview first save the comma-split parameters on BrowseActivity, then start an activity
 * for result with one of the request codes below, which the activity uses to tell the replies
 * apart. For the camera path the target file path is also written to the activity's fileName
 * field, because the photo is written to that file rather than returned.
 */
package cn.ixnevio.android.ui.jsinterface;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.ixnevio.android.ui.activity.BrowseActivity;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class JSInterfaceCamera {
    public Handler mHandler;
    public BrowseActivity mContext;

    //-------------拍照-----------------------------------------
    public static final int REQUEST_CODE_SELECT_PICKTURE = 10000;
    /**
     * These codes differ from each other and from those of the other interface classes that share
     * the activity (10011, 12131), so replies cannot be confused.
     */
    public static final int REQUEST_CODE_CAMERA = 10001;
    public static final int REQUEST_CODE_PIC_CAMERA = 10002;

    public JSInterfaceCamera(BrowseActivity context, Handler mHandler) {
        this.mContext = context;
        this.mHandler = mHandler;
    }

    /**
     * 从相册获取图片
     *
     * @param params
     */
    public void request_albums(final String params) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                Intent intent;
                mContext.setParamsJS(params.split(","));
                // ACTION_PICK is used on KitKat (API 19) and later, ACTION_GET_CONTENT on older
                // versions; both are limited to images by the type set below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_PICK);
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                }
                intent.setType("image/*");
                intent.putExtra("return-data", true);
                mContext.startActivityForResult(Intent.createChooser(intent, "选择图片"),
                        REQUEST_CODE_SELECT_PICKTURE);
            }
        });
    }

    /**
     * 拍摄照片，不保存到相册
     *
     * @param params
     */
    public void request_camera(final String params) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContext.setParamsJS(params.split(","));
                String fileDir = FileUtils.getImgUploadPath();
                // A timestamp name makes each capture a new file; a capture at 1234567890123 ms
                // becomes 1234567890123.jpg in the upload directory.
                String fileName = fileDir + File.separator
                        + System.currentTimeMillis() + ".jpg";
                // With EXTRA_OUTPUT the camera writes the picture to this file, so the result
                // handler must read the path kept here.
                mContext.fileName = fileName;
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("return-data", true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(fileName)));
                mContext.startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        });
    }

    /**
     * 选择拍摄还是从相册
     *
     * @param params
     */
    public void request_select(final String params) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContext.setParamsJS(params.split(","));
                Intent mIntent = new Intent(mContext, CommonsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "SelectImgFm");
                mIntent.putExtras(bundle);
                mContext.startActivityForResult(mIntent, REQUEST_CODE_PIC_CAMERA);
            }
        });
    }

    /**
     * 预览选图或拍照的照片信息
     *
     * @param urls
     */
    public void request_preview(final String urls) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> imgUrls = new ArrayList<>();
                String[] strUrls = urls.split(",");
                // The raw string is checked, not the split result. Empty input shows a toast
                // saying the parameter must not be empty. A string of only commas, such as ",",
                // passes this check but yields an empty list, because split drops trailing empty
                // strings.
                if (urls.length() > 0) {
                    for (String str : strUrls) {
                        imgUrls.add(str);
                    }
                    Intent intents = new Intent(mContext, CommonsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("tag", "ImagePreviewFm");
                    // URLs keep the order given; "a.jpg,b.jpg" gives ["a.jpg","b.jpg"].
                    bundle.putStringArrayList("urls", imgUrls);
                    intents.putExtras(bundle);
                    // Plain startActivity is used because the preview returns no result.
                    mContext.startActivity(intents);
                } else {
                    Toast.makeText(mContext, "您传入的参数不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
