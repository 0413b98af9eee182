/*
 * Hosts one fragment picked by a name passed in the intent extras under the key "tag". initData
 * reads that name, buildFragment maps it to a fragment built from further extras of the same
 * Bundle, and FragmentUtils puts it into R.id.content_container. Callers such as the chat screen's
 * detail button open a page here by setting the tag together with the argument keys that branch
 * reads. Resume and pause are reported to the analytics agent.
 */
package cn.ixnevio.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.ixnevio.android.R;
import cn.ixnevio.android.ui.fragment.app.AppDetailFm;
import cn.ixnevio.android.ui.fragment.app.AppSubGridFm;
import cn.ixnevio.android.ui.fragment.contact.CommonContactFm;
import cn.ixnevio.android.ui.fragment.contact.DeptAndMemberFm;
import cn.ixnevio.android.ui.fragment.contact.DeptFm;
import cn.ixnevio.android.ui.fragment.contact.GroupFm;
import cn.ixnevio.android.ui.fragment.contact.GroupSettingFm;
import cn.ixnevio.android.ui.fragment.contact.MemberFm;
import cn.ixnevio.android.ui.fragment.contact.SearchFm;
import cn.ixnevio.android.ui.fragment.contact.UpdateGroup;
import cn.ixnevio.android.ui.fragment.contact.UserInfoFm;
import cn.ixnevio.android.ui.fragment.crm.ty.CrmTyFirstFm;
import cn.ixnevio.android.ui.fragment.crm.ty.CrmTySecondFm;
import cn.ixnevio.android.ui.fragment.crm.ty.CrmTyThirdFm;
import cn.ixnevio.android.ui.fragment.login.RegisterFm;
import cn.ixnevio.android.ui.fragment.login.SelectCompFm;
import cn.ixnevio.android.ui.fragment.login.SelectDeptFm;
import cn.ixnevio.android.ui.fragment.media.BrowseFileFm;
import cn.ixnevio.android.ui.fragment.media.ImagePreviewFm;
import cn.ixnevio.android.ui.fragment.media.SelectFileFm;
import cn.ixnevio.android.ui.fragment.media.SelectImgFm;
import cn.ixnevio.android.ui.fragment.my.AccoutPreferenceFm;
import cn.ixnevio.android.ui.fragment.my.FeedBackFm;
import cn.ixnevio.android.ui.fragment.my.MyPersonalFm;
import cn.ixnevio.android.ui.fragment.my.SmsPreferenceFm;
import cn.ixnevio.android.ui.fragment.my.UpdateInfoFm;
import cn.ixnevio.android.ui.fragment.my.UpdatePassFm;
import cn.ixnevio.android.ui.fragment.my.UpdateTelFm;
import cn.ixnevio.android.ui.fragment.pass.FirstFm;
import cn.ixnevio.android.ui.fragment.pass.RestPassFm;
import cn.ixnevio.android.ui.fragment.pass.SecondFm;
import cn.ixnevio.android.ui.fragment.sms.BussSmsFm;
import cn.ixnevio.android.ui.fragment.sms.NoticeSmsFm;
import cn.ixnevio.android.ui.fragment.sms.SendNoticeFm;
import cn.ixnevio.android.ui.fragment.ypan.CreateFolderFm;
import cn.ixnevio.android.ui.fragment.ypan.MoveFileFm;
import cn.ixnevio.android.ui.fragment.ypan.RenameFm;
import cn.ixnevio.android.ui.fragment.ypan.TransferHomeFm;
import cn.ixnevio.android.ui.fragment.ypan.YunPanFm;
import cn.ixnevio.android.utils.FragmentUtils;

import com.umeng.analytics.MobclickAgent;

public class CommonsActivity extends BaseAbsActivity {

    /**
     * Key of the extra that names the fragment; its value "tag" is also the default name.
     */
    public static final String TAG = "tag";

    @Override
    public int getLayoutResID() {
        return R.layout.activity_commons;
    }

    @Override
    public void initData() {
        Bundle bd = getIntent().getExtras();
        // Without extras the name stays "tag", which matches no branch, so buildFragment returns
        // null.
        String tag = TAG;
        if (bd != null)
            tag = bd.getString(TAG);
        FragmentUtils.replace(getSupportFragmentManager(), R.id.content_container, buildFragment(tag), false);
    }

    /**
     * Checks tag against fixed names in order and builds the first match. The branches from
     * FirstFm to ImagePreviewFm, and RenameFm, ignore case, so "memberfm" works there; the rest
     * need the exact name. Arguments are read from the same extras Bundle, so a caller must put
     * them beside the tag.
     */
    private Fragment buildFragment(String tag) {
        Fragment fm = null;
        Bundle bd = getIntent().getExtras();
        if (tag.equalsIgnoreCase("FirstFm")) {
            fm = FirstFm.newInstance();
        } else if (tag.equalsIgnoreCase("SecondFm")) {
            // Takes the "tel" and "code" strings; a missing key gives null from getString.
            fm = SecondFm.newInstance(bd.getString("tel"), bd.getString("code"));
        } else if (tag.equalsIgnoreCase("RestPassFm")) {
            fm = RestPassFm.newInstance();
        } else if (tag.equalsIgnoreCase("MemberFm")) {
            // Boolean flags such as "forward" default to false when the caller leaves them out.
            fm = MemberFm.newInstance(bd.getSerializable("bean"), bd.getBoolean("forward", false));
        } else if (tag.equalsIgnoreCase("MyPersonalFm")) {
            fm = MyPersonalFm.newInstance();
        } else if (tag.equalsIgnoreCase("SmsPreferenceFm")) {
            fm = SmsPreferenceFm.newInstance();
        } else if (tag.equalsIgnoreCase("AccoutPreferenceFm")) {
            fm = AccoutPreferenceFm.newInstance();
        } else if (tag.equalsIgnoreCase("UpdatePassFm")) {
            fm = UpdatePassFm.newInstance();
        } else if (tag.equalsIgnoreCase("UpdateTelFm")) {
            fm = UpdateTelFm.newInstance();
        } else if (tag.equalsIgnoreCase("DeptAndMemberFm")) {
            // Takes the serialized "dept" and two flags, each false if absent.
            fm = DeptAndMemberFm.newInstance(bd.getSerializable("dept"), bd.getBoolean("flag", false), bd.getBoolean("forward", false));
        } else if (tag.equalsIgnoreCase("DeptFm")) {
            fm = DeptFm.newInstance(bd.getSerializable("user"), bd.getBoolean("forward", false));
        } else if (tag.equalsIgnoreCase("GroupFm")) {
            fm = GroupFm.newInstance(bd.getBoolean("forward", false));
        } else if (tag.equalsIgnoreCase("GroupSettingFm")) {
            fm = GroupSettingFm.newInstance(bd.getString("group_id"));
        } else if (tag.equalsIgnoreCase("UpdateGroup")) {
            fm = UpdateGroup.newInstance(bd.getString("group_id"));
        } else if (tag.equalsIgnoreCase("SelectImgFm")) {
            fm = SelectImgFm.newInstance();
        } else if (tag.equalsIgnoreCase("SelectFileFm")) {
            fm = SelectFileFm.newInstance();
        } else if (tag.equalsIgnoreCase("NoticeSmsFm")) {
            fm = NoticeSmsFm.newInstance(bd.getString("username"));
        } else if (tag.equalsIgnoreCase("BussSmsFm")) {
            fm = BussSmsFm.newInstance(bd.getString("username"));
        } else if (tag.equalsIgnoreCase("ImagePreviewFm")) {
            // The preview gets the "urls" string list.
            fm = ImagePreviewFm.newInstance(bd.getStringArrayList("urls"));
        } else if (tag.equals("CrmTyFirstFm")) {
            fm = CrmTyFirstFm.newInstance();
        } else if (tag.equals("CrmTySecondFm")) {
            fm = CrmTySecondFm.newInstance(bd.getString("code"), bd.getString("name"), bd.getString("tel"));
        } else if (tag.equals("CrmTyThirdFm")) {
            fm = CrmTyThirdFm.newInstance(bd.getString("name"), bd.getString("tel"));
        } else if (tag.equals("AppDetailFm")) {
            fm = AppDetailFm.newInstance(bd.getSerializable("bean"));
        } else if (tag.equals("SelectCompFm")) {
            fm = SelectCompFm.newInstance(bd.getSerializable("bean"));
        } else if (tag.equals("FeedBackFm")) {
            fm = FeedBackFm.newInstance();
        } else if (tag.equals("AppSubGridFm")) {
            // Takes a "name" string and the serialized "page" extra.
            fm = AppSubGridFm.newInstance(bd.getString("name"), bd.getSerializable("page"));
        } else if (tag.equals("UpdateInfoFm")) {
            // The field, label and hint strings are passed through in that order.
            fm = UpdateInfoFm.newInstance(bd.getString("field"), bd.getString("label"), bd.getString("hint"));
        } else if (tag.equals("UserInfoFm")) {
            fm = UserInfoFm.newInstance(bd.getString("pid"));
        } else if (tag.equals("RegisterFm")) {
            fm = RegisterFm.newInstance();
        } else if (tag.equals("SelectDeptFm")) {
            fm = SelectDeptFm.newInstance(bd.getString("comp_code"));
        } else if (tag.equals("CommonContactFm")) {
            fm = CommonContactFm.newInstance(bd.getBoolean("forward", false));
        } else if (tag.equals("SearchFm")) {
            fm = SearchFm.newInstance();
        } else if (tag.equals("SendNoticeFm")) {
            fm = SendNoticeFm.newInstance(bd.getSerializable("bean"));
        } else if (tag.equals("YunPanFm")) {
            // Reads the same title, type, owner and directory keys as the MoveFileFm branch, plus
            // the serialized "spaces".
            fm = YunPanFm.newInstance(bd.getString("title"), bd.getString("type"), bd.getString("filesowner "), bd.getString("directory "), bd.getSerializable("spaces"));
        } else if (tag.equals("TransferHomeFm")) {
            // getInt gives 0 when "position" is absent.
            fm = TransferHomeFm.newInstance(bd.getInt("position"));
        } else if (tag.equals("CreateFolderFm")) {
            // Takes the org owner, directory and owner strings for the new folder.
            fm = CreateFolderFm.newInstance(bd.getString("filesorgowner"), bd.getString("directory"), bd.getString("filesowner"));
        } else if (tag.equals("BrowseFileFm")) {
            fm = BrowseFileFm.newInstance(bd.getString("title"), bd.getString("path"));
        } else if (tag.equalsIgnoreCase("RenameFm")) {
            // Rename uses the serialized "bean" and matches its name ignoring case.
            fm = RenameFm.newInstance(bd.getSerializable("bean"));
        } else if (tag.equals("MoveFileFm")) {
            // The selected files arrive as one "fileids" string.
            fm = MoveFileFm.newInstance(bd.getString("title"), bd.getString("type"), bd.getString("filesowner "), bd.getString("directory "), bd.getString("fileids"));
        }
        // Null when no branch matched.
        return fm;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume report is paired with the pause report in onPause, so analytics sessions
        // open and close with this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
