package cn.ixnevio.android.vo;

/**
 *  视频实体
 */
public class VideoEntity {
	//视频id
	public int ID;
	//视频名字
	public String title;
	//视频大小
	public int size;
	//视频所占时长
	public int duration;
	//视频路径
	public String filePath;
	//是否是录制的,默认不是
	public boolean isRecord=false;
}
